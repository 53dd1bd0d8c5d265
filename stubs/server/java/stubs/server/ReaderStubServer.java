package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's servers: the book store API (cbook), the user centre (userbk), the store
 * and report servers (zwsc), the account and ad server (zwyh), the image CDN (cdn), the resource
 * server (res) and the log server (zlog). One HTTP server on 127.0.0.1:80 answers them all; the
 * JVM finds it through -Djdk.net.hosts.file=stubs/server/hosts, which maps each host name the app
 * uses to 127.0.0.1. Every answer is computed from the request and from stubs/server/data.
 * Billing answers unpaid: a VIP chapter is only readable after a test calls markBought.
 */
public class ReaderStubServer {

    private static final String ZWSC = "http://zwsc.reader.example";
    private static final String IMAGES = "http://cdn.reader.example/211/images/";
    private static final String RES = "http://res.reader.example";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static StubData data;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80, data " + data.dir);
        // Blocks main for good; the server answers on its own threads.
        Thread.currentThread().join();
    }

    /** The running server, kept where every test sandbox's copy of this class sees it. */
    private static final String RUNNING = "stubs.server.running";

    /** Starts the server with freshly loaded data; does nothing if it is running. */
    public static synchronized void start() throws IOException {
        // System properties are shared by every class loader, while statics are not. So only the
        // copy that started the running server returns early here.
        if (server != null && System.getProperties().get(RUNNING) == server) {
            return;
        }
        // Stops whatever server any copy of this class left in the property, which frees port 80
        // before binding again.
        stop();
        // Data is loaded afresh on each real start, so purchases, notes and records from an
        // earlier run are dropped. Set stub.server.data to read another folder.
        data = new StubData(new File(System.getProperty("stub.server.data", "stubs/server/data")));
        server = bindPort80();
        server.createContext("/", ReaderStubServer::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /** A server on 127.0.0.1:80, not started; another run on this machine may hold the port for a while: up to two minutes. */
    public static HttpServer bindPort80() throws IOException {
        // 240 retries with 500 ms between them give 241 attempts over 120 s, the two minutes
        // above. An interrupt during the wait gives up at once with the bind failure.
        for (int tries = 0; ; tries++) {
            try {
                // Backlog 0 leaves the queue length to the system default.
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (tries == 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        // The shared entry is removed first, so a later start() sees nothing running. stop(0) does
        // not wait for exchanges in progress.
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        server = null;
    }

    /** What a completed purchase would do: the user (0 = not logged in) may now read the chapter. */
    public static void markBought(int userId, String bookId, String chapterId) {
        // Same lock as handle(), so a purchase never lands in the middle of a request.
        synchronized (data) {
            StubData.Book b = data.books.get(bookId);
            // An unknown book or chapter throws rather than storing a key no request could match.
            if (b == null || b.chapter(chapterId) == null) {
                throw new IllegalArgumentException("no chapter " + bookId + "/" + chapterId);
            }
            if (!data.bought.containsKey(userId)) {
                data.bought.put(userId, new HashSet<String>());
            }
            // Keys are "bookId/chapterId". User 0 is shared by every request without a known user.
            data.bought.get(userId).add(bookId + "/" + chapterId);
        }
    }

    static class Req {
        String method, path, contentType;
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        StubData.User user;

        /**
         * A missing parameter reads as "", never null, so callers test isEmpty.
         */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /**
         * 0 when no user was found. Anonymous notes, purchases, gifts and auto-buy settings all
         * share this id.
         */
        int uid() {
            return user == null ? 0 : user.id;
        }
    }

    static class Resp {
        int status = 200;
        String type;
        byte[] body;

        Resp(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            Req r = new Req();
            r.method = x.getRequestMethod();
            r.path = x.getRequestURI().getPath();
            r.contentType = x.getRequestHeaders().getFirst("Content-Type");
            // The body is read once here, before both the form parser and the routes use it.
            r.body = StubData.readAll(x.getRequestBody());
            parseQuery(x.getRequestURI().getRawQuery(), r.params);
            // Query parameters are parsed first, and parseQuery keeps the first value of a name.
            // So a query parameter wins over a form field of the same name.
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            for (String h : x.getRequestHeaders().keySet()) {
                // Header names are stored in lower case, so every lookup below uses lower-case
                // names.
                r.headers.put(h.toLowerCase(), x.getRequestHeaders().getFirst(h));
            }
            Resp resp;
            // Every route runs under this lock, so requests touch the data one at a time.
            synchronized (data) {
                // The tokenid header decides the user. The uid parameter is tried only when there
                // is no valid token.
                String token = r.headers.get("tokenid");
                r.user = token == null ? null : data.userByToken(token);
                if (r.user == null) {
                    r.user = data.userById(r.p("uid"));
                }
                resp = route(r);
            }
            byte[] body = resp.body;
            String enc = r.headers.get("accept-encoding");
            // An empty body is never zipped; gzip of nothing would still give a non-empty body.
            if (enc != null && enc.contains("gzip") && body.length > 0) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(body);
                }
                body = zipped.toByteArray();
                x.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            x.getResponseHeaders().set("Content-Type", resp.type);
            // For HttpServer, 0 here would mean a chunked body of unknown length; -1 says there is
            // no body.
            x.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in parsing or in a route answers 500 with no body.
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null) {
            return;
        }
        // Pairs are split on '&'; a name without '=' gets the value "".
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                // URLDecoder also turns '+' into a space. A bad % escape throws
                // IllegalArgumentException, which is caught below.
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a raw value the client did not encode is kept as it came
            }
            // Names are trimmed but not decoded. The first value of a repeated name is kept:
            // "a=1&a=2" gives a=1.
            if (!into.containsKey(k.trim())) {
                into.put(k.trim(), v);
            }
        }
    }

    private static Resp route(Req r) throws Exception {
        switch (r.path) {
            case "/book/chapterList": return chapterList(r);
            case "/book/payedChatper": return payedChapters(r);
            case "/chapter/content": return content(r);
            case "/book/Chatperad": return chapterAd(r);
            case "/book/checkBookState": return checkBookState(r);
            case "/bookv3/autobuyByClient": return autobuy(r);
            case "/bookv3/buy/autoaddsj": return hasPaid(r);
            case "/bookv3/buy/yhbuy": return payUrl(r);
            case "/bookv3/bookInfo": return bookInfo(r);
            case "/bookv3/clientapp": return gift(r);
            case "/bookReview!bookReviewPerm.xhtml": return reviewPermit(r);
            case "/report/yuelicount": return readSummary(r);
            case "/report/yuelidata": return readReport(r);
            case "/report/yuelihour": return readTime(r);
            case "/notes!createNote.xhtml": return createNote(r);
            case "/notes!updateNote.xhtml": return updateNote(r);
            case "/notes!deleteNote.xhtml": return deleteNote(r);
            case "/notes!getNoteById.xhtml": return notes(r);
            case "/bookv3/userinfo": return userInfo(r);
            case "/rest/user/getUserByToken": return userByToken(r);
            case "/rest/user/register": return register(r);
            case "/rest/user/score": return score(r);
            case "/author/web/updateuserimg": return uploadHead(r);
            case "/bookv3/advert": return adverts(r);
            case "/bookv3/checkSidePackage": return sidePackage(r);
            case "/user!getPlugIn.xhtml": return plugin(r);
            case "/user!getExitRemind.xhtml": return exitReminder(r);
            case "/interface!getAdInfo.xhtml": return adSlots(r);
            case "/earn!getEarnBalance.xhtml": return earnTasks(r);
            case "/earn!getEarnTongbi.xhtml": return earnReward(r);
            case "/validate!validateData.xhtml": return deviceUpload(r);
            case "/pushServer/uploadClientId": return pushClient(r);
            case "/logs.html":
            case "/err.html":
                // Logs and error reports are kept with their path, body and parameters. count is
                // how many are stored in all.
                data.reports.add(r.path + " " + new String(r.body, StandardCharsets.UTF_8) + " " + r.params);
                return json(m("error_code", "0", "count", data.reports.size()));
            default:
                // Any other path is tried as a file or web page, with 404 if none matches.
                return files(r);
        }
    }

    // ---- books and chapters (cbook) ----

    private static StubData.Book book(Req r, String... names) {
        // The first name that is present decides. If it names an unknown book the result is null,
        // and later names are not tried.
        for (String n : names) {
            if (!r.p(n).isEmpty()) {
                return data.books.get(r.p(n));
            }
        }
        return null;
    }

    private static List<StubData.Chap> page(List<StubData.Chap> all, Req r) {
        try {
            // Both start and count must parse, else the whole list comes back. With 10 chapters,
            // start=8 and count=5 give chapters 8 and 9; start=12 gives none.
            int start = Integer.parseInt(r.p("start")), count = Integer.parseInt(r.p("count"));
            return all.subList(Math.min(start, all.size()), Math.min(start + count, all.size()));
        } catch (NumberFormatException e) {
            return all;
        }
    }

    /** The catalogue; a client that already has the newest ntime gets no volumes (nothing changed). */
    private static Resp chapterList(Req r) {
        StubData.Book b = book(r, "bid");
        if (b == null) {
            return json(m("code", 1, "bookId", r.p("bid"), "msg", "书籍不存在", "volumes", new ArrayList<>()));
        }
        List<StubData.Chap> wanted = page(b.allChapters(), r);
        List<Object> vols = new ArrayList<>();
        // A client whose ntime equals the book's gets no volumes, but it still gets the full
        // count, as a string.
        if (!b.ntime().equals(r.p("ntime"))) {
            for (StubData.Vol v : b.volumes) {
                List<Object> chs = new ArrayList<>();
                for (StubData.Chap c : v.chapters) {
                    // Only chapters in the requested page are listed, and a volume with none of
                    // them is left out.
                    if (wanted.contains(c)) {
                        chs.add(m("id", String.valueOf(c.id), "n", c.n, "t", c.vip));
                    }
                }
                if (!chs.isEmpty()) {
                    vols.add(m("vd", v.vd, "vn", v.vn, "chapters", chs));
                }
            }
        }
        return json(m("code", 0, "bookId", b.id, "ntime", b.ntime(), "count", String.valueOf(b.allChapters().size()),
                "volumes", vols));
    }

    /** The chapters the user may download: free ones and those marked bought. */
    private static Resp payedChapters(Req r) {
        StubData.Book b = book(r, "bid");
        List<Object> rows = new ArrayList<>();
        if (b == null) {
            return json(m("code", 1, "msg", "书籍不存在", "ntime", "", "chapters", rows));
        }
        for (StubData.Chap c : page(b.allChapters(), r)) {
            // Rows are one-element arrays [id]. A successful answer has no code field, unlike the
            // unknown-book one.
            if (data.readable(r.uid(), b, c)) {
                List<Object> row = new ArrayList<>();
                row.add(c.id);
                rows.add(row);
            }
        }
        return json(m("ntime", b.ntime(), "chapters", rows));
    }

    /**
     * Binary, big-endian. One chapter (id=C): int 0, int 100, long len, text; a VIP chapter not
     * bought: int 1, int 101, long len, pay-page URL. A batch (ids=C1,C2): int 0, int n, then n times
     * long id, long len, text (len 0 for a chapter the user may not read). Errors: int -1, long len,
     * message.
     */
    private static Resp content(Req r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        StubData.Book b = book(r, "bid");
        if (b == null) {
            error(out, "书籍不存在");
        } else if (!r.p("id").isEmpty()) {
            StubData.Chap c = b.chapter(r.p("id"));
            if (c == null) {
                error(out, "章节不存在");
            } else if (data.readable(r.uid(), b, c)) {
                byte[] text = data.chapterText(b.id, c.id);
                // For a 3-byte text this writes 4+4+8+3 = 19 bytes. DataOutputStream writes
                // big-endian.
                out.writeInt(0);
                out.writeInt(100);
                out.writeLong(text.length);
                out.write(text);
            } else {
                byte[] url = (ZWSC + "/bookv3/buy/pay?bookid=" + b.id + "&chapterid=" + c.id).getBytes(StandardCharsets.UTF_8);
                out.writeInt(1);
                out.writeInt(101);
                out.writeLong(url.length);
                out.write(url);
            }
        } else {
            List<StubData.Chap> asked = new ArrayList<>();
            // Unknown ids are skipped. The rest keep the asked order, and a repeated id is sent
            // twice.
            for (String id : r.p("ids").split(",")) {
                StubData.Chap c = b.chapter(id.trim());
                if (c != null) {
                    asked.add(c);
                }
            }
            if (asked.isEmpty()) {
                error(out, "章节不存在");
            } else {
                out.writeInt(0);
                out.writeInt(asked.size());
                for (StubData.Chap c : asked) {
                    // A chapter the user may not read still gets its entry, with length 0 and no
                    // text, so the count stays n.
                    byte[] text = data.readable(r.uid(), b, c) ? data.chapterText(b.id, c.id) : new byte[0];
                    out.writeLong(c.id);
                    out.writeLong(text.length);
                    out.write(text);
                }
            }
        }
        out.flush();
        return new Resp("application/octet-stream", bytes.toByteArray());
    }

    private static void error(DataOutputStream out, String msg) throws IOException {
        byte[] m = msg.getBytes(StandardCharsets.UTF_8);
        // No second int follows -1, unlike the answers above.
        out.writeInt(-1);
        out.writeLong(m.length);
        out.write(m);
    }

    /** Ads between chapters: "none" gives action 0, "all" 1, "free" 2 with the free chapters' ids. */
    private static Resp chapterAd(Req r) {
        StubData.Book b = book(r, "bid");
        if (b == null) {
            return json(m("error_code", "1", "error_msg", "书籍不存在"));
        }
        List<Integer> ids = new ArrayList<>();
        // Any ads value other than "none" or "all", null included, gives action 2.
        String action = "none".equals(b.ads) ? "0" : "all".equals(b.ads) ? "1" : "2";
        if (action.equals("2")) {
            for (StubData.Chap c : b.allChapters()) {
                if (c.vip == 0) {
                    ids.add((int) c.id);
                }
            }
        }
        return json(m("error_code", "0", "data", m("action", action, "chapters", ids)));
    }

    /** Shelf sync: for each [bookId, ntime] the book's state and how many chapters came after ntime. */
    private static Resp checkBookState(Req r) {
        JsonArray pairs;
        try {
            // ids is a JSON array of [bookId, ntime] arrays. Text that is not a JSON array answers
            // code 1.
            pairs = JsonParser.parseString(r.p("ids")).getAsJsonArray();
        } catch (RuntimeException e) {
            return json(m("code", "1", "msg", "参数错误"));
        }
        List<Object> books = new ArrayList<>();
        for (JsonElement e : pairs) {
            JsonArray pair = e.getAsJsonArray();
            StubData.Book b = data.books.get(pair.get(0).getAsString());
            if (b == null) {
                // Unknown books are left out of the answer.
                continue;
            }
            // Without an ntime, since is -1 and newCount stays 0.
            long since = pair.size() > 1 ? pair.get(1).getAsLong() : -1;
            int newCount = 0;
            for (StubData.Chap c : b.allChapters()) {
                // A chapter counts when StubData.time of its up value is later than since.
                if (since >= 0 && StubData.time(c.up) > since) {
                    newCount++;
                }
            }
            books.add(m("bid", b.id, "vipFlag", b.vipFlag, "copyRightTime", b.copyRightTime, "ntime", b.ntime(),
                    "newCount", newCount));
        }
        return json(m("code", "0", "books", books));
    }

    // ---- purchase (zwsc); nothing here completes a payment ----

    private static Resp autobuy(Req r) {
        StubData.Book b = book(r, "bookid");
        if (b == null) {
            return json(m("error_code", "1", "error_msg", "书籍不存在"));
        }
        if ("1".equals(r.p("opt"))) {
            // Only opt=1 changes the setting, and only to 0 or 1, on a book whose state is not 2.
            // Any other opt just reports the state. This check means the parseInt below cannot
            // fail.
            if (data.autobuyOf(r.uid(), b) == 2 || !("0".equals(r.p("autobuy")) || "1".equals(r.p("autobuy")))) {
                return json(m("error_code", "2", "error_msg", "本书不支持自动购买"));
            }
            if (!data.autobuy.containsKey(r.uid())) {
                data.autobuy.put(r.uid(), new HashMap<String, Integer>());
            }
            data.autobuy.get(r.uid()).put(b.id, Integer.parseInt(r.p("autobuy")));
        }
        return json(m("error_code", "0", "autobuy", data.autobuyOf(r.uid(), b)));
    }

    /** "0" when the user owns any VIP chapter of the book. */
    private static Resp hasPaid(Req r) {
        StubData.Book b = book(r, "bookid");
        if (b == null) {
            return json(m("error_code", "2", "error_msg", "书籍不存在"));
        }
        for (StubData.Chap c : b.allChapters()) {
            // error_code 0 means at least one VIP chapter is bought; free chapters never count.
            if (c.vip == 1 && data.isBought(r.uid(), b.id, c)) {
                return json(m("error_code", "0"));
            }
        }
        return json(m("error_code", "1", "error_msg", "未购买"));
    }

    /** Plain text: the pay page while VIP chapters are unpaid, else "0" (all bought). */
    private static Resp payUrl(Req r) {
        StubData.Book b = book(r, "bookid");
        if (b == null) {
            return new Resp("text/plain; charset=utf-8", "书籍不存在".getBytes(StandardCharsets.UTF_8));
        }
        // Plain text, not JSON: "0" when nothing is unpaid.
        String text = data.unpaid(r.uid(), b).isEmpty() ? "0" : ZWSC + "/bookv3/buy/pay?bookid=" + b.id;
        return new Resp("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp bookInfo(Req r) {
        StubData.Book b = book(r, "bookid");
        if (b == null) {
            return json(m("error_code", "1", "error_msg", "书籍不存在"));
        }
        return json(m("error_code", "0", "data", m("bookId", b.id, "bookName", b.name, "brief", b.brief,
                "shortbrief", b.shortbrief, "chapterCount", b.allChapters().size(), "cover", b.cover)));
    }

    /** The new-user gift, offered once per user. */
    private static Resp gift(Req r) {
        List<Object> list = new ArrayList<>();
        // Set.add is false for a user who already took the gift, and that user gets an empty list.
        // Every anonymous request shares user 0, so the first one takes the gift for all of them.
        if (data.giftTaken.add(r.uid())) {
            for (JsonElement e : data.site.getAsJsonArray("gifts")) {
                // A copy, so the site data keeps the bare image name and the prefix is not added
                // twice.
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("app_img_url", IMAGES + g.get("app_img_url").getAsString());
                list.add(g);
            }
        }
        return json(m("error_code", "0", "list", list));
    }

    private static Resp reviewPermit(Req r) {
        StubData.Book b = book(r, "bookId");
        if (b == null) {
            // This route answers under err_code, not error_code.
            return json(m("err_code", "1", "error_msg", "书籍不存在"));
        }
        return json(m("err_code", "0", "userperm", r.user == null ? "0" : "1", "bookperm", b.commentsClosed == 1 ? "0" : "1",
                "usermsg", r.user == null ? "登录后才能发表书评" : "", "bookpmsg", b.commentsClosed == 1 ? "本书暂不开放书评" : "",
                "score", r.user == null ? 0 : r.user.level));
    }

    // ---- reading records and the read summary (zwsc report) ----

    private static Resp readSummary(Req r) {
        StubData.User u = r.user;
        if (u == null) {
            return json(m("code", "1", "error_msg", "请先登录"));
        }
        Set<String> days = new HashSet<>(), books = new HashSet<>();
        // TreeMap lists hours in ascending order; LinkedHashMap keeps types in the order first
        // read.
        Map<Integer, Integer> byHour = new TreeMap<>();
        Map<String, Integer> byType = new LinkedHashMap<>();
        int total = data.totalMinutes(u);
        for (StubData.Rec rec : u.records) {
            days.add(rec.day);
            books.add(rec.bookId);
            byHour.put(rec.hour, (byHour.containsKey(rec.hour) ? byHour.get(rec.hour) : 0) + rec.minutes);
            StubData.Book b = data.books.get(rec.bookId);
            // A record whose book is unknown counts under a catch-all type.
            String type = b == null ? "其他" : b.category;
            byType.put(type, (byType.containsKey(type) ? byType.get(type) : 0) + rec.minutes);
        }
        List<Object> hours = new ArrayList<>(), types = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : byHour.entrySet()) {
            // Average minutes per reading day for that hour, to one decimal: 90 minutes at hour 21
            // over 4 distinct days gives 22.5. days is empty only when there are no records, and
            // then no hour is listed.
            hours.add(m("read_time_hour", e.getKey(), "avg_time", Math.round(10.0 * e.getValue() / days.size()) / 10.0));
        }
        for (Map.Entry<String, Integer> e : byType.entrySet()) {
            // Each type's share of total is rounded on its own, so the percentages need not sum to
            // 100.
            types.add(m("type_name", e.getKey(), "percent", Math.round(100.0 * e.getValue() / total) + "%"));
        }
        int below = 0;
        for (StubData.User o : data.users) {
            // Counts users with strictly fewer minutes. With 4 users of whom 3 read less, the
            // result is 75%.
            below += data.totalMinutes(o) < total ? 1 : 0;
        }
        return json(m("code", "0", "comment_count", u.comments, "rate_count", u.rates, "share_book_count", u.shareBooks,
                "share_note_count", u.shareNotes, "read_time_data", hours,
                "data", m("read_day", days.size(), "read_hour", total, "readed_books", books.size(),
                        "readed_over_books", u.finished.size(),
                        "total_top_in_percent", Math.round(100.0 * below / data.users.size()) + "%", "read_type_data", types)));
    }

    /** type 1: the user read the book to its end; 2: shared the book; 3: shared a note. */
    private static Resp readReport(Req r) {
        StubData.Book b = book(r, "bookId");
        if (r.user == null || b == null) {
            return json(m("code", "1", "error_msg", r.user == null ? "请先登录" : "书籍不存在"));
        }
        // A finished book is added once. An unknown type changes nothing but still answers code 0.
        if ("1".equals(r.p("type")) && !r.user.finished.contains(b.id)) {
            r.user.finished.add(b.id);
        } else if ("2".equals(r.p("type"))) {
            r.user.shareBooks++;
        } else if ("3".equals(r.p("type"))) {
            r.user.shareNotes++;
        }
        return json(m("code", "0"));
    }

    /** A reading session from start_time to end_time (ms) becomes a reading record. */
    private static Resp readTime(Req r) {
        StubData.Book b = book(r, "bookId");
        long start, end;
        try {
            start = Long.parseLong(r.p("start_time"));
            end = Long.parseLong(r.p("end_time"));
        } catch (NumberFormatException e) {
            return json(m("code", "1", "error_msg", "参数错误"));
        }
        if (r.user == null || b == null || end < start) {
            return json(m("code", "1", "error_msg", "参数错误"));
        }
        StubData.Rec rec = new StubData.Rec();
        rec.bookId = b.id;
        // Day and hour use the server's default time zone.
        rec.day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        rec.hour = cal.get(Calendar.HOUR_OF_DAY);
        // Whole minutes, at least 1: 30 s gives 1 and 150000 ms gives 2. end equal to start is
        // accepted.
        rec.minutes = (int) Math.max(1, (end - start) / 60000);
        r.user.records.add(rec);
        return json(m("code", "0"));
    }

    // ---- notes (zwsc), kept per user and book ----

    private static JsonElement noteContent(Req r) {
        try {
            JsonElement e = JsonParser.parseString(r.p("note_content"));
            // Only a JSON object is a valid note; arrays, plain values and bad JSON give null.
            return e.isJsonObject() ? e : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Resp createNote(Req r) {
        StubData.Book b = book(r, "bookId");
        JsonElement content = noteContent(r);
        if (b == null || content == null) {
            return json(m("error_code", "1", "error_msg", b == null ? "书籍不存在" : "笔记内容无效"));
        }
        StubData.Note n = new StubData.Note();
        n.note_id = data.nextNoteId();
        // uid is 0 when anonymous, so such notes are shared by every anonymous request.
        n.userId = r.uid();
        n.bookId = b.id;
        n.content = content;
        data.notes.add(n);
        return json(m("error_code", "0", "note_id", n.note_id));
    }

    private static StubData.Note ownNote(Req r) {
        StubData.Note n = data.note(r.p("noteid"));
        // Another user's note reads as missing, so it cannot be changed or deleted here.
        return n != null && n.userId == r.uid() ? n : null;
    }

    private static Resp updateNote(Req r) {
        StubData.Note n = ownNote(r);
        JsonElement content = noteContent(r);
        if (n == null || content == null) {
            return json(m("error_code", "1", "error_msg", n == null ? "笔记不存在" : "笔记内容无效"));
        }
        n.content = content;
        return json(m("error_code", "0"));
    }

    private static Resp deleteNote(Req r) {
        StubData.Note n = ownNote(r);
        if (n == null) {
            return json(m("error_code", "1", "error_msg", "笔记不存在"));
        }
        data.notes.remove(n);
        return json(m("error_code", "0"));
    }

    private static Resp notes(Req r) {
        StubData.Book b = book(r, "bookId");
        if (b == null) {
            return json(m("error_code", "1", "error_msg", "书籍不存在"));
        }
        List<Object> list = new ArrayList<>();
        for (StubData.Note n : data.notes) {
            if (n.userId == r.uid() && n.bookId.equals(b.id)) {
                // content is sent as JSON text inside a string, not as a nested object.
                list.add(m("note_id", n.note_id, "content", n.content.toString()));
            }
        }
        return json(m("error_code", "0", "data", list));
    }

    // ---- users (zwsc userinfo, userbk) ----

    private static String image(String name) {
        // No name gives "" rather than the bare prefix.
        return name == null || name.isEmpty() ? "" : IMAGES + name;
    }

    private static Resp userInfo(Req r) {
        StubData.User u = r.user;
        if (u == null) {
            return json(m("error_code", "1", "error_msg", "未登录"));
        }
        return json(m("error_code", "0", "data", m("id", u.id, "nick_name", u.nickName, "head_bg", image(u.headBg),
                "level", String.valueOf(u.level), "vipFlag", u.vipFlag)));
    }

    private static Resp userByToken(Req r) {
        StubData.User u = data.userByToken(r.p("token"));
        if (u == null) {
            return json(m("code", "1", "msg", "token无效"));
        }
        return json(m("code", "0", "userInfo", m("id", u.id, "name", u.name, "password", u.password,
                "nickName", u.nickName, "headBg", image(u.headBg), "level", u.level)));
    }

    private static Resp register(Req r) {
        // pckName is the only parameter checked, and every call with it creates a new user.
        if (r.p("pckName").isEmpty()) {
            return json(m("code", "1", "msg", "参数错误"));
        }
        StubData.User u = data.register();
        return json(m("code", "0", "userInfo", m("name", u.name, "password", u.password, "id", u.id, "token", u.token)));
    }

    /** type 6: shared a book, type 7: added it to the shelf. */
    private static Resp score(Req r) {
        StubData.Book b = book(r, "bookid");
        if (r.user == null || b == null || !("6".equals(r.p("type")) || "7".equals(r.p("type")))) {
            return json(m("code", "1", "msg", r.user == null ? "请先登录" : "参数错误"));
        }
        // Type 6 adds 5 and type 7 adds 2.
        r.user.score += "6".equals(r.p("type")) ? 5 : 2;
        return json(m("code", "0", "score", r.user.score));
    }

    /** Multipart upload of a head picture: the first file part becomes the user's head image. */
    private static Resp uploadHead(Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int bi = ct.indexOf("boundary=");
        if (r.user == null || bi < 0) {
            return json(m("error_code", "1", "error_msg", r.user == null ? "请先登录" : "没有图片"));
        }
        // ISO-8859-1 maps each byte to one char and back, so the image bytes survive the string
        // search. The boundary is everything after "boundary=" (9 chars), with "--" in front as it
        // appears in the body.
        String body = new String(r.body, StandardCharsets.ISO_8859_1), boundary = "--" + ct.substring(bi + 9);
        int file = body.indexOf("filename=");
        // The file data starts after the blank line that follows filename= and ends before CRLF
        // and the next boundary.
        int from = file < 0 ? -1 : body.indexOf("\r\n\r\n", file);
        int to = from < 0 ? -1 : body.indexOf("\r\n" + boundary, from);
        // Also catches a missing part (to is -1) and an empty file.
        if (to <= from + 4) {
            return json(m("error_code", "1", "error_msg", "没有图片"));
        }
        // The map only grows, so its size gives each upload a new name: user 7 with 2 images
        // stored gets head_7_2.png.
        String name = "head_" + r.user.id + "_" + data.uploadedImages.size() + ".png";
        data.uploadedImages.put(name, body.substring(from + 4, to).getBytes(StandardCharsets.ISO_8859_1));
        r.user.headBg = name;
        return json(m("error_code", "0", "head_bg", image(name)));
    }

    // ---- red dots, side menu, plugins, exit reminder (zwsc, zwyh) ----

    private static Resp adverts(Req r) {
        JsonObject a = data.site.getAsJsonObject("adverts");
        Calendar c = Calendar.getInstance();
        // The window starts at local midnight today plus xmStartDay days and lasts xmDays. With -1
        // and 3 it runs from yesterday's midnight to midnight two days on. Milliseconds are not
        // cleared, only not printed.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, a.get("xmStartDay").getAsInt());
        Date start = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, a.get("xmDays").getAsInt());
        Date end = c.getTime(), now = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // xmRed is 1 only strictly inside that window.
        return json(m("error_code", "0", "xmStarttime", f.format(start), "xmEndtime", f.format(end),
                "msgRedUrl", a.get("msgRedUrl").getAsString(), "xmRed", now.after(start) && now.before(end) ? 1 : 0,
                "msgRed", r.user != null && r.user.unreadMsgs > 0 ? 1 : 0, "xmId", a.get("xmId").getAsInt()));
    }

    private static Resp sidePackage(Req r) {
        int version = data.site.getAsJsonObject("sidePackage").get("version").getAsInt(), have;
        try {
            // A missing or bad zversion answers error_code 1 with no update.
            have = Integer.parseInt(r.p("zversion"));
        } catch (NumberFormatException e) {
            return json(m("error_code", 1, "update", 0));
        }
        // zipUrl is the only side package path files() serves, so a client given it can fetch it;
        // an older version's path gives 404.
        return json(m("error_code", 0, "update", have < version ? 1 : 0, "zipUrl",
                have < version ? RES + "/side/side_" + version + ".zip" : "", "zipVersion", version));
    }

    private static Resp plugin(Req r) throws Exception {
        JsonObject all = data.site.getAsJsonObject("plugins");
        if (!all.has(r.p("ptype"))) {
            return json(m("error_code", "1", "error_msg", "没有这个插件"));
        }
        JsonObject p = all.getAsJsonObject(r.p("ptype"));
        // files() rebuilds this jar with zipDir for the download at durl. md5 and size match it
        // only while zipDir gives the same bytes each time.
        byte[] jar = data.zipDir(p.get("dir").getAsString());
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(jar)) {
            // Lower-case hex, two digits per byte.
            md5.append(String.format("%02x", x));
        }
        return json(m("error_code", "0", "data", m("type", r.p("ptype"), "md5", md5.toString(), "name", p.get("name").getAsString(),
                "vcode", p.get("vcode").getAsInt(), "vname", p.get("vname").getAsString(), "size", jar.length,
                "durl", RES + "/plugin/" + r.p("ptype") + ".jar", "icon", image(p.get("icon").getAsString()))));
    }

    /** Names the book the user read last when it has a newer chapter to offer, else the store. */
    private static Resp exitReminder(Req r) {
        JsonArray all = data.site.getAsJsonArray("exitReminders");
        StubData.Rec last = null;
        if (r.user != null) {
            for (StubData.Rec rec : r.user.records) {
                // Days are yyyy-MM-dd strings, so compareTo orders them by date. With >=, a later
                // record on the same day wins. Finished books are skipped.
                if ((last == null || rec.day.compareTo(last.day) >= 0) && !r.user.finished.contains(rec.bookId)) {
                    last = rec;
                }
            }
        }
        StubData.Book b = last == null ? null : data.books.get(last.bookId);
        // Template 0 is used when a book was found, 1 otherwise.
        JsonObject t = all.get(b == null ? 1 : 0).getAsJsonObject();
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"title", "content", "contentUrl", "okTxt", "okUrl", "type"}) {
            // {count} is the number of books. {book}, {bookId} and {last}, the newest chapter's
            // name, are filled only when a book was found.
            String v = t.get(k).getAsString().replace("{count}", String.valueOf(data.books.size()));
            if (b != null) {
                List<StubData.Chap> chs = b.allChapters();
                v = v.replace("{book}", b.name).replace("{bookId}", b.id).replace("{last}", chs.get(chs.size() - 1).n);
            }
            out.put(k, v);
        }
        return json(m("error_code", "0", "data", out));
    }

    // ---- promotions and the earn-balance wall (zwyh) ----

    private static JsonObject withImage(JsonElement e) {
        // A copy, so the site data keeps the bare image name.
        JsonObject o = e.getAsJsonObject().deepCopy();
        if (o.has("img")) {
            o.addProperty("img", image(o.get("img").getAsString()));
        }
        return o;
    }

    private static Resp adSlots(Req r) {
        JsonObject cfg = data.site.getAsJsonObject("adSlots"), slots = cfg.getAsJsonObject("slots");
        List<Object> out = new ArrayList<>();
        // Positions keep the requested order. A number with no slot configured gets an empty ads
        // list, and anything that is not a number is left out.
        for (String pos : r.p("position").split(",")) {
            try {
                List<Object> ads = new ArrayList<>();
                if (slots.has(pos.trim())) {
                    for (JsonElement e : slots.getAsJsonArray(pos.trim())) {
                        ads.add(withImage(e));
                    }
                }
                out.add(m("position", Integer.parseInt(pos.trim()), "ads", ads));
            } catch (NumberFormatException e) {
                // not a slot number
            }
        }
        return json(m("error_code", 0, "active_time", cfg.get("activeMinutes").getAsInt(), "data", out));
    }

    private static Resp earnTasks(Req r) {
        JsonObject earn = data.site.getAsJsonObject("earn");
        String pos = r.p("position");
        if (!earn.has(pos)) {
            return json(m("code", 1, "error_msg", "没有这个页面"));
        }
        JsonObject page = earn.getAsJsonObject(pos);
        Map<Integer, String> got = data.earned(r.uid());
        List<Object> tasks = new ArrayList<>();
        for (JsonElement e : page.getAsJsonArray("tasks")) {
            JsonObject t = withImage(e);
            // clickFlag marks a task paid at any time before, not only today.
            t.addProperty("clickFlag", got.containsKey(t.get("id").getAsInt()) ? 1 : 0);
            tasks.add(t);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        Set<String> days = new TreeSet<>();
        for (String d : got.values()) {
            // today.substring(0, 8) is the "yyyy-MM-" prefix, so only this month's payments count;
            // substring(8) keeps the two-digit day, which the TreeSet sorts and de-duplicates.
            if (d.startsWith(today.substring(0, 8))) {
                days.add(d.substring(8));
            }
        }
        return json(m("code", 0, "error_msg", "", "data", tasks, "daysList", new ArrayList<>(days), "today", today,
                "Head_content", page.get("head").getAsString(), "Foot_content", page.get("foot").getAsString(),
                "position", pos, "tip_content", page.get("tip").getAsString()));
    }

    /** The reward for an earn task: status 0 paid now, 2 paid before, 1 refused. */
    private static Resp earnReward(Req r) {
        JsonObject task = null;
        for (Map.Entry<String, JsonElement> page : data.site.getAsJsonObject("earn").entrySet()) {
            for (JsonElement e : page.getValue().getAsJsonObject().getAsJsonArray("tasks")) {
                // If several pages list the same id, the last one found wins.
                if (e.getAsJsonObject().get("id").getAsString().equals(r.p("earnId"))) {
                    task = e.getAsJsonObject();
                }
            }
        }
        // type 0 is refused, and so is a packname other than the task's.
        if (r.user == null || task == null || "0".equals(r.p("type"))
                || !task.get("packname").getAsString().equals(r.p("packname"))) {
            return json(m("status", 1, "text", r.user == null ? "请先登录" : "任务不存在"));
        }
        Map<Integer, String> got = data.earned(r.uid());
        // Keyed by task id, so each task pays a user once ever, not once a day.
        if (got.containsKey(task.get("id").getAsInt())) {
            // For this status the message goes in the url field.
            return json(m("status", 2, "url", "这个奖励已经领过了"));
        }
        got.put(task.get("id").getAsInt(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        r.user.score += task.get("money").getAsInt();
        return json(m("status", 0, "url", "恭喜获得" + task.get("money").getAsInt() + "铜币", "text", "当前铜币：" + r.user.score));
    }

    // ---- uploads ----

    private static Resp deviceUpload(Req r) {
        if (r.body.length == 0) {
            Resp bad = json(m("error_code", "1", "error_msg", "没有数据"));
            // An empty body answers HTTP 400 as well as error_code 1.
            bad.status = 400;
            return bad;
        }
        data.deviceUploads++;
        return json(m("error_code", "0"));
    }

    private static Resp pushClient(Req r) {
        if (r.p("cid").isEmpty()) {
            return json(m("error_code", 1, "error_msg", "参数错误"));
        }
        // Keyed by user id as text, "0" when anonymous. A later cid replaces the earlier one.
        data.pushClients.put(String.valueOf(r.uid()), r.p("cid"));
        return json(m("error_code", 0, "clientId", r.p("cid")));
    }

    // ---- files: images, the plugin jar, the side package, promoted apps, web pages ----

    private static Resp files(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/211/images/")) {
            String name = p.substring("/211/images/".length());
            // Uploaded head images are checked before the files in data/images.
            if (data.uploadedImages.containsKey(name)) {
                return new Resp("image/png", data.uploadedImages.get(name));
            }
            // a book without a cover name is asked for as <bookId>.jpg
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            for (String f : new String[]{name, base + ".png"}) {
                // Names with a slash or a leading dot are not looked up. For 42.jpg this tries
                // images/42.jpg, then images/42.png.
                if (!f.contains("/") && !f.startsWith(".") && new File(data.dir, "images/" + f).isFile()) {
                    return new Resp("image/png", data.bytes("images/" + f));
                }
            }
        } else if (p.startsWith("/plugin/") && p.endsWith(".jar")) {
            String type = p.substring("/plugin/".length(), p.length() - 4);
            JsonObject all = data.site.getAsJsonObject("plugins");
            if (all.has(type)) {
                return new Resp("application/java-archive", data.zipDir(all.getAsJsonObject(type).get("dir").getAsString()));
            }
        } else if (p.equals("/side/side_" + data.site.getAsJsonObject("sidePackage").get("version").getAsInt() + ".zip")) {
            return new Resp("application/zip", data.zipDir(data.site.getAsJsonObject("sidePackage").get("dir").getAsString()));
        } else if (p.startsWith("/apk/")) {
            // The full URL is rebuilt from RES so it can be compared with the URLs in the ad slots
            // and earn tasks.
            byte[] apk = promotedApp(RES + p);
            if (apk != null) {
                return new Resp("application/vnd.android.package-archive", apk);
            }
        } else {
            String html = WebPages.page(data, r);
            if (html != null) {
                return new Resp("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        Resp missing = new Resp("text/plain", ("not found: " + p).getBytes(StandardCharsets.UTF_8));
        missing.status = 404;
        return missing;
    }

    /** A package for a promoted app: a zip naming the app, for any app an ad slot or earn task offers. */
    private static byte[] promotedApp(String url) throws IOException {
        List<JsonObject> offers = new ArrayList<>();
        for (Map.Entry<String, JsonElement> s : data.site.getAsJsonObject("adSlots").getAsJsonObject("slots").entrySet()) {
            for (JsonElement e : s.getValue().getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("content").getAsString().equals(url)) {
                    offers.add(m2(o.get("url").getAsString(), o.get("title").getAsString()));
                }
            }
        }
        for (Map.Entry<String, JsonElement> page : data.site.getAsJsonObject("earn").entrySet()) {
            for (JsonElement e : page.getValue().getAsJsonObject().getAsJsonArray("tasks")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("url").getAsString().equals(url)) {
                    offers.add(m2(o.get("packname").getAsString(), o.get("appName").getAsString()));
                }
            }
        }
        if (offers.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("package.txt");
            // A fixed entry time keeps the zip bytes the same on every request; unset, the current
            // time would be stored.
            e.setTime(StubData.time("2024-01-01 00:00:00"));
            zip.putNextEntry(e);
            // Only the first matching offer is written, with ad slots ahead of earn tasks.
            zip.write(("package=" + offers.get(0).get("package").getAsString() + "\nname="
                    + offers.get(0).get("name").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static JsonObject m2(String pkg, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("package", pkg);
        o.addProperty("name", name);
        return o;
    }

    // ---- helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments alternate key and value, with String keys; an odd count throws.
            // LinkedHashMap keeps this order in the JSON, and a repeated key keeps its last value.
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Resp json(Object o) {
        return new Resp("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
