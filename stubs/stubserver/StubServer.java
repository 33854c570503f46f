/*
 * Stub server standing in for the app's backends (ads.example, api.example, api.example:8000,
 * app.example:8000, tasks-one.example:8000, tasks-two.example:8000 and the SDK's
 * api.sample.example), for the tests and the start command. It runs on the JDK's HTTP server at
 * 127.0.0.1 on a free port; start() points the JVM's http.proxyHost/http.proxyPort at it, so the
 * app's URLs stay unchanged and requests arrive in absolute form, routed by host, port and path.
 * All state is in memory, computed from seed.json (beside this class) and the requests; reset()
 * restores the seed. Verification codes it issues are printed on stdout as the SMS would be.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static java.nio.charset.StandardCharsets.UTF_8;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    /** Labels of the block-rule indices, as the edit screen matches them. */
    private static final String[] SHOW = {"无下载", "有下载", "已下架"}, OS = {"全部", "安卓", "苹果"}, SO = {"全部", "百度"};
    private static final Random RND = new Random();
    private static HttpServer server;
    private static JsonObject seed, website;
    private static final Map<String, String> users = new LinkedHashMap<>(), codes = new HashMap<>();
    private static final Map<String, Integer> hits = new HashMap<>();
    private static final Map<Integer, JsonObject> tasks = new LinkedHashMap<>(), rules = new LinkedHashMap<>(), items = new HashMap<>();
    private static final Map<String, List<JsonObject>> siteTasks = new HashMap<>();
    private static final Map<String, JsonObject> sdkUsers = new HashMap<>(), orders = new LinkedHashMap<>();
    private static String lastCode;
    private static int seq;

    static { reset(); }

    /** Starts the server once per JVM, points http.proxyHost/http.proxyPort at it, returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                s.createContext("/", StubServer::serve);
                // Started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive.
                Thread t = new Thread(s::start, "stub-server-start");
                t.setDaemon(true);
                t.start();
                t.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** The last verification code issued, for a tel or for "admin". */
    public static synchronized String lastCode() { return lastCode; }

    /** How many /api/hits calls came with this id and url. */
    public static synchronized int hits(int id, String url) { return hits.getOrDefault(id + "\n" + url, 0); }

    /** The live website document served by /api/website; reset() restores it. */
    public static JsonObject website() { return website; }

    /** Orders created by api/pay/createorder and api/wepay/createorder (copies). */
    public static synchronized List<JsonObject> orders() { return copy(orders.values()); }

    /** The sjly tasks {id, keys, count, num} (copies). */
    public static synchronized List<JsonObject> tasks() { return copy(tasks.values()); }

    /** The block rules as stored, with indices {id, isor, show, os, so, city, page, shour, ehour, keys} (copies). */
    public static synchronized List<JsonObject> rules() { return copy(rules.values()); }

    /** Restores every state to the seed. */
    public static synchronized void reset() {
        if (seed == null) {
            InputStream in = StubServer.class.getResourceAsStream("seed.json");
            if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the classpath");
            seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (Map<?, ?> m : Arrays.asList(users, codes, hits, tasks, rules, items, siteTasks, sdkUsers, orders)) m.clear();
        for (JsonElement u : seed.getAsJsonArray("users"))
            users.put(u.getAsJsonObject().get("tel").getAsString(), u.getAsJsonObject().get("pass").getAsString());
        for (JsonElement e : seed.getAsJsonArray("tasks")) tasks.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("rules")) rules.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().deepCopy());
        lastCode = null;
        seq = seed.get("firstId").getAsInt();
        website = seed.getAsJsonObject("website").deepCopy();
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            int port = uri.getPort();
            if (host == null) { // origin-form request: take the Host header
                String h = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                int i = h.lastIndexOf(':');
                host = i < 0 ? h : h.substring(0, i);
                port = i < 0 ? -1 : Integer.parseInt(h.substring(i + 1));
            }
            String key = host.toLowerCase(Locale.ROOT) + (port > 0 && port != 80 ? ":" + port : "") + uri.getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
            Map<String, String> p = new HashMap<>();
            parse(uri.getRawQuery(), p);
            parse(new String(body.toByteArray(), UTF_8), p); // application/x-www-form-urlencoded
            Object a = route(key, uri, p, ex);
            byte[] out = a instanceof byte[] ? (byte[]) a : String.valueOf(a == null ? "no stub for " + key : a).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", a instanceof JsonElement ? "application/json;charset=utf-8"
                    : a instanceof byte[] ? "image/png" : a instanceof String ? "text/html;charset=utf-8" : "text/plain;charset=utf-8");
            ex.sendResponseHeaders(a == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Object route(String key, URI uri, Map<String, String> p, HttpExchange ex) throws IOException {
        switch (key) {
            case "ads.example/api/website":
            case "api.example/api/website":
                return website;
            case "ads.example/api/hits":
            case "api.example/api/hits": {
                String q = uri.getRawQuery(); // the url is sent unencoded and last: take the rest of the query
                int i = q == null ? -1 : q.indexOf("url=");
                if (i >= 0 && !q.startsWith("id=")) i = -1;
                String k = arg(p, "id") + "\n" + (i < 0 ? str(p.get("url")) : dec(q.substring(i + 4)));
                hits.merge(k, 1, Integer::sum);
                return j("code", 200);
            }
            case "app.example:8000/login/code": {
                String tel = arg(p, "tel");
                if (!tel.matches("1\\d{10}")) return reply(400, "手机号格式错误");
                if (!users.containsKey(tel)) return reply(404, "该手机号未注册");
                issue(tel);
                return j("code", 200, "msg", "验证码已发送");
            }
            case "app.example:8000/login/index": {
                String tel = arg(p, "tel"), pass = users.get(tel);
                if (pass == null) return reply(404, "账号不存在");
                if (!codeOk(tel, p.get("code"))) return reply(401, "验证码错误");
                if (!pass.equals(p.get("pass"))) return reply(403, "密码错误");
                codes.remove(tel);
                return j("code", 200, "msg", "登录成功");
            }
            case "app.example:8000/sjly/addcode":
            case "api.example:8000/sjly/addcode":
            case "tasks-one.example:8000/index/addcode":
                issue("admin");
                return j("code", 200, "msg", "验证码已发送");
            case "api.example:8000/sjly/setunhz": {
                JsonObject types = seed.getAsJsonObject("datatypes");
                String type = arg(p, "type");
                if (!codeOk("admin", p.get("code"))) return reply(401, "验证码错误");
                if (!types.has(type)) return reply(400, "未知的数据类型");
                codes.remove("admin");
                return j("code", 200, "msg", "已清空" + types.get(type).getAsString() + "数据");
            }
            case "app.example:8000/sjly/getkeys": {
                List<String> keys = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("keywords")) keys.add(e.getAsString());
                return j("code", 200, "keys", String.join(",", keys));
            }
            case "app.example:8000/sjly/addtask": {
                JsonObject err = adminCheck(p);
                if (err != null) return err;
                codes.remove("admin");
                int n = seed.get("steps").getAsInt();
                tasks.put(++seq, j("id", seq, "keys", p.get("keys").trim(), "count", n, "num", n));
                return j("code", 200, "msg", "任务添加成功");
            }
            case "tasks-two.example:8000/sjly/gettask":
                return j("code", 200, "items", array(tasks.values()));
            case "tasks-two.example:8000/sjly/settask": {
                JsonObject t = tasks.get(toInt(p.get("id")));
                if (t == null) return reply(404, "任务不存在");
                int num = Math.max(0, t.get("num").getAsInt() - 1);
                t.addProperty("num", num);
                return num > 0 ? j("code", 100, "count", t.get("count"), "num", num) : j("code", 200, "msg", "任务执行完毕");
            }
            case "tasks-one.example:8000/index/addtask":
                return addSiteTask(p);
            case "tasks-two.example:8000/index/settask": {
                List<JsonObject> list = siteTasks.get(arg(p, "id"));
                if (list == null) return j("code", 404, "msg", "任务不存在", "item", new JsonArray());
                return j("code", 200, "msg", "获取成功", "item", array(list));
            }
            case "tasks-one.example:8000/index/itemtask": {
                JsonObject it = items.get(toInt(p.get("id")));
                if (it == null) return reply(404, "站点任务不存在");
                int num = Math.max(0, it.get("num").getAsInt() - 1);
                it.addProperty("num", num);
                if (num > 0) {
                    it.addProperty("desc", "剩余 " + num + " 条");
                    return j("code", 200, "item", it.deepCopy());
                }
                it.addProperty("over", 1);
                it.addProperty("desc", "已完成");
                return j("code", 515, "msg", "该站点已完成", "item", it.deepCopy());
            }
            case "app.example:8000/sjly/getpblist": {
                JsonArray a = new JsonArray();
                for (JsonObject r : rules.values()) {
                    String city = r.get("city").getAsString();
                    a.add(j("id", r.get("id"), "isor", r.get("isor"), "show", SHOW[r.get("show").getAsInt()],
                            "os", OS[r.get("os").getAsInt()], "so", SO[r.get("so").getAsInt()],
                            "city", city.isEmpty() ? "全部" : city, "page", r.get("page"),
                            "shour", r.get("shour"), "ehour", r.get("ehour"), "keys", r.get("keys")));
                }
                return j("code", 200, "items", a);
            }
            case "app.example:8000/sjly/savepblist":
                return saveRule(p);
            case "app.example:8000/sjly/delpblist":
                return rules.remove(toInt(p.get("id"))) != null ? reply(200, "删除成功") : reply(404, "规则不存在");
            case "api.sample.example/api/user/addreg": {
                String uid = arg(p, "uid");
                if (uid.isEmpty()) return status(400, "uid不能为空");
                if (sdkUsers.containsKey(uid)) return status(400, "用户已注册");
                sdkUsers.put(uid, j("uid", uid, "username", arg(p, "username"), "regtype", arg(p, "regtype"),
                        "appid", arg(p, "appid"), "online", false));
                return status(200, "注册成功");
            }
            case "api.sample.example/api/user/operate": {
                JsonObject u = sdkUsers.get(arg(p, "uid"));
                String type = arg(p, "type");
                if (u == null) return status(400, "用户未注册");
                if (!type.equals("1") && !type.equals("2")) return status(400, "未知的操作类型");
                u.addProperty("online", type.equals("1"));
                return status(200, type.equals("1") ? "登录成功" : "退出成功");
            }
            case "api.sample.example/api/pay/createorder": {
                JsonObject o = order("A", p.get("uid"), p.get("subject"), p.get("body"), p.get("amount"));
                if (o == null) return status(400, "金额错误");
                String info = "out_trade_no=" + enc(o, "order") + "&subject=" + enc(o, "subject") + "&body=" + enc(o, "body")
                        + "&total_amount=" + enc(o, "amount") + "&uid=" + enc(o, "uid");
                return j("status", 200, "msg", "下单成功", "data", j("info", info));
            }
            case "api.sample.example/api/wepay/createorder": {
                JsonObject o = order("W", header(ex, "UID"), header(ex, "SUBJECT"), header(ex, "BODY"), header(ex, "AMOUNT"));
                String no = o == null ? "" : o.get("order").getAsString();
                String state = o == null ? "\"1\",\"金额错误\",\"\"" : "\"0\",\"未支付\",\"" + no + "\"";
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body><p>"
                        + (o == null ? "下单失败：金额错误" : "订单 " + no + " 未支付") + "</p><script>if (window.Android) {Android.WePayState("
                        + state + ");}</script></body></html>";
            }
            case "api.sample.example/api/wepay/trackorder": {
                JsonObject o = orders.get(arg(p, "order"));
                return o == null ? status(404, "订单不存在") : j("status", 0, "msg", "未支付", "order", o.get("order"));
            }
            default:
                if (key.matches("(ads|api)\\.example/img/[\\w.-]+\\.png")) return png(key.substring(key.lastIndexOf('/') + 1));
                return null;
        }
    }

    /** index/addtask: one item per chosen site, each counting down from the seed's steps. */
    private static JsonObject addSiteTask(Map<String, String> p) {
        JsonObject err = adminCheck(p);
        if (err != null) return err;
        JsonObject sites = seed.getAsJsonObject("sites");
        List<String> ids = new ArrayList<>();
        for (String s : arg(p, "site").split(",")) {
            s = s.trim();
            if (s.isEmpty() || ids.contains(s)) continue;
            if (!sites.has(s)) return reply(404, "站点不存在");
            ids.add(s);
        }
        if (ids.isEmpty()) return reply(400, "请选择站点");
        codes.remove("admin");
        String taskId = String.valueOf(++seq);
        int n = seed.get("steps").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (String s : ids) {
            JsonObject it = j("id", ++seq, "sitename", sites.get(s).getAsString(), "desc", "剩余 " + n + " 条",
                    "over", 0, "num", n, "count", n, "init", n);
            items.put(seq, it);
            list.add(it);
        }
        siteTasks.put(taskId, list);
        return j("code", 200, "id", taskId, "msg", "任务已创建");
    }

    /** sjly/savepblist: stores the indices as sent; edit keeps the id. */
    private static JsonObject saveRule(Map<String, String> p) {
        String action = arg(p, "action");
        boolean add = action.equals("add");
        if (!add && !action.equals("edit")) return reply(400, "未知操作");
        JsonObject old = add ? null : rules.get(toInt(p.get("id")));
        if (!add && old == null) return reply(404, "规则不存在");
        String keys = arg(p, "keys"), page = arg(p, "page");
        if (keys.isEmpty()) return reply(400, "请添加屏蔽关键词");
        if (page.isEmpty()) return reply(400, "请选择屏蔽页面");
        int show = index(p.get("show"), 3), os = index(p.get("os"), 3), so = index(p.get("so"), 2), isor = index(p.get("isor"), 2);
        int sh = arg(p, "shour").isEmpty() ? 0 : index(p.get("shour"), 25);
        int eh = arg(p, "ehour").isEmpty() ? 0 : index(p.get("ehour"), 25);
        if (show < 0 || os < 0 || so < 0 || isor < 0 || sh < 0 || eh < 0) return reply(400, "参数错误");
        int id = add ? ++seq : old.get("id").getAsInt();
        rules.put(id, j("id", id, "isor", isor, "show", show, "os", os, "so", so, "city", arg(p, "city"),
                "page", page, "shour", sh, "ehour", eh, "keys", keys));
        return reply(200, add ? "添加成功" : "修改成功");
    }

    /** Admin actions: the last admin code, a user's password and keywords; null when all are right. */
    private static JsonObject adminCheck(Map<String, String> p) {
        if (!codeOk("admin", p.get("code"))) return reply(401, "验证码错误");
        if (!users.containsValue(p.get("pass"))) return reply(403, "密码错误");
        if (arg(p, "keys").isEmpty()) return reply(400, "请输入关键词");
        return null;
    }

    private static void issue(String who) {
        String c;
        do c = String.valueOf(1000 + RND.nextInt(9000)); while (c.equals(lastCode));
        codes.put(who, c);
        lastCode = c;
        System.out.println("[stub sms] code for " + who + ": " + c);
    }

    private static boolean codeOk(String who, String code) {
        return code != null && code.trim().equals(codes.get(who));
    }

    private static JsonObject order(String prefix, String uid, String subject, String body, String amount) {
        String a = str(amount).trim();
        if (!a.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(a) <= 0) return null;
        String no = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
        JsonObject o = j("order", no, "channel", prefix.equals("A") ? "alipay" : "wepay", "uid", str(uid), "subject", str(subject),
                "body", str(body), "amount", a, "paid", false);
        orders.put(no, o);
        return o;
    }

    /** A small solid PNG whose colour comes from the name. */
    private static byte[] png(String name) throws IOException {
        int w = 96, h = 48, rgb = (name.hashCode() * 0x9E3779B1) >>> 8;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int i = 0; i < raw.length; i++) { // each row: filter byte 0, then r, g, b per pixel
            int c = i % (1 + 3 * w);
            raw[i] = c == 0 ? 0 : (byte) (rgb >> (8 * (2 - (c - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static JsonObject j(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    private static JsonObject reply(int code, String msg) { return j("code", code, "msg", msg); }

    private static JsonObject status(int status, String msg) { return j("status", status, "msg", msg); }

    private static JsonArray array(Collection<JsonObject> c) {
        JsonArray a = new JsonArray();
        copy(c).forEach(a::add);
        return a;
    }

    private static List<JsonObject> copy(Collection<JsonObject> c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : c) l.add(o.deepCopy());
        return l;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split("&")) {
            int i = part.indexOf('=');
            if (!part.isEmpty()) p.put(dec(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : dec(part.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IllegalArgumentException | UnsupportedEncodingException e) { return s; }
    }

    private static String enc(JsonObject o, String field) throws UnsupportedEncodingException {
        return URLEncoder.encode(o.get(field).getAsString(), "UTF-8");
    }

    /** A request header; the JDK server reads header bytes as ISO-8859-1, the app sends UTF-8. */
    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? null : new String(v.getBytes(StandardCharsets.ISO_8859_1), UTF_8);
    }

    /** The index in [0, n) the text names, or -1. */
    private static int index(String s, int n) {
        int i = toInt(s);
        return i >= 0 && i < n ? i : -1;
    }

    private static int toInt(String s) {
        try { return Integer.parseInt(str(s).trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static String str(String s) { return s == null ? "" : s; }

    /** A request parameter, trimmed, "" when absent. */
    private static String arg(Map<String, String> p, String name) { return str(p.get(name)).trim(); }
}
