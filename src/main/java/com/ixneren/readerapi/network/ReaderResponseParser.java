/*
 * Turns JSON response bodies from the reader service into beans, entities and flags for the app,
 * and builds one JSON string in the other direction. Most parsers first read a status code, from
 * "error_code", "err_code" or "code" depending on the endpoint, and treat the text "0" as success.
 * On failure some return null, some return false or a default, and some throw ErrorMsgException
 * carrying the server's "error_msg" or a fixed message. The private getters turn absent or
 * JSON-null keys into "" or 0, so status checks and counters never see null. All methods are
 * static and the class has no fields, so calls need no particular order.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;

import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.LabelInfo;
import com.ixneren.readerapi.beans.ReadingInfo;
import com.ixneren.readerapi.beans.RecordInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SlideFrameModuleBean;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.pay.PayOrder;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.google.gson.Gson;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.JsonUtils;
import com.cysanor.common.utils.LogUtils;
import com.wuye.singlebook.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderResponseParser {

    /**
     * Returns "" instead of null for a key that is absent or JSON null, so callers can test with
     * "0".equals without a null check; a numeric value comes back as its text, e.g. {"code":0}
     * gives "0".
     */
    private static String getStringOrEmpty(JSONObject json, String key)
            throws JSONException {
        String result = "";
        if (!json.isNull(key)) {
            result = json.getString(key);
        }
        return result;
    }

    /**
     * Reads {"code":..., "userInfo":{...}} and returns name, password and id at indexes 0, 1 and
     * 2; any code other than "0" returns null rather than throwing, while a success body lacking
     * userInfo or one of its three keys throws JSONException.
     */
    public static String[] parseUserAccount(String jsonStr) throws JSONException, ErrorMsgException {
        JSONObject json = new JSONObject(jsonStr);
        String[] userInfo = null;

        String errCode = getStringOrEmpty(json, "code");
        if ("0".equals(errCode)) {
            userInfo = new String[3];
            JSONObject userInfoJson = json.getJSONObject("userInfo");
            userInfo[0] = userInfoJson.getString("name");
            userInfo[1] = userInfoJson.getString("password");
            userInfo[2] = userInfoJson.getString("id");
        }
        return userInfo;
    }

    /**
     * 处理书籍volumes
     */
    public static VolumeListBean parseVolumeList(String jsonData) throws JSONException {
        // Null or empty input returns null without parsing; otherwise a bean is always returned,
        // and a body without "volumes" gives an empty volume list rather than null.
        VolumeListBean vb = null;
        if (!TextUtils.isEmpty(jsonData)) {
            vb = new VolumeListBean();
            JSONObject object = new JSONObject(jsonData);
            vb.setNtime(object.optString("ntime"));
            vb.setBookId(object.optString("bookId"));
            vb.setCount(object.optString("count"));
            // optInt yields 0 when "code" is missing or not numeric, so an absent code cannot be
            // told apart from 0.
            vb.setCode(object.optInt("code"));
            List<Volume> vbs = new ArrayList<Volume>();
            if (object.has("volumes")) {
                JSONArray volumes = object.optJSONArray("volumes");
                if (volumes != null) {
                    int len = volumes.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject volume = volumes.getJSONObject(i);
                        Volume v = new Volume();
                        // Volume id comes from "vd" and title from "vn"; missing values become 0
                        // and "".
                        v.setVd(volume.optLong("vd"));
                        v.setVn(volume.optString("vn"));
                        // The volume is added before its chapters are filled, which still works
                        // because the list holds the same object that setChapters changes below.
                        vbs.add(v);

                        if (volume.has("chapters")) {
                            JSONArray chapters = volume.optJSONArray("chapters");
                            // Stays null when "chapters" exists but is not an array, and
                            // setChapters(null) is then called; when the key is absent setChapters
                            // is never called at all.
                            List<Chapter> chapts = null;
                            if (chapters != null) {
                                int chenLen = chapters.length();
                                chapts = new ArrayList<Chapter>();
                                for (int j = 0; j < chenLen; j++) {
                                    JSONObject chapterJson = chapters.getJSONObject(j);
                                    Chapter chapt = new Chapter();
                                    chapt.setId(chapterJson.optString("id"));
                                    chapt.setName(chapterJson.optString("n"));
                                    // A chapter whose "t" is 1 is marked read, and the bean's
                                    // isRed flag becomes 1 as soon as any chapter in any volume
                                    // has it; e.g. t values 0, 1, 0 give one read chapter and
                                    // isRed 1.
                                    if (chapterJson.optInt("t") == 1) {
                                        chapt.setIsRead(1);
                                        vb.setIsRed(1);
                                    }
                                    chapts.add(chapt);
                                }
                            }
                            v.setChapters(chapts);
                        }
                    }
                }
            }
            vb.setVolumes(vbs);
        }
        return vb;
    }

    /**
     * 处理章节目录
     */
    public static List<Volume> parseVolumes(String bookId, JSONArray volumes) throws JSONException {
        // Unlike parseVolumeList, this reads the volume title from "name" and chapter ids from
        // "i", and a null array yields an empty list rather than null.
        List<Volume> vbs = new ArrayList<Volume>();
        if (volumes != null) {
            for (int i = 0; i < volumes.length(); i++) {
                JSONObject volume = volumes.getJSONObject(i);
                Volume v = new Volume();
                // getJSONArray throws JSONException when a volume lacks a "chapters" array, so one
                // malformed volume aborts the whole parse.
                JSONArray chapters = volume.getJSONArray("chapters");
                if (chapters != null) {
                    List<Chapter> chapts = parseChapters(bookId, chapters);
                    v.setChapters(chapts);
                }

                v.setVn(getStringOrEmpty(volume, "name"));
                vbs.add(v);
            }
        }
        return vbs;
    }

    /**
     * 解析卷内章节列表
     */
    private static List<Chapter> parseChapters(String bookId, JSONArray chapters) throws JSONException {
        // Each chapter is stamped with the bookId passed in, since the per-chapter JSON carries
        // only "i" and "n"; absent or null fields become "".
        List<Chapter> chapts = new ArrayList<Chapter>();
        if (chapters != null) {
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapterJson = chapters.getJSONObject(i);
                Chapter chapt = new Chapter();
                chapt.setId(getStringOrEmpty(chapterJson, "i"));
                chapt.setBookId(bookId);
                chapt.setName(getStringOrEmpty(chapterJson, "n"));
                chapts.add(chapt);
            }
        }
        return chapts;
    }

    /**
     * 解析礼包，返回第一个type为1且有跳转地址的条目
     */
    public static ShelfItemBook parseGiftBook(String jsonStr)
            throws ErrorMsgException, JSONException {
        // The whole raw response is logged at debug level before parsing.
        LogUtils.debug(ReaderResponseParser.class, "gift:" + jsonStr);
        JSONObject jsonObj = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(jsonObj, "error_code");
        // Anything but the text "0", including a missing code that reads as "", throws with the
        // server's "error_msg"; if error_msg is missing too, a JSONException is thrown instead.
        if (!"0".equals(errCode)) {
            String errMessage = jsonObj.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }
        JSONArray giftArray = jsonObj.getJSONArray("list");
        if (giftArray != null) {
            for (int i = 0; i < giftArray.length(); i++) {
                JSONObject gift = giftArray.getJSONObject(i);
                // The defaults -1 and null make entries lacking a type or url fail the check
                // below, so they are skipped.
                int type = gift.optInt("type", -1);
                String gotoUrl = gift.optString("gotoUrl", null);
                // The first matching entry wins and later entries are not examined; when none
                // match, the method returns null.
                if (type == 1 && !TextUtils.isEmpty(gotoUrl)) {
                    ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Gift);
                    // The jump url is stored as the book id of a gift-type shelf item.
                    book.setBookId(gotoUrl);
                    String appName = gift.optString("appname");
                    // An empty or missing "appname" falls back to the user_gift string from the
                    // app's resources.
                    book.setName(TextUtils.isEmpty(appName) ? GlobalApp.getInstance().getString(R.string.user_gift) : appName);
                    book.setCover(gift.optString("app_img_url"));
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * 判断成功
     */
    public static boolean isSuccess(String jsonStr)
            throws ErrorMsgException, JSONException {
        // Answers yes or no only: unlike verifyStatus it never reads error_msg and never throws
        // ErrorMsgException, though malformed JSON still throws JSONException.
        JSONObject jsonObj = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(jsonObj, "error_code");
        return "0".equals(errCode);
    }

    /**
     * 验证返回值
     */
    public static boolean verifyStatus(String jsonStr)
            throws ErrorMsgException, JSONException {

        // Either returns true or throws, never false, so callers only need to handle the
        // exception.
        JSONObject jsonObj = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(jsonObj, "error_code");
        if (!"0".equals(errCode)) {
            String errMessage = jsonObj.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }

        return true;
    }

    /**
     * 验证返回值
     */
    public static boolean verifyResponse(String jsonStr)
            throws ErrorMsgException, JSONException {

        // Same body as verifyStatus: "0" gives true, anything else throws ErrorMsgException with
        // error_msg.
        JSONObject jsonObj = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(jsonObj, "error_code");
        if (!"0".equals(errCode)) {
            String errMessage = jsonObj.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }

        return true;
    }

    /**
     * 获取阅读笔记id
     */
    public static String parseNoteId(String jsonStr)
            throws ErrorMsgException, JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(jsonObj, "error_code");
        if (!"0".equals(errCode)) {
            String errMessage = jsonObj.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }
        // The id is returned as text. A missing note_id comes back as "0" through getIntOrDefault.
        return getIntOrDefault(jsonObj, "note_id")+"";
    }

    /**
     * 解析阅读笔记列表
     */
    public static List<BookReadNote> parseReadNotes(String jsonStr)
            throws ErrorMsgException, JSONException {
        // One Gson instance is reused for every note in the loop.
        Gson gson = new Gson();
        JSONObject jsonObj = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(jsonObj, "error_code");
        if (!"0".equals(errCode)) {
            String errMessage = jsonObj.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }
        List<BookReadNote> notes = new ArrayList<>();
        // "data" must be an array; a success body without it throws JSONException.
        JSONArray noteArray = jsonObj.getJSONArray("data");
        for (int i=0;i<noteArray.length();i++) {
            JSONObject note = noteArray.getJSONObject(i);
            // Each note's body is itself a JSON document stored as a string under "content" and
            // decoded by Gson below, while its id sits beside it in the outer object.
            String noteJson = getStringOrEmpty(note, "content");
            String noteId = getIntOrDefault(note, "note_id")+"";
            BookReadNote readNote = gson.fromJson(noteJson, BookReadNote.class);
            // Gson returns null for empty input, such as a missing "content" turned into "" above,
            // so such notes are dropped rather than added with no fields.
            if(readNote != null) {
                // The id is set after decoding, so it replaces any note_Id value that the content
                // itself carried.
                readNote.note_Id = noteId;
                notes.add(readNote);
            }
        }
        return notes;
    }

    /**
     * 验证权限
     */
    public static ReaderApiClient.UserPermit parsePermission(String jsonStr)
            throws ErrorMsgException, JSONException {
        JSONObject json = new JSONObject(jsonStr);
        // This endpoint reports status under "err_code"; both "0" and a missing or null code count
        // as success, and any other value returns null instead of throwing.
        String errCode = getStringOrEmpty(json, "err_code");
        if (!"0".equals(errCode) && !"".equals(errCode)) {
            return null;
        }
        // The four strings and "score" are all required; a missing one throws JSONException.
        String userPerm = json.getString("userperm");
        String bookPerm = json.getString("bookperm");
        String userMsg = json.getString("usermsg");
        String bookMsg = json.getString("bookpmsg");

        ReaderApiClient.UserPermit permit = new ReaderApiClient.UserPermit();
        // blocked and allowed are true for every value except "0", e.g. a bookperm of "1" or "2"
        // both block.
        permit.blocked = bookPerm == null || !bookPerm.equals("0");
        permit.allowed = userPerm == null || !userPerm.equals("0");
        permit.level = json.getInt("score");
        // "usermsg" becomes the message and "bookpmsg" the title.
        permit.message = userMsg;
        permit.title = bookMsg;
        return permit;
    }

    /**
     * 解析阅读总结，返回码不为0时抛出错误信息
     */
    public static MyReadSummaryActivity.ReadSummary parseReadSummary(String data)
            throws ErrorMsgException, JSONException {
        JSONObject jsonObj = new JSONObject(data);
        // Success is read from "code" here, but the failure text still comes from "error_msg".
        String errCode = getStringOrEmpty(jsonObj, "code");
        if (!"0".equals(errCode)) {
            String errMessage = jsonObj.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }
        MyReadSummaryActivity.ReadSummary out = new MyReadSummaryActivity.ReadSummary();

        // These counters sit at the top level and default to 0 when absent.
        out.comments = getIntOrDefault(jsonObj, "comment_count");
        out.rates = getIntOrDefault(jsonObj, "rate_count");
        out.shareBooks = getIntOrDefault(jsonObj, "share_book_count");
        out.shareNotes = getIntOrDefault(jsonObj, "share_note_count");
        // "read_time_data" is required; each entry gives one hour and its average time as a float,
        // appended in the server's order.
        JSONArray hourBucket = jsonObj.getJSONArray("read_time_data");
        for (int i = 0; i < hourBucket.length(); i++) {
            JSONObject item = hourBucket.getJSONObject(i);
            MyReadSummaryActivity.HourBucket hb = new MyReadSummaryActivity.HourBucket();
            hb.hour = item.getInt("read_time_hour");
            hb.value = (float) item.getDouble("avg_time");
            out.hourBuckets.add(hb);
        }
        // Reading totals come from the nested "data" object, unlike the counters above.
        JSONObject summary = jsonObj.getJSONObject("data");
        out.days = getIntOrDefault(summary, "read_day");
        // The "read_hour" number is stored into timeMinutes as given, with no unit conversion.
        out.timeMinutes = getIntOrDefault(summary, "read_hour");
        out.booksRead = getIntOrDefault(summary, "readed_books");
        out.booksFullyRead = getIntOrDefault(summary, "readed_over_books");
        // Kept as text, "" when missing.
        out.rateText = getStringOrEmpty(summary, "total_top_in_percent");
        JSONArray rankItems = summary.getJSONArray("read_type_data");
        for (int i = 0; i < rankItems.length(); i++) {
            JSONObject item = rankItems.getJSONObject(i);
            MyReadSummaryActivity.RankItem ri = new MyReadSummaryActivity.RankItem();
            ri.name = item.getString("type_name");
            // Every "%" is removed before parsing, e.g. "37.5%" becomes 37.5f; text that is still
            // not a number throws NumberFormatException, which is not a JSONException.
            ri.percent = Float.parseFloat(item.getString("percent").replace("%", ""));
            out.rankItems.add(ri);
        }
        return out;
    }

    private static int getIntOrDefault(JSONObject json, String key)
            throws JSONException {
        // A missing or JSON-null key yields 0. A present but non-numeric value makes getInt throw
        // JSONException.
        int result = 0;
        if (!json.isNull(key)) {
            result = json.getInt(key);
        }
        return result;
    }

    /**
     * 校验返回结果，空字符串时返回false
     */
    public static boolean parseSuccessFlag(String jsonStr)
            throws ErrorMsgException, JSONException {
        // Null or "" is the only case that returns false; a non-"0" code throws instead.
        if (TextUtils.isEmpty(jsonStr))
            return false;
        JSONObject json = new JSONObject(jsonStr);
        String errCode = getStringOrEmpty(json, "error_code");
        if (!"0".equals(errCode)) {
            String errMessage = json.getString("error_msg");
            throw new ErrorMsgException(errMessage);
        }
        return true;
    }

    /**
     * 解析书籍列表
     */
    public static List<LabelInfo> parseBookList(String jsonStr) throws ErrorMsgException {
        // Books are kept in server order; any parse problem, even one missing field on one book,
        // becomes ErrorMsgException with a fixed message and no partial list is returned.
        List<LabelInfo> books = new LinkedList<LabelInfo>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // No status code is read here; a body without "book_data" fails as a format error.
            JSONArray jsonArray = json.getJSONArray("book_data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject book = jsonArray.getJSONObject(i);
                String book_id = book.getString("book_id");
                String book_name = book.getString("book_name");
                String author = book.getString("author");
                LabelInfo info = new LabelInfo();
                info.bookId = book_id;
                info.bookName = book_name;
                info.author = author;
                books.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return books;
    }

    /**
     * 组装章节目录的JsonString
     */
    public static String toChapterJson(List<Chapter> data) {
        // Builds {"data":[{"i":id,"n":name},...]}, the same shape parseChapterList reads back;
        // null or empty input gives {"data":[]}.
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (data != null && !data.isEmpty()) {
                for (Chapter info : data) {
                    JSONObject chapter = new JSONObject();
                    // Android's put drops the key for a null value, so a chapter with a null id is
                    // written without "i" and reads back as "" through optString.
                    chapter.put("i", info.getId());
                    chapter.put("n", info.getName());
                    jsonArray.put(chapter);
                }
            }
            jsonObj.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 获取章节
     */
    public static List<Chapter> parseChapterList(String jsonStr) throws ErrorMsgException {
        // No status code is read; a missing "data" array becomes ErrorMsgException, while chapters
        // lacking "i" or "n" get "".
        List<Chapter> chapters = new ArrayList<Chapter>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray datas = json.getJSONArray("data");
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject chapJson = datas.getJSONObject(i);
                    Chapter c = new Chapter();
                    c.setId(chapJson.optString("i"));
                    c.setName(chapJson.optString("n"));
                    chapters.add(c);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return chapters;
    }

    /**
     * 解析chargevolume
     */
    public static ChargeVolumeBean parseChargeVolume(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            // Empty input gives null; otherwise the whole body is mapped by JsonUtils with no
            // status check.
            ChargeVolumeBean book = JsonUtils.fromJson(jsonStr, ChargeVolumeBean.class);
            return book;
        }
        return null;
    }

    /**
     * 获取用户
     */
    public static UserInfo parseUserProfile(String jsonStr) throws ErrorMsgException {
        // Returns null both for a non-"0" error_code and for a success body without a "data"
        // object; only malformed JSON throws.
        UserInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String errCode = getStringOrEmpty(json, "error_code");
            if ("0".equals(errCode)) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    info = new UserInfo();
                    // A missing id becomes 0.
                    info.setUserId(data.optInt("id"));
                    info.setNickName(data.optString("nick_name"));
                    info.setHeadUrl(data.optString("head_bg"));
                    // "level" comes as a number or as its text; missing or not a number gives 0.
                    info.setLevel(data.optInt("level"));
                    info.setVip(data.optInt("vipFlag"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return info;
    }

    /**
     * 获取用户信息
     */
    public static UserInfo parseUserData(String jsonStr) throws ErrorMsgException {
        UserInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Differs from parseUserProfile in its envelope: status under "code", fields under
            // "userInfo" with camelCase keys, plus name and password.
            String errCode = getStringOrEmpty(json, "code");
            if ("0".equals(errCode)) {
                JSONObject data = json.optJSONObject("userInfo");
                if (data != null) {
                    info = new UserInfo();
                    info.setUserId(data.optInt("id"));
                    info.setUserName(data.optString("name"));
                    info.setPassword(data.optString("password"));
                    info.setNickName(data.optString("nickName"));
                    info.setHeadUrl(data.optString("headBg"));
                    info.setLevel(data.optInt("level"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return info;
    }


    /**
     * 解析滑动小图标详情
     */
    public static List<List<SlideFrameModuleItem>> parseSlideFrames(String jsonStr) {
        // The raw body is logged at info level before mapping.
        LogUtils.info("dev at sign >", "parseSlideFrameModuleItems jsonStr = " + jsonStr);
        SlideFrameModuleBean bean = JsonUtils.fromJson(jsonStr, SlideFrameModuleBean.class);
        // Only the text "0" in error_code yields the nested lists; any other code, or a null bean,
        // returns null.
        if (bean != null && "0".equals(bean.getError_code()))
            return bean.getData();
        return null;
    }

    /**
     * Like getIntOrDefault, an absent or null key gives 0 here. That is why the red-dot flags in
     * parseFeedsInfo read as false when the key is missing.
     */
    private static long getLongOrZero(JSONObject json, String key)
            throws JSONException {
        long result = 0;
        if (!json.isNull(key)) {
            result = json.getLong(key);
        }
        return result;
    }

    /**
     * 解析免费频道时间与红点提醒信息
     */
    public static AppFeedsInfo parseFeedsInfo(String jsonStr) throws ErrorMsgException {
        // Unlike parseUserProfile, a non-"0" code throws here; ErrorMsgException is not a
        // JSONException, so it passes the catch unchanged, and both failure paths end with the
        // same message.
        AppFeedsInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String errCode = getStringOrEmpty(json, "error_code");
            if ("0".equals(errCode)) {
                info = new AppFeedsInfo();
                // The start time, end time and message url are required; a missing one throws
                // JSONException, reported as a format error.
                info.setFreeChannelEndTime(json.getString("xmEndtime"));
                info.setFreeChannelStartTime(json.getString("xmStarttime"));
                info.setMsgCenterUrl(json.getString("msgRedUrl"));
                // Any non-zero number sets a flag, e.g. an xmRed of 2 or -1 gives true.
                info.setFreeChannelRedDotFlag(getLongOrZero(json, "xmRed") != 0);
                info.setMsgCenterRedDotFlag(getLongOrZero(json, "msgRed") != 0);
                info.setXmId(getIntOrDefault(json, "xmId"));
            } else {
                throw new ErrorMsgException("数据格式错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return info;
    }

    /**
     * 解析书籍信息
     */
    public static RecordInfo parseBookInfo(String jsonStr) throws ErrorMsgException {
        // A non-"0" code returns null without throwing; a "0" code requires a "data" object.
        RecordInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String errCode = getStringOrEmpty(json, "error_code");
            if ("0".equals(errCode)) {
                JSONObject data = json.getJSONObject("data");
                info = new RecordInfo();
                // Keys map as written: bookId to label, brief to summary, shortbrief to title,
                // chapterCount to order, cover to subtitle.
                info.setLabel(data.optString("bookId"));
                info.setName(data.optString("bookName"));
                info.setSummary(data.optString("brief"));
                info.setTitle(data.optString("shortbrief"));
                info.setOrder(data.optInt("chapterCount"));
                info.setSubtitle(data.optString("cover"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return info;
    }

    /**
     * 获取是否自动购买
     */
    public static int parseAutoBuy(String jsonStr) throws ErrorMsgException {
        // 2 is the result both for a non-"0" code and for a success body lacking a numeric
        // "autobuy".
        int autobuy = 2;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String errCode = getStringOrEmpty(json, "error_code");
            if ("0".equals(errCode)) {
                return json.optInt("autobuy", 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return autobuy;
    }

    /**
     * 判断返回是否成功
     */
    public static boolean isOk(String jsonStr) throws ErrorMsgException {
        // Same test as isSuccess, but malformed JSON arrives as ErrorMsgException rather than
        // JSONException.
        try {
            JSONObject json = new JSONObject(jsonStr);
            String errCode = getStringOrEmpty(json, "error_code");
            return "0".equals(errCode);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    /***
     * 同步书架书籍
     */
    public static List<ReadingInfo> parseShelfBooks(String data) throws ErrorMsgException {
        // Stays null when "books" is missing or empty, so callers get null rather than an empty
        // list; a non-"0" code throws its own message, which passes the JSONException catch
        // unchanged.
        List<ReadingInfo> mBooks = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            String errorCode = getStringOrEmpty(dataJson, "code");
            if (!"0".equals(errorCode)) {
                throw new ErrorMsgException("同步失败");
            }
            JSONArray meta = dataJson.optJSONArray("books");
            if (meta != null && meta.length() > 0) {
                mBooks = new ArrayList<ReadingInfo>();
                for (int i = 0, size = meta.length(); i < size; i++) {
                    JSONObject shelfInfo = meta.getJSONObject(i);
                    ReadingInfo mOneBook = new ReadingInfo();
                    mOneBook.setBookName(shelfInfo.optString("bid"));
                    mOneBook.setProgress(shelfInfo.optInt("vipFlag", 0));
                    mOneBook.setChapterName(shelfInfo.optString("copyRightTime"));
                    mOneBook.setPosition(shelfInfo.optString("ntime"));
                    mOneBook.setFontSize(shelfInfo.optInt("newCount"));
                    mBooks.add(mOneBook);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return mBooks;
    }

    /**
     * 解析充值返回的数据
     */
    public static PayOrder parsePaymentOrder(String data) {
        // Empty input returns null, and so does malformed JSON after its stack trace; no status
        // code is read.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            PayOrder paymentOrder = new PayOrder();
            JSONObject param = new JSONObject(data);
            // Keys map as written: payment to signKey, notifyUrl to productName, timeOut to body,
            // description to notifyUrl, succRespUrl to returnUrl, orderParam to extra; missing
            // strings become "".
            paymentOrder.setSignKey(param.optString("payment"));
            paymentOrder.setSubject(param.optString("subject"));
            paymentOrder.setOrderNo(param.optString("orderNo"));
            // optDouble gives NaN for a missing or non-numeric price.
            paymentOrder.setAmount(param.optDouble("price"));
            paymentOrder.setProductName(param.optString("notifyUrl"));
            paymentOrder.setBody(param.optString("timeOut"));
            paymentOrder.setNotifyUrl(param.optString("description"));
            paymentOrder.setReturnUrl(param.optString("succRespUrl"));
            paymentOrder.setExtra(param.optString("orderParam"));
            return paymentOrder;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析插件信息
     */
    public static PluginInfo parsePluginInfo(String data) throws ErrorMsgException {
        PluginInfo pluginInfo = null;
        // The raw body is logged before parsing.
        LogUtils.info("JSONHandle", "parserPlugin: " + data);
        try {
            JSONObject object = new JSONObject(data);
            String errCode = getStringOrEmpty(object, "error_code");
            // A success body without a "data" object returns null; any other code and malformed
            // JSON both throw with the same message.
            if ("0".equals(errCode)) {
                JSONObject rdata = object.optJSONObject("data");
                if (rdata != null) {
                    pluginInfo = new PluginInfo();
                    pluginInfo.setType(rdata.optString("type"));
                    pluginInfo.setMd5(rdata.optString("md5"));
                    pluginInfo.setName(rdata.optString("name"));
                    pluginInfo.setVcode(rdata.optInt("vcode"));
                    pluginInfo.setVname(rdata.optString("vname"));
                    // Missing numeric fields such as size and vcode become 0.
                    pluginInfo.setSize(rdata.optLong("size"));
                    pluginInfo.setDurl(rdata.optString("durl"));
                    pluginInfo.setIconUrl(rdata.optString("icon"));
                }
            } else {
                throw new ErrorMsgException("获取插件信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("获取插件信息失败");
        }
        return pluginInfo;
    }

    /**
     * 解析退出弹框信息
     */
    public static ExitAlertItem parseExitAlert(String data) throws ErrorMsgException {
        ExitAlertItem exitAlertItem = null;
        LogUtils.info("JSONHandle", "parserExitAlert: " + data);
        try {
            JSONObject object = new JSONObject(data);
            String errCode = getStringOrEmpty(object, "error_code");
            // Same envelope rules as parsePluginInfo: success without "data" gives null, anything
            // else throws.
            if ("0".equals(errCode)) {
                JSONObject rdata = object.optJSONObject("data");
                if (rdata != null) {
                    exitAlertItem = new ExitAlertItem();
                    exitAlertItem.setTitle(rdata.optString("title"));
                    exitAlertItem.setContent(rdata.optString("content"));
                    exitAlertItem.setContentUrl(rdata.optString("contentUrl"));
                    exitAlertItem.setOkTxt(rdata.optString("okTxt"));
                    // The "okUrl" value is stored through setRurl.
                    exitAlertItem.setRurl(rdata.optString("okUrl"));
                    exitAlertItem.setType(rdata.optString("type"));
                }
            } else {
                throw new ErrorMsgException("获取信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("获取信息失败");
        }

        return exitAlertItem;
    }

    /**
     * 解析书籍章节广告
     */
    public static ChapterAdInfo parseChapterAd(String data) throws ErrorMsgException {
        ChapterAdInfo chapterAdInfo = null;
        try {
            JSONObject object = new JSONObject(data);
            String errCode = getStringOrEmpty(object, "error_code");
            // A success body with "data" always yields an object, even when action is empty;
            // without "data" the result is null.
            if ("0".equals(errCode)) {
                JSONObject rdata = object.optJSONObject("data");
                if (rdata != null) {
                    chapterAdInfo = new ChapterAdInfo();
                    String action = rdata.optString("action");
                    chapterAdInfo.setAction(action);
                    JSONArray chapters = rdata.optJSONArray("chapters");//JSONArray|null
                    // A missing chapters array or an empty action leaves the chapter list unset,
                    // even when the action would be "2".
                    if (chapters != null && !TextUtils.isEmpty(action)) {
                        if (action.equals("2")){//当 action==2 时才会存储 章节编号。
                            List<String> chaplist = new ArrayList<>();
                            for (int k = 0; k < chapters.length(); k++) {
                                // Each element must be a JSON integer to pass the cast, e.g. [3,7]
                                // gives "3" and "7"; any other element type raises
                                // ClassCastException, which the JSONException catch below does not
                                // handle.
                                chaplist.add(String.valueOf((Integer) chapters.get(k)));
                            }
                            chapterAdInfo.setChapters(chaplist);
                        }
                    }
                }
            } else {
                throw new ErrorMsgException("获取信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("获取信息失败");
        }
        return chapterAdInfo;
    }
}
