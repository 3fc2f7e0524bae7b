/*
 * Stand-in for the app's backend server, which cannot be had here: it answers the JSON POST
 * endpoints the app calls through ApiConfig (login, user detail, quotas, the recover tab switch,
 * download list, engineers and bookings) from the users, switches, engineers and download entries
 * in a data file. The state is loaded once at start and kept in memory; changes (quotas spent,
 * entries deleted, channels and bookings recorded) are not written back to the file.
 */
package stubhost;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppServer {
    private static final String[] QUOTAS = {"upfile_num", "upimg_num", "upvideo_num"};

    private final HttpServer server;
    private final JsonObject state;
    private final JsonArray channels = new JsonArray();
    private final JsonArray bookings = new JsonArray();

    private AppServer(HttpServer server, JsonObject state) {
        this.server = server;
        this.state = state;
    }

    public static AppServer start(int port, Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        JsonObject state = JsonParser.parseString(text).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AppServer app = new AppServer(http, state);
        http.createContext("/", app::handle);
        http.start();
        return app;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String env = System.getenv("STUB_PORT");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : env != null ? Integer.parseInt(env) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/host/data.json");
        AppServer app = start(port, data);
        System.out.println("AppServer listening on http://127.0.0.1:" + app.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        JsonObject reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "{}");
            return;
        }
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            reply = answer(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
        if (reply == null) {
            send(ex, 404, "{\"status\":0,\"msg\":\"not found\"}");
        } else {
            send(ex, 200, new Gson().toJson(reply));
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject body) {
        switch (path) {
            case "api/login": return login(body);
            case "api/recover": return recover(body);
            case "api/engineer/list": return engineerList();
            case "api/user/detail": case "api/upNum": case "api/upRemainNum": case "api/channel":
            case "api/download/list": case "api/download/del": case "api/engineer/index":
                JsonObject user = userByToken(str(body, "token"));
                return user == null ? refused("请先登录") : withUser(path, user, body);
            default: return null;
        }
    }

    private JsonObject withUser(String path, JsonObject user, JsonObject body) {
        switch (path) {
            case "api/user/detail": return userDetail(user);
            case "api/upNum": return upNum(user, body);
            case "api/upRemainNum": return upRemainNum(user);
            case "api/channel": return channel(user, body);
            case "api/download/list": return downloadList(user);
            case "api/download/del": return downloadDel(user, body);
            default: return booking(user, body);
        }
    }

    private JsonObject login(JsonObject body) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("mobile").getAsString().equals(str(body, "mobile"))
                    && u.get("password").getAsString().equals(str(body, "password"))) {
                JsonObject data = new JsonObject();
                for (String k : new String[]{"id", "mobile", "nickname", "avatar", "token"}) data.add(k, u.get(k));
                JsonObject r = done("登录成功");
                r.add("data", data);
                return r;
            }
        }
        return refused("账号或密码错误");
    }

    private JsonObject recover(JsonObject body) {
        JsonElement sw = state.getAsJsonObject("recover").get(str(body, "app_id"));
        if (sw == null || !sw.getAsJsonObject().get("switch").getAsBoolean()) return refused("未开启");
        JsonObject r = done("ok");
        r.add("recovername", sw.getAsJsonObject().get("recovername"));
        r.add("url", sw.getAsJsonObject().get("url"));
        return r;
    }

    private JsonObject userDetail(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String k : new String[]{"avatar", "nickname", "mobile", "upfile_num", "upimg_num", "upvideo_num",
                "member", "member_num", "remain_num"}) data.add(k, user.get(k));
        JsonObject r = done("ok");
        r.add("data", data);
        return r;
    }

    private JsonObject upNum(JsonObject user, JsonObject body) {
        for (String k : QUOTAS) {
            if (str(body, k) == null) continue;
            int count = body.get(k).getAsInt();
            boolean member = user.get("member").getAsBoolean();
            int left = user.get(k).getAsInt();
            if (!member && left < count) return refused("次数不足");
            if (!member) user.addProperty(k, left - count);
            return done("ok");
        }
        return refused("缺少参数");
    }

    private JsonObject upRemainNum(JsonObject user) {
        int remain = user.get("remain_num").getAsInt();
        JsonObject r = remain > 0 ? done("ok") : refused("次数不足");
        if (remain > 0) user.addProperty("remain_num", remain - 1);
        r.addProperty("remain_num", Math.max(remain - 1, 0));
        return r;
    }

    private JsonObject channel(JsonObject user, JsonObject body) {
        JsonObject c = new JsonObject();
        c.add("user", user.get("id"));
        c.addProperty("app_id", str(body, "app_id"));
        c.addProperty("channel", str(body, "channel"));
        channels.add(c);
        return done("ok");
    }

    private JsonObject downloadList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("downloads")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.get("user").equals(user.get("id"))) continue;
            JsonObject item = new JsonObject();
            for (String k : new String[]{"id", "title", "url"}) item.add(k, d.get(k));
            list.add(item);
        }
        JsonObject r = done("ok");
        r.add("data", list);
        return r;
    }

    private JsonObject downloadDel(JsonObject user, JsonObject body) {
        JsonArray downloads = state.getAsJsonArray("downloads");
        for (int i = 0; i < downloads.size(); i++) {
            JsonObject d = downloads.get(i).getAsJsonObject();
            if (d.get("id").getAsString().equals(str(body, "id")) && d.get("user").equals(user.get("id"))) {
                downloads.remove(i);
                return done("删除成功");
            }
        }
        return refused("记录不存在");
    }

    private JsonObject engineerList() {
        JsonObject sw = new JsonObject();
        sw.add("engineer", state.getAsJsonArray("engineers").deepCopy());
        JsonObject data = new JsonObject();
        data.add("switch", sw);
        JsonObject r = done("ok");
        r.add("data", data);
        return r;
    }

    private JsonObject booking(JsonObject user, JsonObject body) {
        JsonObject b = new JsonObject();
        b.add("user", user.get("id"));
        for (String k : new String[]{"mobile", "qq", "content"}) b.addProperty(k, str(body, k));
        bookings.add(b);
        return done("提交成功");
    }

    private JsonObject userByToken(String token) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject done(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject refused(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("msg", msg);
        return r;
    }
}
