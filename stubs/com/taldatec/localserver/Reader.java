// Part of the stand-in for the app's servers (LocalServer): the reader library's binary protocol
// (the layout com.tormelin.netprotocol.ProtocolData and NetReader read: little-endian ints,
// strings as a byte count then UTF-8, list records prefixed by their length) for the e-books of
// data.json: chapter lists (1007), the user's coins (1001), bought chapters (20005), chapter
// purchases (20002, 20004, 20003), sale choices (10111), chapters read (40002), end-of-book
// recommendations (40026, as JSON); chapter files are
// zips of one text.
package com.taldatec.localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.taldatec.localserver.LocalServer.*;

class Reader {

    /** little-endian writer of the protocol's values */
    static class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out i(long v) {
            for (int k = 0; k < 4; k++) b.write((int) (v >> (8 * k)) & 0xff);
            return this;
        }

        Out l(long v) {
            for (int k = 0; k < 8; k++) b.write((int) (v >> (8 * k)) & 0xff);
            return this;
        }

        Out s(String v) {
            byte[] bytes = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            i(bytes.length);
            b.write(bytes, 0, bytes.length);
            return this;
        }

        /** a list of records, each with its length (its own 4 bytes included) first */
        Out list(List<Out> records) {
            i(records.size());
            for (Out r : records) {
                byte[] bytes = r.b.toByteArray();
                i(bytes.length + 4);
                b.write(bytes, 0, bytes.length);
            }
            return this;
        }
    }

    private final Map<String, String> p;
    private final String base;
    private final User user;
    private final int action;
    private final String sid;

    Reader(Map<String, String> params, String base) {
        this.p = params;
        this.base = base;
        String s = params.get("sid");
        if (s == null || s.isEmpty()) s = params.get("sdkst");
        sid = s == null ? "" : s;
        user = session(sid);
        int a;
        try {
            a = Integer.parseInt(params.get("actionid").trim());
        } catch (Exception e) {
            a = 0;
        }
        action = a;
    }

    private String param(String key) {
        String v = p.get(key.toLowerCase());
        return v == null ? "" : v.trim();
    }

    private byte[] reply(int result, String msg, Out body) {
        Out head = new Out();
        head.i(result).i(0).s(msg).i(action).s(sid).i(0);
        byte[] h = head.b.toByteArray();
        byte[] b = body == null ? new byte[0] : body.b.toByteArray();
        Out all = new Out();
        all.i(4 + h.length + b.length);
        all.b.write(h, 0, h.length);
        all.b.write(b, 0, b.length);
        return all.b.toByteArray();
    }

    private byte[] fail(int result, String msg) {
        return reply(result, msg, null);
    }

    /** a request refused with its result code and message */
    private static class Refused extends Exception {
        final int result;

        Refused(int result, String msg) {
            super(msg);
            this.result = result;
        }
    }

    byte[] answer() {
        try {
            return answerOrRefuse();
        } catch (Refused r) {
            return fail(r.result, r.getMessage());
        }
    }

    private byte[] answerOrRefuse() throws Refused {
        switch (action) {
            case 1007: return chapters();
            case 1001: return reply(OK, "", new Out().i(needUser().coins).i(user.gift));
            case 20005: return bought();
            case 20002: return buyOne();
            case 20004: return buyCheck();
            case 20003: return buyMany();
            case 10111: return saleChoices();
            case 40002: return chaptersRead();
            case 40026: return "1".equals(param("showjson")) ? recommend() : reply(OK, "", null);
            default:
                // reading reports (40002, 70016, ...) and the rest: a success with no body
                return reply(OK, "", null);
        }
    }

    private Map<String, Object> book() {
        String id = param("BookId");
        return id.isEmpty() ? null : ebook(id);
    }

    private User needUser() throws Refused {
        if (user == null) {
            throw new Refused(NOT_LOGGED_IN, "请先登录");
        }
        return user;
    }

    /** the book the request names and, when login is set, a signed-in user; refused without them */
    private Map<String, Object> needBook(boolean login) throws Refused {
        Map<String, Object> b = book();
        if (b == null) {
            throw new Refused(FAILED, "书籍不存在");
        }
        if (login) {
            needUser();
        }
        return b;
    }

    static long chapterId(Map<String, Object> b, int index) {
        return Long.parseLong(str(b, "id")) * 1000 + index + 1;
    }

    static boolean paid(Map<String, Object> b, int index) {
        return index >= num(b, "free") && num(b, "price") > 0;
    }

    private boolean owns(Map<String, Object> b, int index) {
        return !paid(b, index) || (user != null && user.bought.contains(str(b, "id") + ":" + index));
    }

    /** the address of a chapter's zip; a paid chapter's carries the session of a user who bought it */
    private String fileUrl(Map<String, Object> b, int index) {
        return base + (paid(b, index) ? "/reader/paid/" + sid + "/" : "/reader/chapter/") + str(b, "id") + "/" + index + ".zip";
    }

    private int indexOf(Map<String, Object> b, String chapterId) {
        try {
            long id = Long.parseLong(chapterId);
            int index = (int) (id - Long.parseLong(str(b, "id")) * 1000 - 1);
            return index >= 0 && index < chapterCount(b) ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 1007: a page of the chapter list */
    private byte[] chapters() throws Refused {
        Map<String, Object> b = needBook(false);
        List<Map<String, Object>> all = maps(b.get("chapters"));
        int ps = Math.max(1, intOr(param("ps"), 100));
        int pages = Math.max(1, (all.size() + ps - 1) / ps);
        int pi = Math.max(1, Math.min(pages, intOr(param("pi"), 1)));
        List<Out> records = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (int i = (pi - 1) * ps; i < Math.min(all.size(), pi * ps); i++) {
            long id = chapterId(b, i);
            String price = String.valueOf(paid(b, i) ? num(b, "price") : 0);
            records.add(new Out().s(String.valueOf(id)).s(str(all.get(i), "name")).s(paid(b, i) ? "1" : "0")
                    .s(str(b, "id") + "/" + i + ".zip").s(price).s(String.valueOf(id)).s(price).s(price).s("").i(0));
            names.append(str(all.get(i), "name")).append('\n');
        }
        String chapterBase = enc(base + "/reader/chapter/");
        Out body = new Out().s(Integer.toHexString(names.toString().hashCode())).i(0)
                .i(all.size()).i(ps).i(pi).i(pages)
                .s(num(b, "price") > 0 ? "1" : "0").i("完结".equals(str(b, "status")) ? 1 : 0).s("1").s("0").i(0)
                .s("本章需要{0}书币").s(str(b, "name")).s(chapterBase).s(chapterBase).s("").i(0).s("").i(0)
                .list(records);
        return reply(OK, "", body);
    }

    /** 20005: the ids of the book's chapters the user bought */
    private byte[] bought() throws Refused {
        Map<String, Object> b = needBook(false);
        Out body = new Out();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < chapterCount(b); i++) {
            if (paid(b, i) && owns(b, i)) ids.add(chapterId(b, i));
        }
        body.i(ids.size());
        for (long id : ids) body.l(id);
        return reply(OK, "", body);
    }

    private void buy(Map<String, Object> b, int index) {
        user.bought.add(str(b, "id") + ":" + index);
        user.payRecords.add(0, Api.obj("BookId", Long.parseLong(str(b, "id")), "BookName", str(b, "name"),
                "ChapterName", str(maps(b.get("chapters")).get(index), "name"), "PayType", 1,
                "Coin", String.valueOf(num(b, "price")), "PayTime", now(), "Index", (long) index + 1, "Url", ""));
    }

    /** 20002: one chapter, bought with the user's coins when it is not free or owned */
    private byte[] buyOne() throws Refused {
        Map<String, Object> b = needBook(true);
        int index = indexOf(b, param("ChapterId"));
        if (index < 0) {
            return fail(FAILED, "章节不存在");
        }
        int need = 0;
        if (!owns(b, index)) {
            need = (int) num(b, "price");
            if (!user.charge(need)) {
                return reply(NO_COINS, "余额不足，请充值", new Out().i(1).s("").s("").i(user.coins).i(user.gift).i(need).s("").s(""));
            }
            buy(b, index);
        }
        return reply(OK, "", new Out().i(0).s(fileUrl(b, index)).s("").i(user.coins).i(user.gift).i(need).s("").s(""));
    }

    /** the chapters a purchase from ChapterId covers: typevalue of them, -1 (or none given) for all the rest */
    private List<Integer> wanted(Map<String, Object> b) {
        List<Integer> out = new ArrayList<>();
        int from = Math.max(0, indexOf(b, param("ChapterId")));
        int count = intOr(param("typevalue"), -1);
        for (int i = from; i < chapterCount(b) && (count < 0 || out.size() < count); i++) {
            if (!owns(b, i)) out.add(i);
        }
        return out;
    }

    /** 20004: what buying the chapters costs */
    private byte[] buyCheck() throws Refused {
        Map<String, Object> b = needBook(true);
        List<Integer> wanted = wanted(b);
        int need = (int) (wanted.size() * num(b, "price"));
        String href = base + "/api.aspx?actionid=20003&BookId=" + str(b, "id") + "&ChapterId=" + param("ChapterId")
                + "&typevalue=" + intOr(param("typevalue"), -1) + "&Sid=" + sid;
        Out item = new Out().s("购买" + wanted.size() + "章，需要" + need + "书币").s(href).i(1);
        List<Out> items = new ArrayList<>();
        items.add(item);
        int result = user.coins + user.gift >= need ? OK : NO_COINS;
        return reply(result, result == OK ? "" : "余额不足，请充值",
                new Out().list(items).i(user.coins).i(user.gift).i(need).s("").s(""));
    }

    /** 20003: buys the chapters and gives their files */
    private byte[] buyMany() throws Refused {
        Map<String, Object> b = needBook(true);
        List<Integer> wanted = wanted(b);
        if (!user.charge((int) (wanted.size() * num(b, "price")))) {
            return fail(NO_COINS, "余额不足，请充值");
        }
        List<Out> items = new ArrayList<>();
        for (int i : wanted) {
            buy(b, i);
            items.add(new Out().s(String.valueOf(chapterId(b, i))).s(fileUrl(b, i)));
        }
        return reply(OK, "已购买" + wanted.size() + "章", new Out().i(wanted.size()).list(items));
    }

    /** 10111: the user's coins and the ways to buy the rest of the book */
    private byte[] saleChoices() throws Refused {
        Map<String, Object> b = needBook(false);
        List<Out> choices = new ArrayList<>();
        for (int n : new int[]{10, -1}) {
            choices.add(new Out().s(n < 0 ? "后续全部章节" : "后续" + n + "章").s(String.valueOf(n))
                    .s(base + "/api.aspx?actionid=20004&typevalue=" + n).s(""));
        }
        return reply(OK, "", new Out().i(0).i(user == null ? 0 : user.coins).list(choices));
    }

    /** 40002: the chapters read (ChapterIds, indexes) go into the user's history */
    private byte[] chaptersRead() {
        Map<String, Object> b = book();
        int last = -1;
        for (String s : param("ChapterIds").split(",")) {
            last = Math.max(last, intOr(s.trim(), -1));
        }
        if (b != null && user != null && last >= 0 && last < chapterCount(b)) {
            user.history.remove(str(b, "id"));
            user.history.put(str(b, "id"), new String[]{String.valueOf(last), now()});
        }
        return reply(OK, "", null);
    }

    /** 40026 (showjson=1): the end-of-book page, the other e-books with their read links, as JSON */
    private byte[] recommend() {
        List<Object> books = new ArrayList<>();
        for (Map<String, Object> b : maps("ebooks")) {
            if (str(b, "id").equals(param("BookID"))) continue;
            books.add(Api.obj("BookId", Integer.parseInt(str(b, "id")), "BookName", str(b, "name"), "AuthorName", str(b, "author"),
                    "ImgUrl", base + "/img/cover" + str(b, "id") + ".png", "Introduce", str(b, "intro"),
                    "ReadOnlineHref", "ndaction:readonline(" + base + "/reader/book?from=app&bookid=" + str(b, "id")
                            + "&bookname=" + enc(str(b, "name")) + "&siteid=1,0)"));
        }
        List<Object> pages = new ArrayList<>();
        pages.add(Api.obj("Books", books, "Ads", new ArrayList<Object>()));
        return Json.write(Api.envelope(action, OK, "", sid, pages)).getBytes(StandardCharsets.UTF_8);
    }

    private static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** /reader/chapter/{book}/{index}.zip (free) and /reader/paid/{sid}/{book}/{index}.zip; null when not to be had */
    static byte[] chapterFile(String path) throws IOException {
        String[] parts = path.split("/");
        boolean paidPath = path.startsWith("/reader/paid/");
        int off = paidPath ? 4 : 3;
        if (parts.length < off + 2) {
            return null;
        }
        Map<String, Object> b = ebook(parts[off]);
        int index = intOr(parts[off + 1].replace(".zip", ""), -1);
        if (b == null || index < 0 || index >= chapterCount(b)) {
            return null;
        }
        if (paid(b, index)) {
            User u = paidPath ? session(parts[3]) : null;
            if (u == null || !u.bought.contains(str(b, "id") + ":" + index)) {
                return null;
            }
        }
        Map<String, Object> c = maps(b.get("chapters")).get(index);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(index + ".txt"));
        zip.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        // the text alone: the reader shows the chapter's name as its heading
        zip.write((str(c, "text") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
