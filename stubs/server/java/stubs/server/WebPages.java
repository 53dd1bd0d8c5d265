package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store and account web pages the app shows in its WebView (zwsc, zwyh): plain
 * HTML made from the books and the user in stubs/server/data. The pay page offers the unpaid VIP
 * chapters to the app's "stub" bridge (jsFastPay); no payment completes on this server.
 */
class WebPages {

    private static final Map<String, String> TITLES = new LinkedHashMap<>();

    static {
        String[] pages = {
                "/bookv3/bookdetail", "书籍详情", "/book!list.xhtml", "相关推荐", "/book!index.xhtml", "书城",
                "/book!fl.xhtml", "分类", "/book!ph.xhtml", "排行", "/book!by.xhtml", "包月", "/bookv3/xmbd", "限免",
                "/book!toSearch.xhtml", "搜索", "/vip/index", "开通VIP", "/bookv3/dyf/ds", "打赏",
                "/review/reviewIndex", "书评", "/review/toReview", "写书评", "/bookshare/chapterdetail", "分享",
                "/bookv3/feedback", "意见反馈", "/v3/pages/about.jsp", "关于我们", "/user!info.xhtml", "个人中心",
                "/user!user.xhtml", "账号信息", "/user!msg.xhtml", "消息中心", "/bookv3/buy/pay", "购买章节"};
        for (int i = 0; i < pages.length; i += 2) {
            TITLES.put(pages[i], pages[i + 1]);
        }
    }

    static String page(StubData data, ReaderStubServer.Req r) {
        String title = TITLES.get(r.path);
        if (title == null) {
            return null;
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        StubData.User u = r.user;
        String bid = !r.p("bookid").isEmpty() ? r.p("bookid") : r.p("bookId");
        StubData.Book b = data.books.get(bid);
        if (r.path.startsWith("/user!")) {
            h.append(u == null ? "<p>未登录</p>" : "<p>" + esc(u.nickName) + " 等级" + u.level + " 未读消息" + u.unreadMsgs + "</p>");
            if (r.path.equals("/user!info.xhtml")) {
                h.append("<p><a href=\"http://ad_earn_coins\" target=\"_blank\">赚铜币</a></p>");
            }
        } else if (r.path.equals("/bookv3/buy/pay") && b != null) {
            List<StubData.Chap> unpaid = data.unpaid(r.uid(), b);
            StubData.Chap one = b.chapter(r.p("chapterid"));
            if (one != null && unpaid.contains(one)) {
                unpaid.retainAll(java.util.Collections.singletonList(one));
            }
            h.append("<p>《").append(esc(b.name)).append("》 未购买 ").append(unpaid.size()).append(" 章</p><ul>");
            for (StubData.Chap c : unpaid) {
                h.append("<li>").append(esc(c.n)).append(" ").append(b.price).append("书币</li>");
            }
            h.append("</ul>");
            if (!unpaid.isEmpty()) {
                String orderNo = "P" + r.uid() + "-" + b.id + "-" + unpaid.get(0).id + "-" + unpaid.size();
                String price = String.format("%.2f", unpaid.size() * b.price / 100.0);
                Map<String, Object> order = ReaderStubServer.m("payment", "alipay", "subject", "《" + b.name + "》" + unpaid.size() + "章",
                        "orderNo", orderNo, "price", price, "notifyUrl", "http://zwsc.reader.example/bookv3/buy/notify",
                        "orderParam", "out_trade_no=" + orderNo + "&subject=" + b.id + "&total_fee=" + price);
                h.append("<button onclick='stub.jsFastPay(").append(esc(ReaderStubServer.GSON.toJson(ReaderStubServer.GSON.toJson(order))))
                        .append(")'>支付</button>");
            }
        } else if (b != null) {
            h.append("<h2>").append(esc(b.name)).append("</h2><p>").append(esc(b.author)).append(" · ")
                    .append(esc(b.category)).append("</p><p>").append(esc(b.brief)).append("</p><ol>");
            for (StubData.Chap c : b.allChapters()) {
                h.append("<li>").append(esc(c.n)).append(c.vip == 1 ? " VIP" : "").append("</li>");
            }
            h.append("</ol>");
        }
        if (r.path.startsWith("/book!") || r.path.equals("/bookv3/xmbd")) {
            h.append("<ul>");
            for (StubData.Book o : data.books.values()) {
                if (!o.id.equals(bid)) {
                    h.append("<li><a href=\"/bookv3/bookdetail?bookid=").append(o.id).append("\">").append(esc(o.name))
                            .append("</a> ").append(esc(o.author)).append("</li>");
                }
            }
            h.append("</ul>");
        }
        return h.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
