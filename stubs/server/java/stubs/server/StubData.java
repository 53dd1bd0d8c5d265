package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the data behind the app's servers (book store, user centre, notes, reports, ads):
 * what stubs/server/data holds, loaded once per server start, plus what requests change while
 * it runs (notes, bought chapters, auto-buy choices, reports, registered users, earn rewards).
 * See stubs/server/data/README.md for the files.
 */
public class StubData {

    public static class Chap {
        public long id;
        public String n;
        public int vip;
        public String up;
    }

    public static class Vol {
        public long vd;
        public String vn;
        public List<Chap> chapters = new ArrayList<>();
    }

    public static class Book {
        public String id, name, author, category, cover, brief, shortbrief, copyRightTime, ads;
        public int vipFlag, price, finished, commentsClosed;
        public List<Vol> volumes = new ArrayList<>();

        List<Chap> allChapters() {
            List<Chap> all = new ArrayList<>();
            for (Vol v : volumes) {
                all.addAll(v.chapters);
            }
            return all;
        }

        Chap chapter(String cid) {
            for (Chap c : allChapters()) {
                if (String.valueOf(c.id).equals(cid)) {
                    return c;
                }
            }
            return null;
        }

        /** The catalogue's version: the time of its newest chapter, in ms, as text. */
        String ntime() {
            long max = 0;
            for (Chap c : allChapters()) {
                max = Math.max(max, time(c.up));
            }
            return String.valueOf(max);
        }
    }

    public static class Rec {
        public String bookId, day;
        public int hour, minutes;
    }

    public static class User {
        public int id, level, vipFlag, score, comments, rates, shareBooks, shareNotes, unreadMsgs;
        public String token, name, password, nickName, headBg;
        public List<String> finished = new ArrayList<>();
        public List<Rec> records = new ArrayList<>();
    }

    public static class Note {
        public int note_id, userId;
        public String bookId;
        public JsonElement content;
    }

    public final File dir;
    public final Map<String, Book> books = new LinkedHashMap<>();
    public final List<User> users = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final JsonObject site;
    /** user id (0 = guest) -> "bookId/chapterId" of chapters a test marked bought */
    final Map<Integer, Set<String>> bought = new HashMap<>();
    /** user id -> bookId -> 0 (buy next chapters automatically) or 1 (don't) */
    final Map<Integer, Map<String, Integer>> autobuy = new HashMap<>();
    /** user id -> earn task id -> the day it was rewarded */
    final Map<Integer, Map<Integer, String>> rewarded = new HashMap<>();
    final Set<Integer> giftTaken = new HashSet<>();
    final Map<String, String> pushClients = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final Map<String, byte[]> uploadedImages = new HashMap<>();
    int deviceUploads;

    private static final Gson GSON = new Gson();

    public StubData(File dir) throws IOException {
        this.dir = dir;
        List<Book> bookList = GSON.fromJson(text("books.json"), new TypeToken<List<Book>>() { }.getType());
        for (Book b : bookList) {
            books.put(b.id, b);
        }
        users.addAll(GSON.<List<User>>fromJson(text("users.json"), new TypeToken<List<User>>() { }.getType()));
        notes.addAll(GSON.<List<Note>>fromJson(text("notes.json"), new TypeToken<List<Note>>() { }.getType()));
        site = GSON.fromJson(text("site.json"), JsonObject.class);
    }

    String text(String path) throws IOException {
        return new String(bytes(path), StandardCharsets.UTF_8);
    }

    byte[] bytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(new File(dir, path))) {
            return readAll(in);
        }
    }

    /** The chapter's text as the app stores it: UTF-8 bytes. */
    byte[] chapterText(String bookId, long chapterId) throws IOException {
        return bytes("books/" + bookId + "/" + chapterId + ".txt");
    }

    User userByToken(String token) {
        for (User u : users) {
            if (u.token != null && u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    User userById(String id) {
        for (User u : users) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    User register() {
        User u = new User();
        u.id = 20001;
        for (User o : users) {
            u.id = Math.max(u.id, o.id + 1);
        }
        u.name = "reader" + u.id;
        u.password = String.valueOf(100000 + (u.id * 7919) % 900000);
        u.token = "tk-" + u.id + "-" + Long.toHexString(System.nanoTime());
        u.nickName = u.name;
        u.headBg = "";
        u.level = 1;
        users.add(u);
        return u;
    }

    boolean isBought(int uid, String bookId, Chap c) {
        Set<String> set = bought.get(uid);
        return set != null && set.contains(bookId + "/" + c.id);
    }

    /** Free chapters, and VIP chapters a test marked bought, may be read and downloaded. */
    boolean readable(int uid, Book b, Chap c) {
        return c.vip == 0 || isBought(uid, b.id, c);
    }

    List<Chap> unpaid(int uid, Book b) {
        List<Chap> list = new ArrayList<>();
        for (Chap c : b.allChapters()) {
            if (!readable(uid, b, c)) {
                list.add(c);
            }
        }
        return list;
    }

    int autobuyOf(int uid, Book b) {
        boolean hasVip = false;
        for (Chap c : b.allChapters()) {
            hasVip |= c.vip == 1;
        }
        if (!hasVip) {
            return 2;
        }
        Map<String, Integer> m = autobuy.get(uid);
        return m != null && m.containsKey(b.id) ? m.get(b.id) : 1;
    }

    Map<Integer, String> earned(int uid) {
        if (!rewarded.containsKey(uid)) {
            rewarded.put(uid, new HashMap<Integer, String>());
        }
        return rewarded.get(uid);
    }

    int nextNoteId() {
        int max = 500;
        for (Note n : notes) {
            max = Math.max(max, n.note_id);
        }
        return max + 1;
    }

    Note note(String noteId) {
        for (Note n : notes) {
            if (String.valueOf(n.note_id).equals(noteId)) {
                return n;
            }
        }
        return null;
    }

    int totalMinutes(User u) {
        int m = 0;
        for (Rec r : u.records) {
            m += r.minutes;
        }
        return m;
    }

    /** The folder's files as a zip with fixed entry times, so its size and md5 stay the same. */
    byte[] zipDir(String path) throws IOException {
        File root = new File(dir, path);
        String[] names = root.list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                ZipEntry e = new ZipEntry(name);
                e.setTime(time("2024-01-01 00:00:00"));
                zip.putNextEntry(e);
                zip.write(bytes(path + "/" + name));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A time written in the data (China time, as the store keeps it) in ms. */
    static long time(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return f.parse(s).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
