/*
 * A static client that turns the reader backend's HTTP responses into bean objects. Each method
 * builds its URL with UrlManager, fetches the body with HttpUtil as a GET, a form POST or a
 * multipart POST, and passes the text to ReaderResponseParser. There is no instance state. The
 * only side effect besides the network call is the chapter-list cache file that getVolumeList
 * writes into the book's directory. Failure handling differs by method. Some map I/O or JSON
 * failures to NetErrorException or ErrorMsgException carrying a localized message from the app's
 * string resources. Others print the stack trace and return null, false or a default value.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.FragmentModuleBean;
import com.ixneren.readerapi.beans.ReadingInfo;
import com.ixneren.readerapi.beans.RecordInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.file.BookFileUtil;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.google.gson.Gson;
import com.cysanor.common.AppPaths;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.JsonUtils;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 读书Api客户端，直接调用，可获得Bean对象
 */
public class ReaderApiClient {

    /**
     * Log tag shared by every LogUtils call in this class.
     */
    private static final String TAG = ReaderApiClient.class.getSimpleName();

    /**
     * 先写入临时文件，再改名为目录缓存文件
     */
    private static void saveVolumeListCache(String bookId, String volumesJsonStr) {
        // The path is BOOK_DIR/bookId/dir.ski, so bookId "123" gives ".../123/dir.ski". The
        // temporary name is appended to the same builder, which is why fname must be read before
        // ".tmp" is added; that yields ".../123/dir.ski.tmp".
        StringBuilder fileName = new StringBuilder();
        fileName.append(AppPaths.BOOK_DIR)
                .append("/").append(bookId).append("/dir.ski");
        String fname = fileName.toString();
        String tmpfname = fileName.append(".tmp").toString();
        // The text goes into the .tmp file first and is renamed afterwards. An interrupted write
        // therefore leaves only the .tmp file behind, never a half-written dir.ski.
        BookFileUtil.writeText(tmpfname, volumesJsonStr);
        BookFileUtil.renameFile(tmpfname, fname);
    }

    /**
     * 获取书籍目录，通过bookId获取
     */
    public static VolumeListBean getVolumeList(String bookId, String chapterSourceMark) throws NetErrorException {
        // Passing -1 for both begin and count sends the call into the count <= 0 branch, which
        // requests the whole list without paging.
        return getVolumeList(bookId, chapterSourceMark, -1, -1);
    }

    /**
     * 获取书籍目录
     */
    public static VolumeListBean getVolumeList(String bookId, String chapterSourceMark, int begin, int count)
            throws NetErrorException {

        String urlStr;
        // Any count of zero or less selects the unpaged URL, and begin is then ignored.
        if (count <= 0) {
            urlStr = UrlManager.getVolumeUrl(bookId, chapterSourceMark);
        } else {
            urlStr = UrlManager.getVolumeUrl(bookId, chapterSourceMark, begin, count);
        }
        LogUtils.info(TAG, "volume  list  url = " + urlStr);

        VolumeListBean volumeBean;

        try {
            String volumesJsonStr = HttpUtil.getText(urlStr);
            LogUtils.info(TAG, "volumeJsonStr = " + volumesJsonStr);
            // The raw response text is kept alongside the parsed bean, so the cache stores exactly
            // what the server returned.
            volumeBean = ReaderResponseParser.parseVolumeList(volumesJsonStr);
            if (volumeBean != null) {
                // Only a non-empty volume list is cached. An empty response therefore cannot
                // overwrite a dir.ski written earlier.
                if(!volumeBean.getVolumes().isEmpty() ){
                    saveVolumeListCache(bookId, volumesJsonStr);
                }
                return volumeBean;
            }
        } catch (UnknownHostException e) {
            throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_server_no_use));
        } catch (IOException e) {
            throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_io_error));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callers receive an empty VolumeListBean instead of null when parsing fails or yields
        // nothing.
        return new VolumeListBean();
    }

    /**
     * 获取付费章节
     */
    public static ChargeVolumeBean getChargeVolumeList(String bookId, int begin, int count) throws
            NetErrorException {
        // The pair's first element is the URL; the second is passed as getText's second argument.
        Pair<String, String> url_name = UrlManager.getChargeVolumeListUrl(bookId, begin, count);
        LogUtils.info(TAG, "VolumeData ChargeList" + url_name.first);
        try {
            String volumesJsonStr = HttpUtil.getText(url_name.first, url_name.second);
            LogUtils.info(TAG, "volumeChargeJsonStr = " + volumesJsonStr);
            // Unlike getVolumeList, nothing is cached here and the parser's result is returned as
            // it is.
            return ReaderResponseParser.parseChargeVolume(volumesJsonStr);
        } catch (UnknownHostException e) {
            throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_server_no_use));
        } catch (IOException e) {
            throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_io_error));
        }
    }

    /**
     * 是否已经购买书籍
     */
    public static boolean hasBookPayed(String bookId) throws ErrorMsgException {
        // The returned value is whatever isSuccess reports. Both failure paths throw rather than
        // returning this false.
        boolean isPayed = false;
        String urlStr = UrlManager.getBookHasPayed(bookId);
        try {
            String payedJsonStr = HttpUtil.getText(urlStr);
            isPayed = ReaderResponseParser.isSuccess(payedJsonStr);
        } catch (IOException e) {
            // Transport failures map to the network-error message and malformed JSON maps to the
            // server-error message.
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_server_error));
        }
        return isPayed;
    }

    /**
     * 收藏书籍加分
     */
    public static void addScoreForFavBook(String fromBookId) {
        // The response body is discarded and every exception is swallowed, so a failed score
        // request never reaches the caller.
        String urlStr = UrlManager.getAddUserScoreByFavBookUrl(fromBookId);
        try {
            HttpUtil.getText(urlStr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享书籍加分
     */
    public static void addScoreForShareBook(String fromBookId) {
        // Same fire-and-forget pattern as addScoreForFavBook, with only the URL differing.
        String urlStr = UrlManager.getAddUserScoreByShareBookUrl(fromBookId);
        try {
            HttpUtil.getText(urlStr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回复权限
     */
    public static UserPermit getUserPermit(String bookId) throws ErrorMsgException {
        // Any exception during the fetch or parse is swallowed. A null return therefore covers
        // both a failed request and a response the parser could not read.
        String permitUrl = UrlManager.getReplyPermitUrl(bookId);
        LogUtils.info(TAG, "getUserPermit url=" + permitUrl);
        UserPermit permit = null;
        try {
            String permitStr = HttpUtil.getText(permitUrl);
            permit = ReaderResponseParser.parsePermission(permitStr);
            if (permit != null) {
                // The response is not the source of bookId; it is copied in from the argument so
                // the result records which book it belongs to.
                permit.bookId = bookId;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return permit;
    }


    /**
     * 回复权限
     */
    public static class UserPermit {
        public String bookId;
        public boolean blocked;
        public boolean allowed;
        public int level;
        public String title;
        public String message;
    }

    public static class ContentBean {
        public String content;
    }

    /**
     * 新手礼包
     */
    public static ShelfItemBook getNewUserGift() throws ErrorMsgException {
        // An I/O failure becomes the network-error message and a JSON failure the data-format
        // message. Otherwise the parser's result, which may be null, is returned.
        ShelfItemBook bookBean = null;
        String newGiftUrl = UrlManager.getNewUserGiftUrl();
        LogUtils.debug(TAG, "getNewUserGift url: " + newGiftUrl);
        try {
            String newGiftJsonStr = HttpUtil.getText(newGiftUrl);
            LogUtils.debug(TAG, "getNewUserGift json:" + newGiftJsonStr);
            bookBean = ReaderResponseParser.parseGiftBook(newGiftJsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
        return bookBean;
    }


    /**
     * 阅历
     */
    public static MyReadSummaryActivity.ReadSummary getUserReadSummary() throws ErrorMsgException {
        // Same error mapping as getNewUserGift. The parsed summary type belongs to
        // MyReadSummaryActivity.
        MyReadSummaryActivity.ReadSummary readSummary = null;
        final String readSummaryUrl = UrlManager.getUserYueliUrl();
        LogUtils.info(TAG, "getUserReadSummary url: " + readSummaryUrl);
        try {
            String readSummaryStr = HttpUtil.getText(readSummaryUrl);
            LogUtils.info(TAG, "getUserReadSummary json:" + readSummaryStr);
            readSummary = ReaderResponseParser.parseReadSummary(readSummaryStr);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
        return readSummary;
    }

    /**
     * 创建一个新的笔记
     */
    public static String createNote(BookReadNote readNote) throws ErrorMsgException {
        // The whole note is serialized with Gson and sent as a single note_content form field. The
        // server's reply is reduced to the new note id by parseNoteId.
        String articleId = null;
        String createUrl = UrlManager.getCreateNewNote(readNote.bookId);
        LogUtils.info(TAG, "createNewNote url: " + createUrl);
        try {
            Map<String, String> params = new HashMap<>();
            Gson gson = new Gson();
            params.put("note_content", gson.toJson(readNote));
            String newNoteJsonStr = HttpUtil.postForm(createUrl, params, false, true);
            LogUtils.info(TAG, "createNewNote response:" + newNoteJsonStr);
            articleId = ReaderResponseParser.parseNoteId(newNoteJsonStr);
        } catch (NetErrorException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
        return articleId;
    }

    /**
     * 更新一条笔记
     */
    public static boolean updateNote(BookReadNote readNote) throws ErrorMsgException {
        // The URL is keyed by the note's note_Id, whereas creation uses its bookId. The body is
        // the same Gson note_content field.
        String updateUrlStr = UrlManager.getUpdateNote(readNote.note_Id);
        LogUtils.info(TAG, "updateNote url: " + updateUrlStr);
        try {
            Map<String, String> params = new HashMap<>();
            Gson gson = new Gson();
            params.put("note_content", gson.toJson(readNote));
            String jsonStr = HttpUtil.postForm(updateUrlStr, params, false, true);
            // The boolean comes from verifyResponse. A JSON failure in it is reported as a
            // data-format error rather than as false.
            return ReaderResponseParser.verifyResponse(jsonStr);
        } catch (NetErrorException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
    }

    /**
     * 删除一条笔记
     */
    public static boolean deleteNote(String articleId) throws ErrorMsgException {
        // Deletion is a plain GET on the delete URL. Success is decided by verifyStatus on the
        // returned JSON.
        String delUrl = UrlManager.getDeleteNote(articleId);
        LogUtils.info(TAG, "deleteNote url: " + delUrl);
        try {
            String jsonStr = HttpUtil.getText(delUrl);
            LogUtils.info(TAG, "deleteNote json:" + jsonStr);
            return ReaderResponseParser.verifyStatus(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
    }

    /**
     * 根据bookid获取note
     */
    public static List<BookReadNote> getNotesByBookId(String bookId) throws ErrorMsgException {
        // A null return can only come from the parser, since both failure paths throw.
        List<BookReadNote> noteBeans = null;
        String noteUrl = UrlManager.getUrlForNotesByBookId(bookId);
        try {
            String noteJsonStr = HttpUtil.getText(noteUrl);
            noteBeans = ReaderResponseParser.parseReadNotes(noteJsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
        return noteBeans;
    }

    /**
     * 上传头像
     */
    public static boolean uploadUserHeadPic(String base64PhotoData) throws ErrorMsgException {
        // formdata stays empty. The base64 image string is sent as the multipart file value named
        // attachment_content.
        String uploadUrl = UrlManager.getUploadUserHeadPicUrl();
        HashMap<String, String> formdata = new HashMap<String, String>();
        HashMap<String, String> formfiles = new HashMap<String, String>();
        formfiles.put("attachment_content", base64PhotoData);
        // This call sits outside the try block, so whatever postMultipart throws reaches the
        // caller unchanged.
        String jsonStr = HttpUtil.postMultipart(uploadUrl, formdata, formfiles);
        boolean isUploadSuccess = false;
        try {
            isUploadSuccess = ReaderResponseParser.parseSuccessFlag(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_server_error));
        }
        return isUploadSuccess;
    }


    /**
     * An I/O failure is printed and yields null, not an exception.
     */
    public static UserInfo getUserInfo() throws ErrorMsgException {
        UserInfo userInfo = null;
        String urlStr = UrlManager.getUserInfoUrl();
        try {
            String userInfoStr = HttpUtil.getText(urlStr);
            userInfo = ReaderResponseParser.parseUserProfile(userInfoStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Same shape as getUserInfo, but it uses the uid-based URL and parseUserData.
     */
    public static UserInfo getUserInfoById(String uid) throws ErrorMsgException {
        UserInfo userInfo = null;
        String urlStr = UrlManager.getUserByTokenUrl(uid);
        try {
            String userInfoStr = HttpUtil.getText(urlStr);
            userInfo = ReaderResponseParser.parseUserData(userInfoStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 请求侧滑栏栏目配置(动态获取)
     */
    public static FragmentModuleBean getSlideFrameModule(int version) throws ErrorMsgException {
        // The version number is sent in the request URL.
        FragmentModuleBean moduleBean = null;
        LogUtils.info(TAG, "getSlideFrameModuleZIPBean version: " + version);
        String urlStr = UrlManager.getFrameLeftZIPUrl(version);
        try {
            String responseStr = HttpUtil.getText(urlStr);
            LogUtils.info(TAG, "getSlideFrameModuleZIPBean: " + responseStr);
            // An empty body gives null without parsing. Otherwise the JSON is mapped directly onto
            // FragmentModuleBean through JsonUtils.
            moduleBean = TextUtils.isEmpty(responseStr) ? null : JsonUtils.fromJson(responseStr, FragmentModuleBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return moduleBean;
    }

    /**
     * 获取应用Feeds信息
     */
    public static AppFeedsInfo getAppFeeds() throws ErrorMsgException {
        // An I/O failure yields null. Everything else depends on parseFeedsInfo.
        AppFeedsInfo feedsInfo = null;
        String urlStr = UrlManager.getAppFeedsUrl();
        try {
            String responseStr = HttpUtil.getText(urlStr);
            feedsInfo = ReaderResponseParser.parseFeedsInfo(responseStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return feedsInfo;
    }


    /**
     * Same null-on-I/O-failure pattern, using parseBookInfo.
     */
    public static RecordInfo getBookInfo(String bookId) throws ErrorMsgException {
        RecordInfo info = null;
        String url = UrlManager.getBookInfoUrl(bookId);
        try {
            String str = HttpUtil.getText(url);
            info = ReaderResponseParser.parseBookInfo(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取书籍自动购买选项状态
     */
    public static int getAutobuyOption(String bookId) throws ErrorMsgException {
        // The value 2 is what callers receive whenever the request or the parse throws, because
        // every exception is swallowed below.
        int status = 2;
        // The first flag selects the read request here, while setAutobuyOption passes false along
        // with the desired enable value.
        String urlStr = UrlManager.getAutobuyOptUrl(true, bookId, false);
        try {
            String jsonStr = HttpUtil.getText(urlStr);
            status = ReaderResponseParser.parseAutoBuy(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 设置书籍自动购买选项状态
     */
    public static boolean setAutobuyOption(String bookId, boolean enable) throws ErrorMsgException {
        // Any exception leaves isSuc false, so false covers both a refusal and a failure.
        String urlStr = UrlManager.getAutobuyOptUrl(false, bookId, enable);
        boolean isSuc = false;
        try {
            String jsonStr = HttpUtil.getText(urlStr);
            isSuc = ReaderResponseParser.isOk(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }


    /**
     * 同步书架
     */
    public static List<ReadingInfo> syncBooks(List<ShelfItemBook> allBooks) throws ErrorMsgException {
        List<ReadingInfo> readingInfos = null;
        // A null or empty shelf returns null without making any request.
        if (allBooks != null && !allBooks.isEmpty()) {
            Map<String, String> params = new HashMap<String, String>();
            // This builds a nested array of [bookId,ntime] pairs, with -1 standing in for an empty
            // ntime. For books 12 (ntime "55") and 7 (empty ntime) the result is [[12,55],[7,-1]].
            StringBuilder ids = new StringBuilder("[");
            int size = allBooks.size(), i = 0;
            for (ShelfItemBook book : allBooks) {
                ids.append("[").append(book.getBookId()).append(",")
                        .append(TextUtils.isEmpty(book.getNtime()) ? "-1" : book.getNtime()).append("]");
                // A comma follows every pair except the last. With size 2, the first pass checks 0
                // < 1 and appends one; the second checks 1 < 1 and does not.
                if (i++ < size - 1)
                    ids.append(",");
            }
            ids.append("]");
            params.put("ids", ids.toString());
            LogUtils.info(TAG, "syncBooks ids:" + ids.toString());
            String url = UrlManager.getSyncBooksUrl();
            // The ids string is posted as the form field named ids, and the response is parsed
            // into reading records by parseShelfBooks.
            String jsonStr = HttpUtil.postForm(url, params, false, false);
            LogUtils.info(TAG, "syncBooks rsp:" + jsonStr);
            readingInfos = ReaderResponseParser.parseShelfBooks(jsonStr);
        }
        return readingInfos;
    }

    public static PluginInfo getPluginInfo(String models) throws IOException, ErrorMsgException {
        // A null or empty models string returns null without contacting the server.
        if (TextUtils.isEmpty(models)) {
            return null;
        }
        // Neither the I/O failure nor the parse result is handled here; both go straight to the
        // caller.
        String response = HttpUtil.getText(UrlManager.getPluginInfoUrl(models));
        return ReaderResponseParser.parsePluginInfo(response);
    }

    public static ExitAlertItem getExitAlert() throws IOException, ErrorMsgException {
        // No local error handling, so I/O exceptions propagate as declared.
        return ReaderResponseParser.parseExitAlert(HttpUtil.getText(UrlManager.getExitAlertUrl()));
    }

    public static ChapterAdInfo getChapterAd(String bookId) throws
                                                                    ErrorMsgException,
                                                                    IOException {
        // Like getExitAlert, this returns whatever parseChapterAd produces and lets IOException
        // reach the caller.
        String response = HttpUtil.getText(UrlManager.getReadNeedShowAdUrl(bookId));
        return ReaderResponseParser.parseChapterAd(response);

    }
}
