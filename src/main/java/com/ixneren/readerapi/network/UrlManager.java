/*
 * Builds the request and page URLs the reader app uses by joining root URLs from the
 * CommUrlManager base class with fixed paths and caller-supplied ids. Most results are then passed
 * through CommonParams.buildQueryString, buildSignedQuery, appendCommonParams or getFullWebUrl.
 * Every method is static and keeps no state of its own, so the inherited root URLs must be set
 * before any builder is called. The signed builders return a Pair whose first element is the URL
 * and whose second comes from buildSignedQuery. The is...Url checks match the same path fragments
 * the builders use, and getDeviceInfo gathers account and device values into a DeviceInfo.
 */
package com.ixneren.readerapi.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.encrypt.DeviceInfo;
import com.ixneren.readerapi.account.AccountManager;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads root URL fields and host helpers from CommUrlManager; apart from the two constants below
 * it adds no fields.
 */
public class UrlManager extends CommUrlManager {
    /**
     * Sent as the type parameter of the user score endpoint. The share and shelf score builders
     * differ only in which of these two strings they send.
     */
    private static final String USER_SCORE_TYPE_SHARE = "6";
    private static final String USER_SCORE_TYPE_SHELF = "7";

    /**
     * Collects the host part of each of seven inherited root URLs in a fixed order, plus one extra
     * test host in debug builds, so the array has 7 or 8 entries. Uri.getHost gives null for a
     * root without a scheme and host, and that null is added as is. Two roots on the same host
     * give duplicate entries.
     */
    public static String[] getResolveDomains() {
        String host;
        List<String> domainList = new ArrayList<>();
        host = Uri.parse(mApiRootUrl).getHost();
        domainList.add(host);
        host = Uri.parse(mUserRootUrl).getHost();
        domainList.add(host);
        host = Uri.parse(mZwscRootUrl).getHost();
        domainList.add(host);
        host = Uri.parse(mZwyhRootUrl).getHost();
        domainList.add(host);
        host = Uri.parse(mCbookRootUrl).getHost();
        domainList.add(host);
        host = Uri.parse(mResRootUrl).getHost();
        domainList.add(host);
        host = Uri.parse(mZLogRootUrl).getHost();
        domainList.add(host);

        if(CommonParams.isDebug()){
            domainList.add("imgstest.bookapp.example");
        }

        // toArray with a sized array copies the hosts out, so clearing the list afterwards leaves
        // the returned array intact.
        String[] resolveDomains = domainList.toArray(new String[domainList.size()]);
        domainList.clear();

        return resolveDomains;
    }

    /**
     * Joins the CDN root, a fixed images path and the given name without encoding. For example, a
     * name of 42.jpg yields the CDN root followed by /211/images/42.jpg.
     */
    public static String getImg(String url){
        StringBuffer urlBuffer = new StringBuffer(mCDNRootUrl);
        urlBuffer.append("/211/images/").append(url);

        return urlBuffer.toString();
    }

    public static String getBookCoverImg(String cover, String bookID){
        String img = null;
        // A null or empty cover falls back to a name built from the book id. Book 42 with no cover
        // resolves to .../211/images/42.jpg, and a null bookID gives null.jpg.
        if (cover == null || cover.length() == 0){
            img = getImg(bookID + ".jpg");
        }else{
            img = getImg(cover);
        }
        return img;
    }

    public static String getFastRegister() {
        StringBuffer sb = new StringBuffer(mUserRootUrl);
        // The package name is added as the first query parameter, so buildQueryString receives a
        // URL that already has a question mark.
        sb.append("/rest/user/register").append("?pckName=").append(GlobalApp.getApp().getPackageName());
        return CommonParams.buildQueryString(sb.toString());
    }

    public static String getVolumeUrl(String bookId, String ntime, Integer... param) {
        // buildQueryString runs before the book parameters are appended with an ampersand. It
        // therefore never sees them, and its result is expected to already carry a query part.
        StringBuffer sb = new StringBuffer(CommonParams.buildQueryString(mCbookRootUrl + "/book/chapterList"));
        sb.append("&type=2").append("&bid=").append(bookId);
        sb.append("&ntime=").append(ntime);
        // Paging is added only when exactly two values are passed, read as start then count.
        // getVolumeUrl(id, t, 0, 50) ends in &start=0&count=50, while one or three values add no
        // paging.
        if (param != null && param.length == 2) {
            sb.append("&start=").append(param[0]);
            sb.append("&count=").append(param[1]);
        }
        return sb.toString();
    }

    public static Pair<String, String> getChargeVolumeListUrl(String bookId, int start, int count) {
        // No extra query is passed to buildSignedQuery. The book parameters are appended to its
        // first element afterwards, so the second element of the returned pair is computed without
        // them.
        Pair<String, String> result = CommonParams.buildSignedQuery(mCbookRootUrl + "/book/payedChatper", null);
        StringBuffer urlParams = new StringBuffer();
        urlParams.append("&type=2");
        urlParams.append("&bid=").append(bookId);
        // A negative start or count skips paging entirely, while zero is still sent.
        if (start >= 0 && count >= 0) {
            urlParams.append("&start=").append(start);
            urlParams.append("&count=").append(count);
        }
        return Pair.create(result.first + urlParams.toString(), result.second);
    }

    public static Pair<String, String> getChapterContentUrl(String bookId, String chapterId) {
        StringBuffer sb = new StringBuffer();
        sb.append("bid=").append(bookId).append("&id=").append(chapterId);
        // Unlike the chapter-list builders, the book and chapter ids are passed to
        // buildSignedQuery as its query argument rather than appended afterwards.
        return CommonParams.buildSignedQuery(mCbookRootUrl + "/chapter/content", sb.toString());
    }

    public static Pair<String, String> getChapterContentUrl(String bookId, String[] chapterIds) {
        StringBuffer ids = new StringBuffer();
        ids.append("bid=").append(bookId);
        ids.append("&ids=");
        // Joins the ids with commas, so for ids a and b the query becomes bid=<book>&ids=a,b
        // before trimming.
        for (String id : chapterIds) {
            ids.append(id).append(",");
        }

        // Strips the trailing comma the loop leaves behind. With an empty array the last character
        // is the equals sign, so nothing is removed and ids= is sent empty.
        if (ids.charAt(ids.length() - 1) == ',') {
            ids.deleteCharAt(ids.length() - 1);
        }

        return CommonParams.buildSignedQuery(mCbookRootUrl + "/chapter/content", ids.toString());
    }

    public static String getNewUserGiftUrl() {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/clientapp");
    }

    public static String getAddUserScoreByShareBookUrl(String bookId) {
        // The share and shelf score builders call the same endpoint. The type and book id are
        // appended after buildQueryString.
        String urlPrefix = CommonParams.buildQueryString(mUserRootUrl + "/rest/user/score");
        return urlPrefix + "&type=" + USER_SCORE_TYPE_SHARE + "&bookid=" + bookId;
    }

    public static String getAddUserScoreByFavBookUrl(String bookId) {
        String urlPrefix = CommonParams.buildQueryString(mUserRootUrl + "/rest/user/score");
        return urlPrefix + "&type=" + USER_SCORE_TYPE_SHELF + "&bookid=" + bookId;
    }

    public static String getBookHasPayed(String bookId) {
        String urlPrefix = CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/buy/autoaddsj");
        return urlPrefix + "&bookid=" + bookId;
    }

    public static String getBookCommentUrl(String bookId) {
        String urlPrefix = CommonParams.buildQueryString(mZwscRootUrl + "/review/reviewIndex?pageType=jxpl");
        return urlPrefix + "&bookid=" + bookId;
    }

    public static String getBookToSendCommentUrl(String bookId) {
        String urlPrefix = CommonParams.buildQueryString(mZwscRootUrl + "/review/toReview");
        return urlPrefix + "&bookid=" + bookId;
    }

    public static String getReplyPermitUrl(String bookId) {
        // Here the book id is inside the URL given to buildQueryString, unlike the builders above
        // that append it afterwards.
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookReview!bookReviewPerm.xhtml?bookId=" + bookId);
    }

    public static String getReportUserShareBookUrl(String bookId) {
        // These report builders use a fixed host rather than an inherited root URL, so changing
        // the root URLs does not move them.
        return CommonParams.buildQueryString("http://zwsc.bookapp.example/report/yuelidata?type=2&bookId=" + bookId);
    }

    public static String getReportUserReadOverOneBookUrl(String bookId) {
        return CommonParams.buildQueryString("http://zwsc.bookapp.example/report/yuelidata?type=1&bookId=" + bookId);
    }

    public static String getReadReportReadTimeUrl(String bookId, String start_time, String end_time) {
        // The times and book id are inserted as given, without URL encoding, so callers must pass
        // values that need no escaping.
        return CommonParams.buildQueryString("http://zwsc.bookapp.example/report/yuelihour?start_time=" + start_time +
                "&end_time=" + end_time + "&bookId=" + bookId);
    }

    public static String getUserYueliUrl() {
        return CommonParams.buildQueryString("http://zwsc.bookapp.example/report/yuelicount");
    }

    /**
     * 创建新笔记
     *
     * @param bookId 书籍id
     */
    public static String getCreateNewNote(String bookId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/notes!createNote.xhtml?bookId=" + bookId);
    }

    public static String getUpdateNote(String noteId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/notes!updateNote.xhtml?noteid=" + noteId);
    }

    public static String getDeleteNote(String noteId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/notes!deleteNote.xhtml?noteid=" + noteId);
    }

    public static String getUrlForNotesByBookId(String bookId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/notes!getNoteById.xhtml?bookId=" + bookId);
    }

    public static String getReportUserShareNoteUrl(String bookId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/report/yuelidata?type=3&bookId=" + bookId);
    }

    public static String getUploadUserHeadPicUrl() {
        return CommonParams.buildQueryString(mZwscRootUrl + "/author/web/updateuserimg");
    }

    public static String getBookPayUrl(String bookId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/buy/yhbuy?bookid=" + bookId);
    }

    public static String getUserInfoUrl() {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/userinfo");
    }

    public static String getUserByTokenUrl(String token) {
        // Bypasses buildQueryString and uses a fixed host, so no common parameters are attached.
        // The token is inserted without encoding.
        return "http://userbktest.bookapp.example/rest/user/getUserByToken?token="+ token;
    }

    public static String getFrameLeftZIPUrl(int version) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/checkSidePackage?zversion=" + version);
    }

    public static String getAppFeedsUrl() {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/advert?adtype=1");
    }

    public static String getShareBookTargetUrl(String bookId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookshare/chapterdetail?bookId=" + bookId);
    }

    /**
     * 获取搜索链接
     */
    public static String getSearchUrl() {
        return CommonParams.buildQueryString(mZwscRootUrl + "/book!toSearch.xhtml");
    }

    /**
     * 是不是搜索页面的链接
     */
    public static boolean isSearchIndexUrl(String url){
        // Matches by substring, so the fragment counts anywhere in the URL, including inside a
        // query value. A null or empty URL returns false.
        return !TextUtils.isEmpty(url) && url.contains("/book!toSearch.xhtml");
    }

    public static String getBookInfoUrl(String bookId) {
        return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/bookInfo?bookid=" + bookId);
    }

    /**
     * 获取开通VIP连接
     */
    public static String getVipIndexUrl() {
        return CommonParams.buildQueryString(mZwscRootUrl + "/vip/index");
    }

    /**
     * 书阅自动购买的url
     * @param isBoolean 是否已经自动购买
     * @param bookId 书籍ID
     * @param isInSj 是否已添加书架
     * @return url
     */
    public static String getAutobuyOptUrl(boolean isBoolean, String bookId, boolean isInSj){
        // When isBoolean is true, opt is 0 and no autobuy parameter is sent. Otherwise opt is 1,
        // and autobuy is 0 when the book is on the shelf and 1 when it is not. For example,
        // isBoolean false with isInSj true gives &opt=1&autobuy=0.
        String autobuyByClient  =  CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/autobuyByClient");
        StringBuffer sb = new StringBuffer(autobuyByClient);
        sb.append("&bookid=").append(bookId).append("&opt=");
        if (isBoolean) {
            sb.append("0");
        } else {
            sb.append("1");
            sb.append("&autobuy=");
            if (isInSj){
                sb.append("0");
            }else{
                sb.append("1");
            }
        }

        return sb.toString();
    }

    public static String getRecommendBooksUrl(String bookId) {
        // Pages opened as web views go through getFullWebUrl instead of buildQueryString; the book
        // id is part of the path query.
        return getFullWebUrl(mZwscRootUrl + "/book!list.xhtml?bookId=" + bookId + "&type=10&phId=147&share=1");
    }

    /**
     * 获取打赏的url
     * @param bookId 书籍ID
     * @return 打赏的url
     */
    public static String getDashangUrl(String bookId){
        String encrypturl = mZwscRootUrl + "/bookv3/dyf/ds?bookid=" + bookId;
        return CommonParams.buildQueryString(encrypturl);
    }

    /**
     * 获取个人中心的URL
     */
    public static String getAccountCenterUrl() {
        // The account pages take their host from getZwyhHostUrl rather than from the mZwyhRootUrl
        // field used by the builders further down.
        return getFullWebUrl(getZwyhHostUrl() + "/user!info.xhtml");
    }

    /**
     * 是否是个人中新的URL
     */
    public static boolean isAccountCentUrl(String url) {
        // A null URL returns false. Otherwise any URL containing the path fragment matches,
        // whatever its host.
        return url != null ? url.contains("/user!info.xhtml") : false;
    }

    /**
     * 账号信息的URL
     */
    public static String getAccountInfoUrl() {
        return getFullWebUrl(getZwyhHostUrl() + "/user!user.xhtml");
    }

    public static boolean isAccountInfoUrl(String url) {
        return url != null ? url.contains("/user!user.xhtml") : false;
    }

    /**
     * 限免页面
     */
    public static String getLimitFreeUrl() {
        // The limit-free, classify, ranking, monthly and store pages all use getZwscHostUrl with
        // getFullWebUrl. Each has an is...Url check on the same fragment, except the monthly page.
        return getFullWebUrl(getZwscHostUrl() + "/bookv3/xmbd");
    }
    public static boolean isLimitFreeUrl(String url) {
        return url != null ? url.contains("/bookv3/xmbd") : false;
    }


    public static String getClassifyUrl() {
        return getFullWebUrl(getZwscHostUrl() + "/book!fl.xhtml");
    }
    public static boolean isClassifyUrl(String url) {
        return url != null ? url.contains("/book!fl.xhtml")  : false;
    }

    public static String getRankingUrl() {
        return getFullWebUrl(getZwscHostUrl() + "/book!ph.xhtml");
    }
    public static boolean isRankingUrl(String url) {
        return url != null ? url.contains("/book!ph.xhtml") : false;
    }

    /**
     * 包月页
     */
    public static String getMonthlyUrl() {
        return getFullWebUrl(getZwscHostUrl() + "/book!by.xhtml");
    }

    public static String getBookStoreIndexUrl() {
        return getFullWebUrl(getZwscHostUrl() + "/book!index.xhtml");
    }

    public static boolean isBookStoreIndexUrl(String url) {
        return url != null ? url.contains("/book!index.xhtml") : false;
    }

    public static String getAboutUs() {
        return CommonParams.buildQueryString(getZwscHostUrl() + "/v3/pages/about.jsp");
    }

    public static String getFeedBack() {
        // The path already ends in a question mark when it is handed to buildQueryString.
        return CommonParams.buildQueryString(getZwscHostUrl() + "/bookv3/feedback?");
    }

    /**
     * Bypasses buildQueryString and adds only the raw version name and the encoded app name by
     * hand, so no other common parameters are attached.
     */
    public static String getClientDataUrl() {
        StringBuffer urlBuffer = new StringBuffer(mZwyhRootUrl);
        urlBuffer.append("/validate!validateData.xhtml?")
                .append("v=").append(CommonParams.getParamValue(CommonParams.ParamType.VERSION_NAME));
        urlBuffer.append("&n=").append(CommonParams.getEncodedParamValue(CommonParams.ParamType.APP_NAME));

        return urlBuffer.toString();
    }


    /**
     * Fills a new DeviceInfo on each call from the account uid and CommonParams values. Brand,
     * MAC, channel name and model use the encoded getter, while the other values are taken raw.
     * The OS code is the SDK level as text.
     */
    private static DeviceInfo getDeviceInfo(boolean isTest) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUid("" + AccountManager.getInstance().getUid());
        deviceInfo.setCnId(CommonParams.getParamValue(CommonParams.ParamType.CNID));
        deviceInfo.setAppname(CommonParams.getParamValue(CommonParams.ParamType.APP_NAME));
        deviceInfo.setBrand(CommonParams.getEncodedParamValue(CommonParams.ParamType.BRAND));
        deviceInfo.setPlatform("android");
        deviceInfo.setMac(CommonParams.getEncodedParamValue(CommonParams.ParamType.MAC));
        deviceInfo.setCnName(CommonParams.getEncodedParamValue(CommonParams.ParamType.UMENG));
        deviceInfo.setVerCode(CommonParams.getParamValue(CommonParams.ParamType.VERSION));
        deviceInfo.setOscode("" + android.os.Build.VERSION.SDK_INT);
        deviceInfo.setVersion(CommonParams.getParamValue(CommonParams.ParamType.VERSION_NAME));
        deviceInfo.setModel(CommonParams.getEncodedParamValue(CommonParams.ParamType.MODEL));
        deviceInfo.setPkgName(CommonParams.getParamValue(CommonParams.ParamType.PACKAGE_NAME));

        // The test variant only prefixes the IMEI with test; every other field matches the normal
        // variant.
        if (isTest) {
            deviceInfo.setImei("test" + CommonParams.getParamValue(CommonParams.ParamType.IMEI));
        } else {
            deviceInfo.setImei(CommonParams.getParamValue(CommonParams.ParamType.IMEI));
        }

        deviceInfo.setImsi(CommonParams.getParamValue(CommonParams.ParamType.IMSI));

        return deviceInfo;
    }

    /**
     * Returns a fresh DeviceInfo with the unprefixed IMEI.
     */
    public static DeviceInfo getDeviceInfo() {
        return getDeviceInfo(false);
    }

    public static DeviceInfo getTestDeviceInfo() {
        return getDeviceInfo(true);
    }

    public static String getSendComment(String message, String feedbackId) {
        // The message and feedback id are concatenated without encoding, so callers must pass text
        // that needs no escaping in a query.
        return CommonParams.buildQueryString("http://192.168.49.36:8080/user!feedbackdetailto.xhtml?" +
                "msg=" + message + "&feedbackId=" + feedbackId);
    }

    public static String getSyncBooksUrl() {
        return CommonParams.buildQueryString(mCbookRootUrl + "/book/checkBookState");
    }

    public static String getPluginInfoUrl(String ptype) {
        // Both ABI strings are URL-encoded before use. If the encoder threw, the raw values would
        // be kept, but UTF-8 is always supported on Java.
        String abi = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        try {
            abi = URLEncoder.encode(abi, "UTF-8");
            abi2 = URLEncoder.encode(abi2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer urlBuffer = new StringBuffer(mZwyhRootUrl);
        urlBuffer.append("/user!getPlugIn.xhtml")
                .append("?ptype=").append(ptype)
                .append("&abi=").append(abi)
                .append("&abi2=").append(abi2);

        // The plugin type is not encoded, unlike the ABI values next to it.
        return CommonParams.buildQueryString(urlBuffer.toString());
    }

    //退出提示
    public static String getExitAlertUrl(){
        return CommonParams.buildQueryString(mZwyhRootUrl + "/user!getExitRemind.xhtml");
    }

    /**
     * 获取推广信息的url
     *
     * @param positions 推广位置
     */
    public static String getGeneralizeUrl(int[] positions) {
        StringBuilder positionsBuilder = new StringBuilder();
        // Joins positions with commas, so {3, 5} gives 3,5. A non-empty array always leaves at
        // least two characters, so the trailing comma is removed. An empty array leaves the
        // builder empty and sends position= with no value.
        for (int position : positions) {
            positionsBuilder.append(position).append(",");
        }
        if (positionsBuilder.length() > 1 && positionsBuilder.charAt(positionsBuilder.length() - 1) == ',') {
            positionsBuilder.deleteCharAt(positionsBuilder.length() - 1);
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(mZwyhRootUrl);
        urlBuilder.append("/interface!getAdInfo.xhtml");
        urlBuilder.append("?position=").append(positionsBuilder);

        // Uses appendCommonParams rather than buildQueryString, and receives a URL that already
        // has its position query.
        return CommonParams.appendCommonParams(urlBuilder.toString());
    }

    /**
     * 是否需要显示广告的接口
     */
    public static final String getReadNeedShowAdUrl(String bookId){
        // The book id is inside the URL given to buildQueryString, matching the style of the
        // comment and note builders.
        return CommonParams.buildQueryString(mCbookRootUrl + "/book/Chatperad?bid="+bookId);
    }

}
