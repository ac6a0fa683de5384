/*
 * A stand-in for the app's own backend, which can't be had. It is written from the app's requests
 * (network/ApiRequest, one URL taking HTTP POSTs whose JSON body, or multipart text part "json",
 * names the action in "requestId") and from the reply fields the app reads. It answers only the
 * requests the app sends, and holds its data in memory while it runs.
 * The SMS gateway and the mail server are stood in for by the log: the code it would text and the
 * link it would mail are written there.
 * Start: java ledgerserver.LedgerServer [port] (README).
 */
package ledgerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LedgerServer {

    /** What the server would text and mail, and what it was told, one line each. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** The welcome page (8002) and the hello image (2120): nothing until something is put here. */
    public JSONObject welcomePage, helloImage;
    /** The message list (1026). */
    public final JSONArray messages = new JSONArray();

    // upload steps: request id, table, then pairs of request key and reply key; a key starting
    // with "del" deletes
    private static final Object[][] UPLOADS = {
            {1116, "books", "newbooks", "newbooks", "delbooks", "delbooks"},
            {1125, "books", "newbooks", "newbooks", "delbooks", "delbooks"},
            {1111, "categories", "newc", "newCatBack", "delc", "delCatBack"},
            {1123, "categories", "newc", "newCatBack", "delc", "delCatBack"},
            {1113, "records", "newitems", "newitems", "delitems", "delitems"},
            {1124, "records", "newitems", "newitems", "delitems", "delitems"},
            {2031, "bookCategories", "saveList", "saveResultList", "deleteList", "deleteResultList"},
            {2021, "labels", "saveList", "saveResultList", "deleteList", "deleteResultList"},
            {2020, "labels", "saveList", "saveResultList", "deleteList", "deleteResultList"},
            {4003, "accounts", "saveList", "saveResultList", "updateList", "updateResultList", "deleteList", "deleteResultList"},
            {4009, "accountDetails", "saveList", "saveResultList", "updateList", "updateResultList", "deleteList", "deleteResultList"},
            {4016, "autoAccounts", "saveList", "saveResultList", "updateList", "updateResultList", "deleteList", "deleteResultList"},
            {4023, "budgets", "saveList", "saveResultList", "updateList", "updateResultList", "deleteList", "deleteResultList"},
    };
    // download steps: request id, table, the key of the app's {uuid, updateTime} list, the reply
    // keys for new rows, newer rows (null: sent with the new ones) and deleted rows
    private static final String[][] DOWNLOADS = {
            {"1139", "books", "bookUuids", "addBooks", null, "deleteBooks"},
            {"1141", "categories", "categoryUuids", "addCategorys", "updateCategorys", "deleteCategorys"},
            {"1137", "records", "accountUuids", "addGeneralCounts", "updateGeneralCounts", "deleteGeneralCounts"},
            {"4004", "accounts", "uuidList", "list", null, "deleteList"},
            {"4010", "accountDetails", "uuidList", "list", null, "deleteList"},
            {"2032", "bookCategories", "uuidList", "list", null, "deleteList"},
            {"2022", "labels", "uuidList", "list", null, "deleteList"},
            {"4017", "autoAccounts", "uuidList", "list", null, "deleteList"},
            {"4024", "budgets", "uuidList", "list", null, "deleteList"},
    };
    // requests answered whatever token they carry
    private static final List<Integer> OPEN = Arrays.asList(1000, 1001, 1002, 1003, 1007, 2120, 6000, 8002);
    private static final List<String> COMMON = Arrays.asList("requestId", "appType", "osType", "apiVersion",
            "systemVersion", "appVersion", "packageVersion", "mobileId", "token");

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> openIds = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    // owner ("u" + user id, or "m" + mobileId for the anonymous user) and table -> uuid -> row;
    // a deleted row stays as {uuid, updateTime, deleted}
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public LedgerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LedgerServer server = new LedgerServer(args.length > 0 ? Integer.parseInt(args[0]) : 10889);
        System.out.println("listening on " + server.url());
    }

    private void say(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] out;
            if ("GET".equals(exchange.getRequestMethod())) {
                out = get(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String[]> parts = new LinkedHashMap<>();
                JSONObject request = type != null && type.startsWith("multipart/")
                        ? multipart(body, type.substring(type.indexOf("boundary=") + 9), parts)
                        : new JSONObject(new String(body, StandardCharsets.UTF_8));
                out = answer(request, parts).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) {
                exchange.getResponseBody().write(out);
            }
        } catch (Exception e) {
            say("error: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // the part named "json" is the request; each file part gives {file name, bytes as ISO-8859-1}
    private static JSONObject multipart(byte[] body, String boundary, Map<String, String[]> files) throws JSONException {
        JSONObject request = new JSONObject();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4, part.length() - 2);
            String name = value(head, "name"), fileName = value(head, "filename");
            if (fileName != null) {
                files.put(name, new String[]{fileName, data});
            } else if ("json".equals(name)) {
                request = new JSONObject(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return request;
    }

    private static String value(String head, String key) {
        int start = head.indexOf(" " + key + "=\"");
        return start < 0 ? null : head.substring(start + key.length() + 3, head.indexOf('"', start + key.length() + 3));
    }

    private synchronized byte[] get(String path, String query) throws IOException, JSONException {
        if (path.startsWith("/files/")) {
            return files.get(path.substring(7));
        }
        if (path.equals("/verify") && query != null) {
            // the link of the verification mail
            String code = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
            for (Map.Entry<String, String> mail : mailCodes.entrySet()) {
                if (mail.getValue().equals(code)) {
                    for (JSONObject user : users.values()) {
                        if (user.optString("email").equals(mail.getKey())) {
                            user.put("emailVerified", true);
                        }
                    }
                    return "verified".getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private String saveFile(String[] file) {
        String name = (files.size() + 1) + "_" + file[0].replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, file[1].getBytes(StandardCharsets.ISO_8859_1));
        return url() + "/files/" + name;
    }

    private static JSONObject fail(JSONObject reply, String message) throws JSONException {
        return reply.put("result", 1).put("message", message);
    }

    /** The user with this phone number, as the server holds it. */
    public JSONObject byPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (!phone.isEmpty() && user.optString("phoneCode").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private JSONObject newUser(String phone, String pwd, String name, String photoURL) throws JSONException {
        JSONObject user = new JSONObject().put("id", 10000 + users.size() + 1).put("pwd", pwd).put("name", name)
                .put("photoURL", photoURL).put("phoneCode", phone).put("imgPwd", "").put("email", "")
                .put("autoCount", 1).put("wifi", 0).put("dataVersion", 2.0);
        users.put(user.getInt("id"), user);
        say("new user " + user.getInt("id") + " " + phone);
        return user;
    }

    // a login issues a new token; the user's earlier ones are no longer valid, unless the user is
    // below version 2, whose token only asks for the move (2200)
    private JSONObject logIn(JSONObject reply, JSONObject user, JSONObject request) throws JSONException {
        if (user.getDouble("dataVersion") >= 2.0) {
            tokens.values().removeAll(Collections.singleton(user.getInt("id")));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getInt("id"));
        user.put("token", token);
        if (request.has("pushToken")) {
            user.put("pushToken", request.getString("pushToken"));
        }
        reply.put("dataVersion", user.getDouble("dataVersion")).put("data", user);
        return user.getDouble("dataVersion") < 2.0 ? reply.put("token", token) : reply;
    }

    private Map<String, JSONObject> table(String owner, String name) {
        return tables.computeIfAbsent(owner + "/" + name, k -> new LinkedHashMap<String, JSONObject>());
    }

    synchronized JSONObject answer(JSONObject request, Map<String, String[]> parts) throws JSONException {
        int id = request.optInt("requestId");
        JSONObject reply = new JSONObject().put("result", 0);
        JSONObject user = null;
        if (request.has("token") && !OPEN.contains(id)) {
            Integer userId = tokens.get(request.getString("token"));
            if (userId == null) {
                return reply.put("result", 100).put("message", "登录已失效，请重新登录");
            }
            user = users.get(userId);
        }
        String owner = user != null ? "u" + user.getInt("id") : "m" + request.optString("mobileId");
        String phone = request.optString("phoneCode");
        for (Object[] step : UPLOADS) {
            if (step[0].equals(id)) {
                return upload(reply, request, user, table(owner, (String) step[1]), step);
            }
        }
        for (String[] step : DOWNLOADS) {
            if (step[0].equals(String.valueOf(id)) && user != null) {
                return reply.put("data", download(table(owner, step[1]), request.optJSONArray(step[2]), step));
            }
        }
        switch (id) {
            case 1000:
            case 1041:
                devices.put(request.optString("mobileId"), request);
                if (user != null && request.has("pushToken")) {
                    user.put("pushToken", request.getString("pushToken"));
                }
                return reply;
            case 1002: {
                String mobile = request.optString("mobile");
                int type = request.optInt("type");
                if ((type == 0 || type == 8) && byPhone(mobile) != null) {
                    return fail(reply, "该手机号已注册");
                }
                if (type == 1 && byPhone(mobile) == null) {
                    return fail(reply, "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                say("SMS to " + mobile + ": " + code);
                return reply.put("message", "验证码已发送");
            }
            case 1001: {
                if (!codeMatches(phone, request.optString("code"))) {
                    return fail(reply, "验证码错误");
                }
                if (byPhone(phone) != null) {
                    return fail(reply, "该手机号已注册");
                }
                String photo = parts.containsKey("file") ? saveFile(parts.get("file")) : "";
                smsCodes.remove(phone);
                return logIn(reply, newUser(phone, request.optString("pwd"), request.optString("name"), photo), request);
            }
            case 1003: {
                JSONObject found = byPhone(phone);
                if (found == null || !found.getString("pwd").equals(request.optString("pwd"))) {
                    return fail(reply, "手机号或密码错误");
                }
                return logIn(reply, found, request);
            }
            case 1007: {
                JSONObject found = byPhone(phone);
                if (found == null) {
                    return fail(reply, "该手机号未注册");
                }
                if (!codeMatches(phone, request.optString("code"))) {
                    return fail(reply, "验证码错误");
                }
                smsCodes.remove(phone);
                found.put("pwd", request.optString("newpwd"));
                return reply.put("message", "密码重置成功");
            }
            case 6000: {
                String openId = request.optInt("type") + ":" + request.optString("openId");
                int loginType = request.optInt("loginType");
                JSONObject found = openIds.containsKey(openId) ? users.get(openIds.get(openId)) : null;
                if (loginType == 0 && found == null) {
                    return reply.put("isExist", 1);
                }
                if (loginType == 1) {
                    found = newUser("", "", request.optString("nickname"), request.optString("photo"));
                } else if (loginType == 2) {
                    if (!codeMatches(phone, request.optString("validateCode"))) {
                        return fail(reply, "验证码错误");
                    }
                    found = byPhone(phone);
                    if (found == null) {
                        found = newUser(phone, request.optString("pwd"), request.optString("nickname"), request.optString("photo"));
                    } else if (!found.getString("pwd").equals(request.optString("pwd"))) {
                        return fail(reply, "密码错误");
                    }
                }
                openIds.put(openId, found.getInt("id"));
                return logIn(reply, found, request);
            }
            case 2120:
                if (helloImage == null) {
                    return fail(reply, "暂无图片");
                }
                for (String key : new String[]{"url", "link", "text"}) {
                    reply.put(key, helloImage.opt(key));
                }
                return reply;
            case 8002:
                reply.put("isShow", 0);
                if (welcomePage != null) {
                    for (String key : new String[]{"isShow", "image", "defaultImage", "click", "showTime", "uiShowTime"}) {
                        reply.putOpt(key, welcomePage.opt(key));
                    }
                }
                return reply;
            case 2200: {
                // moves an old-version user's records ("oldData") to version 2: 2 while it runs,
                // 0 once they are the user's records, 4 when there were none, 1 when they can't
                // be read; 3: there is nothing to move
                if (user == null || user.getDouble("dataVersion") >= 2.0) {
                    return reply.put("result", 3);
                }
                Object old = user.opt("oldData");
                if (old != null && !(old instanceof JSONArray)) {
                    return fail(reply, "旧数据无法读取");
                }
                if (old != null && !user.optBoolean("moving")) {
                    user.put("moving", true);
                    return reply.put("result", 2);
                }
                for (int i = 0; old != null && i < ((JSONArray) old).length(); i++) {
                    JSONObject row = ((JSONArray) old).getJSONObject(i).put("cusId", user.getInt("id"));
                    table(owner, "records").put(row.getString("uuid"), row);
                }
                user.put("dataVersion", 2.0).remove("oldData");
                user.remove("moving");
                return reply.put("result", old == null ? 4 : 0);
            }
            case 2260:
                JSONObject held = orders.computeIfAbsent(owner, k -> new JSONObject());
                for (String key : new String[]{"bookCategoryOrderList", "orders"}) {
                    held.putOpt(key, request.opt(key));
                }
                say("order from " + owner + ": " + held);
                return reply;
            case 1026:
                return reply.put("data", messages);
        }
        if (user == null) {
            return reply.put("result", 100).put("message", "请先登录");
        }
        switch (id) {
            case 1005:
                user.put("email", "").put("emailVerified", false);
                return reply.put("message", "邮箱已解除绑定");
            case 1006:
                if (!user.getString("pwd").equals(request.optString("oldpwd"))) {
                    return fail(reply, "原密码错误");
                }
                user.put("pwd", request.optString("newpwd"));
                return reply.put("message", "密码修改成功");
            case 1009:
                if (!parts.containsKey("photo")) {
                    return fail(reply, "没有收到头像");
                }
                user.put("photoURL", saveFile(parts.get("photo")));
                return reply.put("data", new JSONObject().put("photoURL", user.getString("photoURL")));
            case 1010:
                user.put("name", request.optString("name"));
                return reply;
            case 1013:
            case 1015: {
                JSONObject record = new JSONObject(request.toString());
                for (String key : COMMON) {
                    record.remove(key);
                }
                record.put("bookUuid", record.optString("accountBookUuid"));
                for (String[] file : parts.values()) {
                    record.put("photoURL", saveFile(file));
                }
                table(owner, "records").put(record.optString("uuid"), record);
                say("record " + record.optString("uuid") + " from " + owner + ": " + record.optString("cost"));
                return reply.put("data", new JSONObject().put("uuid", record.optString("uuid")));
            }
            case 1024:
                user.put("imgPwd", request.optString("imgpwd"));
                return reply;
            case 1027:
                tokens.remove(request.getString("token"));
                return reply.put("message", "已退出登录");
            case 1034:
                user.put("autoCount", request.optInt("autoCount"));
                return reply;
            case 1039:
                if (request.has("pushToken")) {
                    user.put("pushToken", request.getString("pushToken"));
                }
                return reply;
            case 1040: {
                String mobile = request.optString("mobile");
                if (!codeMatches(mobile, request.optString("code"))) {
                    return fail(reply, "验证码错误");
                }
                if (!user.getString("pwd").equals(request.optString("pwd"))) {
                    return fail(reply, "密码错误");
                }
                if (byPhone(mobile) != null) {
                    return fail(reply, "该手机号已注册");
                }
                smsCodes.remove(mobile);
                user.put("phoneCode", mobile);
                return reply;
            }
            case 6001:
                if (!codeMatches(phone, request.optString("validateCode"))) {
                    return fail(reply, "验证码错误");
                }
                if (byPhone(phone) != null) {
                    return fail(reply, "该手机号已注册");
                }
                smsCodes.remove(phone);
                user.put("phoneCode", phone).put("pwd", request.optString("pwd"));
                return reply.put("message", "绑定成功");
            case 7000: {
                String email = request.optString("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(reply, "邮箱格式不正确");
                }
                String code = UUID.randomUUID().toString();
                mailCodes.put(email, code);
                // a new address turns the monthly bill on, as the app's own copy does (autoSend 0)
                if (!email.equals(user.optString("email"))) {
                    user.put("email", email).put("emailVerified", false).put("autoCount", 0);
                }
                say("mail to " + email + ": " + url() + "/verify?code=" + code);
                return reply.put("message", "验证邮件已发送");
            }
            case 7002:
                return reply.put("result", user.optString("email").equals(request.optString("email"))
                        && user.optBoolean("emailVerified") ? 0 : 1);
            case 1042:
                say("feedback from " + request.optString("contact") + ": " + request.optString("content"));
                return reply;
            case 1992: {
                JSONObject data = new JSONObject();
                String[][] lists = {{"bookUuids", "books"}, {"accountsUuids", "records"}, {"categoryUuids", "categories"},
                        {"labelUuids", "labels"}, {"bookCategoryUuids", "bookCategories"}};
                for (String[] list : lists) {
                    JSONArray rows = new JSONArray();
                    for (JSONObject row : table(owner, list[1]).values()) {
                        if (!row.optBoolean("deleted")) {
                            rows.put(new JSONObject().put("uuid", row.optString("uuid")).put("updateTime", row.optLong("updateTime")));
                        }
                    }
                    data.put(list[0], rows);
                }
                return reply.put("data", data);
            }
            case 1997: {
                JSONArray back = new JSONArray();
                Map<String, JSONObject> records = table(owner, "records");
                for (Map.Entry<String, String[]> file : parts.entrySet()) {
                    if (records.containsKey(file.getKey())) {
                        records.get(file.getKey()).put("photoURL", saveFile(file.getValue()));
                        back.put(new JSONObject().put("uuid", file.getKey()).put("status", 1));
                    }
                }
                return reply.put("uploadFilesBack", back);
            }
            case 2261: {
                JSONObject held = orders.containsKey(owner) ? orders.get(owner) : new JSONObject();
                return reply.put("bookCategoryOrderList", held.has("bookCategoryOrderList") ? held.get("bookCategoryOrderList") : new JSONArray())
                        .put("orders", held.has("orders") ? held.get("orders") : new JSONArray());
            }
        }
        return fail(reply, "不支持的请求 " + id);
    }

    // a save stores or replaces the row by uuid unless the held one is newer; a delete keeps the
    // uuid and time, so that other installs learn of it
    private JSONObject upload(JSONObject reply, JSONObject request, JSONObject user, Map<String, JSONObject> rows,
                              Object[] step) throws JSONException {
        for (int k = 2; k < step.length; k += 2) {
            JSONArray list = request.optJSONArray((String) step[k]);
            JSONArray back = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject row = list.getJSONObject(i);
                String uuid = row.optString("uuid");
                JSONObject held = rows.get(uuid);
                if (((String) step[k]).startsWith("del")) {
                    rows.put(uuid, new JSONObject().put("uuid", uuid).put("updateTime", row.optLong("updateTime")).put("deleted", true));
                } else if (held == null || held.optLong("updateTime") <= row.optLong("updateTime")) {
                    row.put("cusId", user != null ? user.getInt("id") : 0);
                    if (row.has("isSystem")) {
                        row.put("issystem", row.get("isSystem"));
                    }
                    if (row.has("accountBookUuid")) {
                        row.put("bookUuid", row.get("accountBookUuid"));
                    }
                    if (held != null && held.has("photoURL")) {
                        row.put("photoURL", held.get("photoURL"));
                    }
                    rows.put(uuid, row);
                }
                back.put(new JSONObject().put("uuid", uuid).put("status", 0));
            }
            reply.put((String) step[k + 1], back);
        }
        return reply;
    }

    // rows the app lacks, rows newer than the app's, and the app's rows deleted here
    private static JSONObject download(Map<String, JSONObject> rows, JSONArray local, String[] step) throws JSONException {
        Map<String, Long> times = new HashMap<>();
        for (int i = 0; local != null && i < local.length(); i++) {
            times.put(local.getJSONObject(i).optString("uuid"), local.getJSONObject(i).optLong("updateTime"));
        }
        JSONArray added = new JSONArray(), updated = new JSONArray(), deleted = new JSONArray();
        for (JSONObject row : rows.values()) {
            Long time = times.get(row.optString("uuid"));
            if (row.optBoolean("deleted")) {
                if (time != null) {
                    deleted.put(row);
                }
            } else if (time == null) {
                added.put(row);
            } else if (time < row.optLong("updateTime")) {
                (step[4] == null ? added : updated).put(row);
            }
        }
        JSONObject data = new JSONObject().put(step[3], added).put(step[5], deleted);
        return step[4] == null ? data : data.put(step[4], updated);
    }
}
