// A stand-in for the app's backend server (the real one can't be had): the actions the app calls,
// done for real over the data file stubs/server/backend-data.json plus what callers send at run
// time. Written from the app's callers (model/*, every SPApi.post call site). BackendServer
// carries HTTP to it; state lives in memory until /_stub/reset or a restart.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Not thread-safe: BackendServer calls it while holding its lock. */
final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Parent table -> {child table, child's key to the parent, count field, field that holds the children}. */
    private static final Map<String, String[]> CHILDREN = Map.of(
            "movie@movie", new String[]{"movie@episode", "movie_id", "updated_episode", "episodes"},
            "vbook@book", new String[]{"vbook@chapter", "book_id", "chapter_count", "chapters"},
            "svideo@list", new String[]{"svideo@video", "list_id", "item_count", "videos"});
    /** Tables only reachable through their own actions, never through generic .one/.all/.list. */
    private static final Set<String> PRIVATE = Set.of("user@user", "payment@payment", "comment@comment", "push@push");

    /** One play of an episode or chapter by a user: the history that play-history-list reads. */
    private record Play(int uid, String table, int id, int childId, String childTitle, int index) {}

    final String base;
    private final Path file;
    private JsonObject data, tables;
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> oauthCodes = new HashMap<>();
    private final Set<Integer> shared = new HashSet<>();
    private final List<Play> history = new ArrayList<>();
    final List<JsonElement> logs = new ArrayList<>();

    Backend(String base, Path file) throws IOException {
        this.base = base;
        this.file = file;
        reset();
    }

    /** Reloads the data file and forgets everything callers did. */
    void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        tables = data.getAsJsonObject("tables");
        smsCodes.clear();
        oauthCodes.clear();
        shared.clear();
        history.clear();
        logs.clear();
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject reply(int rc, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", rc);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement e ? e : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject ok(Object data) {
        return reply(1, "", data);
    }

    static JsonObject fail(int rc, String msg) {
        return reply(rc, msg, JsonNull.INSTANCE);
    }

    private static JsonObject noRecord() {
        return fail(-1, "no record");
    }

    private static JsonObject needLogin() {
        return fail(0, "Please log in first");
    }

    String json(Object o) {
        return GSON.toJson(o instanceof JsonElement e ? e : GSON.toJsonTree(o)).replace("{base}", base);
    }

    /**
     * The caller: the user whose app_token is the X-Token, else the X-User-Id; 0 when logged out (the
     * app's logout drops the user id but keeps the token).
     */
    int identify(String token, String userId) {
        if (intOf(userId) == 0) return 0;
        if (token != null && !token.isEmpty()) {
            JsonObject u = first(rows("user@user"), r -> token.equals(str(r, "app_token")));
            if (u != null) return id(u);
        }
        return intOf(userId);
    }

    // ---------------------------------------------------------------- actions

    /** Runs one action, e.g. "movie@movie.one", with the params the app added, for user uid. */
    JsonObject call(String api, Map<String, String> p, int uid) {
        int dot = api == null ? -1 : api.lastIndexOf('.');
        if (dot < 0) return fail(-1, "unknown api: " + api);
        String table = api.substring(0, dot), action = api.substring(dot + 1);
        JsonObject user = find("user@user", uid);
        switch (api) {
            case "wechat@account.home-data": {
                String config = p.getOrDefault("config", "");
                JsonElement blocks = data.getAsJsonObject("home").get(config);
                if (blocks == null) return noRecord();
                return ok(config.equals("menus") ? blocks : fill(blocks.getAsJsonArray(), p, uid));
            }
            case "web@web.search":
                return ok(fill(data.getAsJsonObject("home").getAsJsonArray("search-results"), p, uid));
            case "web@web.search-keywords": {
                String from = p.getOrDefault("from", "");
                return ok(views("web@keyword", filter(rows("web@keyword"), r -> !r.has("from") || str(r, "from").equals(from)), uid));
            }
            case "web@web.weather": {
                JsonObject w = first(rows("web@weather"), r -> str(r, "city_zh").equals(p.get("city")));
                return w != null ? ok(w) : rows("web@weather").isEmpty() ? noRecord() : ok(rows("web@weather").get(0));
            }
            case "web@web.player-ad": {
                Map<String, String> q = new LinkedHashMap<>();
                q.put("filter[type]", "2");
                q.put("filter[movie_id]", intOf(p.get("movie_id")) + "|0");
                q.put("order[movie_id]", "DESC");
                return generic("banner@banner", "one", q, uid);
            }
            case "web@web.enable-wechat-login":
                return ok(settings().get("enable_wechat_login"));
            case "web@web.app-version":
                return ok(data.get("app"));
            case "web@web.get-user-archive":
                return user != null && user.has("archive") ? ok(user.get("archive")) : noRecord();
            case "web@web.update-user-archive": {
                if (user == null) return needLogin();
                JsonObject archive = user.has("archive") ? user.getAsJsonObject("archive") : new JsonObject();
                for (String k : List.of("real_name", "gender", "birthday", "phone_number", "location", "address"))
                    if (p.containsKey(k)) archive.addProperty(k, p.get(k));
                user.add("archive", archive);
                return ok(true);
            }
            case "web@web.is-invited": {
                if (p.containsKey("code")) { // a friend's invite QR code, scanned: its user invited the caller
                    if (user == null) return needLogin();
                    JsonObject inviter = find("user@user", intOf(invitingUser(p.get("code"))));
                    if (inviter == null || inviter == user) return fail(-1, "Not an invite code");
                    if (num(user, "inviter_id") == 0) {
                        user.add("inviter_id", inviter.get("id"));
                        user.addProperty("invite_date", now(System.currentTimeMillis()).substring(0, 10));
                    }
                }
                if (user == null || num(user, "inviter_id") == 0) return noRecord();
                JsonObject state = new JsonObject();
                state.addProperty("state", true);
                state.add("inviter_id", user.get("inviter_id"));
                state.add("invite_date", user.get("invite_date"));
                return ok(state);
            }
            case "push@push.register": {
                String regId = p.getOrDefault("register_id", "");
                rows("push@push").asList().removeIf(r -> str(r.getAsJsonObject(), "register_id").equals(regId));
                JsonObject r = new JsonObject();
                r.addProperty("register_id", regId);
                r.addProperty("brand", p.get("brand"));
                r.addProperty("user_id", uid);
                insert("push@push", r);
                return ok(true);
            }
            case "comment@comment.create": {
                String content = p.getOrDefault("comment[content]", "").trim();
                if (content.isEmpty()) return fail(-1, "The comment is empty");
                JsonObject c = new JsonObject();
                c.addProperty("content", content);
                c.addProperty("model", p.get("comment[model]"));
                c.addProperty("model_id", intOf(p.get("comment[model_id]")));
                c.addProperty("user_id", uid);
                c.addProperty("created_at", now(System.currentTimeMillis()));
                return ok(insert("comment@comment", c));
            }
            case "user@user.send-sms": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("\\d{11}")) return fail(-1, "The phone number must have 11 digits");
                String code = String.format("%04d", RANDOM.nextInt(10000));
                smsCodes.put(phone, code);
                // The code is printed here instead of being sent to the phone as a text message.
                System.out.println("SMS to " + phone + ": " + code);
                return ok(true);
            }
            case "user@user.login-with-phone2":
            case "user@user.bind-phone": {
                String phone = p.getOrDefault("phone", "");
                if (!smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(p.get("code")))
                    return fail(-1, "Wrong verification code");
                JsonObject owner = first(rows("user@user"), r -> phone.equals(str(r, "phone")));
                if (action.equals("bind-phone")) {
                    if (user == null) return needLogin();
                    if (owner != null && owner != user) return fail(-3, "This phone is bound to another account");
                    smsCodes.remove(phone);
                    user.addProperty("phone", phone);
                    return ok(true);
                }
                smsCodes.remove(phone);
                return ok(login(owner != null ? owner : newUser("phone", phone)));
            }
            case "user@user.oauth-code": {
                String code = p.get("code");
                if (code == null || code.isEmpty()) { // a code for a web page, exchanged below
                    if (user == null) return needLogin();
                    String issued = token();
                    oauthCodes.put(issued, uid);
                    return ok(issued);
                }
                Integer issuedTo = oauthCodes.remove(code);
                JsonObject u = issuedTo == null ? null : find("user@user", issuedTo);
                if (u == null) { // WeChat's code-for-user exchange: each code stands for one WeChat account;
                    String openid = "wx-" + code; // state login signs in as it, bind and info add it to the caller
                    u = user != null && !"login".equals(p.get("state")) ? user : first(rows("user@user"), r -> openid.equals(str(r, "wechat")));
                    if (u == null) u = newUser("wechat", openid);
                    else if (!u.has("wechat")) u.addProperty("wechat", openid);
                }
                return ok(login(u));
            }
            case "user@user.one": {
                JsonObject u = find("user@user", p.containsKey("id") ? intOf(p.get("id")) : uid);
                return u == null ? noRecord() : ok(userView(u, id(u) == uid));
            }
            case "user@user.destroy": {
                if (user == null) return needLogin();
                rows("user@user").remove(user);
                for (String t : tables.keySet()) generic(t, "unlike-all", Map.of(), uid);
                history.removeIf(h -> h.uid == uid);
                return ok(true);
            }
            case "user@user.checked-in":
                return ok(user != null && user.has("checked_in") && user.get("checked_in").getAsBoolean());
            case "user@user.require-wechat":
                return user == null ? needLogin() : ok(!user.has("wechat"));
            case "user@user.get-phone":
                return user != null && user.has("phone") ? ok(user.get("phone")) : noRecord();
            case "vip@user.info":
                return ok(vipInfo(user));
            case "vip@rule.buy":
                return buy(user, p);
            case "payment@payment.list": {
                if (user == null) return needLogin();
                Map<String, String> q = new LinkedHashMap<>(p);
                q.put("filter[user_id]", String.valueOf(uid));
                return generic("payment@payment", "list", q, uid);
            }
            case "movie@movie.season": {
                JsonObject m = find("movie@movie", intOf(p.get("movie_id")));
                if (m == null) return noRecord();
                return ok(views(table, m.has("series") ? filter(rows(table), r -> str(r, "series").equals(str(m, "series"))) : List.of(m), uid));
            }
            case "movie@episode.share-complete":
                shared.add(uid);
                return ok(true);
            case "movie@episode.play-config":
            case "vbook@chapter.play-config":
            case "music@song.play-config":
                return playConfig(table, p, uid, user);
            case "svideo@video.top-videos2": {
                Map<String, String> q = new LinkedHashMap<>(p);
                q.put("order[like_count]", "DESC");
                return generic("svideo@video", "list", q, uid);
            }
            case "svideo@video.live-info": {
                JsonObject list = find("svideo@list", intOf(p.get("id")));
                List<JsonObject> videos = list == null ? List.of() : children("svideo@list", id(list));
                if (videos.isEmpty()) return noRecord();
                // A live channel over the list's videos: it moves on to the next one every minute;
                // current is the second of the video the channel is at (the app seeks there).
                long now = System.currentTimeMillis();
                JsonObject info = new JsonObject();
                info.add("id", list.get("id"));
                info.add("name", list.get("name"));
                info.add("url", videos.get((int) (now / 60_000 % videos.size())).get("video_url"));
                info.addProperty("current", now / 1000 % 60);
                return ok(info);
            }
            case "svideo@list.sync-like": {
                JsonObject list = find("svideo@list", intOf(p.get("id")));
                if (list == null) return noRecord();
                list.addProperty("like_count", num(list, "like_count") + Math.max(0, intOf(p.get("count"))));
                return ok(list.get("like_count"));
            }
            default:
                return PRIVATE.contains(table) ? fail(-1, "unknown api: " + api) : generic(table, action, p, uid);
        }
    }

    /** Actions that work the same on every table. */
    private JsonObject generic(String table, String action, Map<String, String> p, int uid) {
        if (!tables.has(table)) return fail(-1, "unknown api: " + table + "." + action);
        List<JsonObject> rows = filter(rows(table), r -> true);
        switch (action) {
            case "one": {
                List<JsonObject> found = query(rows, p);
                return found.isEmpty() ? noRecord() : ok(view(table, found.get(0), uid, p.containsKey("modelConfig")));
            }
            case "all":
                return ok(views(table, query(rows, p), uid));
            case "list":
                return ok(page(table, query(rows, p), p, uid));
            case "related": { // records sharing a category with the one named by <model>_id (or id)
                String key = table.substring(table.indexOf('@') + 1) + "_id";
                JsonObject r = find(table, intOf(p.getOrDefault(key, p.get("id"))));
                if (r == null) return noRecord();
                Set<String> categories = ids(r, "category");
                Map<String, String> q = new LinkedHashMap<>(p);
                q.remove(key);
                q.remove("id");
                return ok(views(table, query(filter(rows(table), x -> x != r && !Collections.disjoint(ids(x, "category"), categories)), q), uid));
            }
            case "attach":
            case "detach": {
                JsonObject r = find(table, intOf(p.get("relation[model_id]")));
                String name = p.getOrDefault("relation[name]", ""), id = p.getOrDefault("relation[id]", "");
                if (r == null || name.isEmpty() || id.isEmpty()) return noRecord();
                if (name.equals("liked_users") && (uid == 0 || intOf(id) != uid)) return needLogin();
                JsonArray related = relation(r, name, true);
                boolean present = contains(related, id);
                if (action.equals("attach")) {
                    if (present) return fail(-2, "already liked");
                    related.add(new JsonPrimitive(intOf(id)));
                } else {
                    if (!present) return noRecord();
                    related.asList().removeIf(e -> eq(e, id));
                }
                if (name.equals("liked_users") && r.has("like_count")) r.addProperty("like_count", num(r, "like_count") + (action.equals("attach") ? 1 : -1));
                return ok(true);
            }
            case "unlike":
            case "unlike-all":
                for (JsonObject r : rows) {
                    JsonArray liked = relation(r, "liked_users", false);
                    if (liked != null && (action.equals("unlike-all") || id(r) == intOf(p.get("id")))
                            && liked.asList().removeIf(e -> eq(e, String.valueOf(uid))) && r.has("like_count"))
                        r.addProperty("like_count", num(r, "like_count") - 1);
                }
                return ok(true);
            case "remove-history":
            case "remove-history-all":
                history.removeIf(h -> h.uid == uid && h.table.equals(table)
                        && (action.endsWith("-all") || h.id == intOf(p.get("id"))));
                return ok(true);
            case "play-history-list": {
                List<JsonObject> played = new ArrayList<>();
                for (int i = history.size() - 1; i >= 0; i--) {
                    Play h = history.get(i);
                    JsonObject r = h.uid == uid && h.table.equals(table) ? find(table, h.id) : null;
                    if (r != null) played.add(r);
                }
                return ok(page(table, played, p, uid));
            }
            default:
                return fail(-1, "unknown api: " + table + "." + action);
        }
    }

    /** Home-data blocks with their data: each block's api is run with its param ({x} = the request's x). */
    private JsonArray fill(JsonArray blocks, Map<String, String> req, int uid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : blocks) {
            JsonObject block = e.getAsJsonObject().deepCopy();
            JsonObject param = block.has("param") ? block.getAsJsonObject("param") : new JsonObject();
            Map<String, String> q = new LinkedHashMap<>();
            for (String k : param.keySet()) {
                String v = param.get(k).getAsString();
                if (v.matches("\\{\\w+}") && !v.equals("{base}")) v = req.getOrDefault(v.substring(1, v.length() - 1), "");
                param.addProperty(k, v);
                q.put(k, v);
            }
            if (block.has("api") && !block.has("data")) {
                JsonObject r = call(block.get("api").getAsString(), q, uid);
                JsonElement d = r.get("data");
                if (d.isJsonObject() && d.getAsJsonObject().has("current_page")) d = d.getAsJsonObject().get("data");
                if (r.get("rc").getAsInt() != 1 || d.isJsonArray() && d.getAsJsonArray().isEmpty()) continue;
                block.add("data", d);
            }
            out.add(block);
        }
        return out;
    }

    private JsonObject playConfig(String table, Map<String, String> p, int uid, JsonObject user) {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("target_time", 0);
        if (table.equals("music@song")) { // what the app calls a song is a short video
            JsonObject video = find("svideo@video", intOf(p.get("id")));
            if (video == null) return noRecord();
            cfg.add("url", video.get("video_url"));
            return ok(cfg);
        }
        boolean movie = table.equals("movie@episode");
        String parentTable = movie ? "movie@movie" : "vbook@book";
        JsonObject item = find(table, intOf(p.get("id")));
        JsonObject parent = item == null ? null : find(parentTable, num(item, CHILDREN.get(parentTable)[1]));
        if (parent == null) return noRecord();
        int index = children(parentTable, id(parent)).indexOf(item);
        boolean vip = isVip(user);
        boolean trial = num(parent, "vip") == 1 && index >= num(parent, "free_count") && !vip;
        cfg.addProperty("play_range", trial ? num(settings(), "trial_seconds") : 0);
        cfg.addProperty("require_vip", trial);
        cfg.addProperty("require_share", trial || vip || shared.contains(uid) ? 0 : num(parent, "require_share"));
        if (movie) {
            List<Integer> offered = new ArrayList<>();
            item.getAsJsonArray("resolutions").forEach(r -> offered.add(r.getAsInt()));
            int want = intOf(p.getOrDefault("require_resolution", "540")), pick = offered.get(0);
            for (int r : offered) if (r <= want && (r > pick || pick > want)) pick = r;
            JsonArray names = new JsonArray();
            offered.forEach(r -> names.add(String.valueOf(r)));
            cfg.add("resolution", names);
            cfg.addProperty("current_resolution", pick);
            String format = "mp4".equals(p.get("require_format")) ? "mp4" : "m3u8";
            cfg.addProperty("url", "{base}/media/episode-" + id(item) + "-" + pick + "." + format);
        } else {
            long type = num(parent, "content_type"); // 1 voice, 2 text, 3 voice and text
            if (type != 2) cfg.addProperty("url", "{base}/media/chapter-" + id(item) + ".mp3");
            if (type >= 2) {
                String html = str(item, "html");
                if (trial && html.contains("</p>")) html = html.substring(0, html.indexOf("</p>") + 4);
                JsonObject content = new JsonObject();
                content.addProperty("html", html);
                cfg.add("content", content);
            }
        }
        if (uid > 0) {
            history.removeIf(h -> h.uid == uid && h.table.equals(parentTable) && h.id == id(parent));
            history.add(new Play(uid, parentTable, id(parent), id(item), str(item, movie ? "title" : "name"), index));
        }
        return ok(cfg);
    }

    private JsonObject buy(JsonObject user, Map<String, String> p) {
        if (user == null) return needLogin();
        JsonObject rule = find("vip@rule", intOf(p.get("id")));
        // Bought for a friend (friend_id): the VIP is the friend's, the payer stays the caller.
        JsonObject owner = p.getOrDefault("friend_id", "").isEmpty() ? user : find("user@user", intOf(p.get("friend_id")));
        if (rule == null || owner == null) return noRecord();
        JsonObject order = new JsonObject();
        order.add("user_id", owner.get("id"));
        order.add("rule_id", rule.get("id"));
        order.add("title", rule.get("title"));
        order.add("name", rule.get("name"));
        order.add("amount", rule.get("price"));
        order.add("price", rule.get("price"));
        order.addProperty("state", 0);
        order.addProperty("type", 1);
        order.addProperty("method_id", p.getOrDefault("method", "app-wepay"));
        order.addProperty("created_at", now(System.currentTimeMillis()));
        JsonObject options = new JsonObject();
        options.addProperty("icon", "img/vip.png");
        options.add("buyer_name", user.get("nickname"));
        order.add("options", options);
        JsonObject params = new JsonObject();
        params.add("user_id", owner.get("id"));
        order.add("params", params);
        String orderId = String.format("VIP%08d", insert("payment@payment", order));
        order.addProperty("order_id", orderId);
        // The WeChat pay request the app hands to the WeChat SDK. Billing is a stand-in: the order
        // stays unpaid until a test calls /_stub/pay.
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "wx-stand-in");
        pay.addProperty("partnerid", "stand-in-partner");
        pay.addProperty("prepayid", "prepay-" + orderId);
        pay.addProperty("noncestr", token().substring(0, 16));
        pay.addProperty("timestamp", System.currentTimeMillis() / 1000);
        pay.addProperty("sign", token());
        pay.addProperty("order_id", orderId);
        JsonObject r = ok(pay);
        r.addProperty("order_id", orderId);
        return r;
    }

    /** Test hook: the payment of an order arrived; its user is VIP for the rule's duration (seconds) more. */
    JsonObject pay(String orderId) {
        JsonObject order = first(rows("payment@payment"), r -> str(r, "order_id").equals(orderId));
        if (order == null) return noRecord();
        if (num(order, "state") == 1) return fail(-2, "already paid");
        long nowMs = System.currentTimeMillis();
        order.addProperty("state", 1);
        order.addProperty("paid_at", now(nowMs));
        JsonObject user = find("user@user", num(order.getAsJsonObject("params"), "user_id")), rule = find("vip@rule", num(order, "rule_id"));
        if (user != null && rule != null)
            user.addProperty("vip_until", Math.max(nowMs, num(user, "vip_until")) + num(rule, "duration") * 1000L);
        return ok(order);
    }

    /** The user id an invite QR code holds (SPQrcodeItem: AES/CBC of the id with the app's key and iv, Base64), or null. */
    private static String invitingUser(String code) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("TiyatirQrcodeKey".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("TiyatirQrcodeIv0".getBytes(StandardCharsets.UTF_8)));
            return new String(aes.doFinal(Base64.getDecoder().decode(code.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject vipInfo(JsonObject user) {
        boolean vip = isVip(user);
        String expire = vip ? now(num(user, "vip_until")).substring(0, 10) : "";
        JsonObject info = new JsonObject();
        info.addProperty("is_vip", vip);
        info.addProperty("expire", expire);
        info.addProperty("state", user == null ? "Not logged in" : vip ? "VIP until " + expire : "Not a VIP member");
        info.addProperty("action", vip ? "Renew VIP" : "Become VIP");
        return info;
    }

    private static boolean isVip(JsonObject user) {
        return user != null && num(user, "vip_until") > System.currentTimeMillis();
    }

    private JsonObject newUser(String key, String value) {
        JsonObject u = new JsonObject();
        u.addProperty(key, value);
        int id = insert("user@user", u);
        u.addProperty("name", "user" + id);
        u.addProperty("nickname", "User " + id);
        u.addProperty("avatar", "img/avatar-default.png");
        return u;
    }

    private JsonObject login(JsonObject user) {
        if (!user.has("app_token")) user.addProperty("app_token", token());
        return userView(user, true);
    }

    private static JsonObject userView(JsonObject user, boolean self) {
        JsonObject o = user.deepCopy();
        o.remove("archive");
        o.remove("wechat");
        if (!self) {
            o.remove("app_token");
            o.remove("phone");
        }
        return o;
    }

    // ---------------------------------------------------------------- records and queries

    /** A record as the app reads it: relations resolved, counts and the caller's own state added. */
    private JsonObject view(String table, JsonObject r, int uid, boolean withChildren) {
        JsonObject o = r.deepCopy();
        JsonObject rel = (JsonObject) o.remove("rel");
        o.remove("html");
        if (rel != null) {
            o.addProperty("is_liked", contains(rel.getAsJsonArray("liked_users"), String.valueOf(uid)) && uid > 0);
            if (rel.has("category")) o.add("category", views("category@category", byIds(rel.getAsJsonArray("category")), uid));
            if (rel.has("tag")) o.add("tags", views("category@category", byIds(rel.getAsJsonArray("tag")), uid));
        }
        String[] child = CHILDREN.get(table);
        if (child != null) {
            List<JsonObject> kids = children(table, id(r));
            if (!o.has(child[2])) o.addProperty(child[2], kids.size()); // a total the data gives: more to come
            if (table.equals("vbook@book")) o.addProperty("updated_chapter_count", kids.size());
            if (withChildren) o.add(child[3], views(child[0], kids, uid));
            for (int i = history.size() - 1; i >= 0; i--) {
                Play h = history.get(i);
                if (h.uid != uid || !h.table.equals(table) || h.id != id(r)) continue;
                o.addProperty("last_episode_id", h.childId);
                o.addProperty("last_episode_title", h.childTitle);
                o.addProperty("last_index", h.index);
                break;
            }
        }
        if (table.equals("svideo@video")) {
            JsonObject list = find("svideo@list", num(r, "list_id"));
            if (list != null) o.add("list", view("svideo@list", list, uid, false));
        }
        return o;
    }

    private JsonArray views(String table, List<JsonObject> rows, int uid) {
        JsonArray out = new JsonArray();
        rows.forEach(r -> out.add(view(table, r, uid, false)));
        return out;
    }

    private JsonObject page(String table, List<JsonObject> rows, Map<String, String> p, int uid) {
        int per = Math.max(1, p.containsKey("per_page") ? intOf(p.get("per_page")) : 10);
        int current = Math.max(1, intOf(p.getOrDefault("page", "1")));
        int from = Math.min(rows.size(), (current - 1) * per), to = Math.min(rows.size(), current * per);
        JsonObject o = new JsonObject();
        o.add("data", views(table, rows.subList(from, to), uid));
        o.addProperty("total", rows.size());
        o.addProperty("current_page", current);
        o.addProperty("last_page", Math.max(1, (rows.size() + per - 1) / per));
        o.addProperty("per_page", per);
        return o;
    }

    /** filter[f]=a|b, filter[f>]=v, filter[f~]=text, id=v, having[relation]=id[,id], order[f]=ASC|DESC|rand, filter[take]=n. */
    private static List<JsonObject> query(List<JsonObject> rows, Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (matches(r, p)) out.add(r);
        Comparator<JsonObject> order = null;
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().startsWith("order[")) continue;
            String field = inner(e.getKey()), dir = e.getValue();
            if (field.equals("rand") || dir.equalsIgnoreCase("rand")) {
                Collections.shuffle(out, RANDOM);
                order = null;
                break;
            }
            Comparator<JsonObject> c = (a, b) -> cmp(a.get(field), b.get(field));
            if (dir.equalsIgnoreCase("DESC")) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) out.sort(order);
        int take = p.containsKey("filter[take]") ? intOf(p.get("filter[take]")) : -1;
        return take >= 0 && take < out.size() ? new ArrayList<>(out.subList(0, take)) : out;
    }

    private static boolean matches(JsonObject r, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = e.getKey().equals("id") ? "filter[id]" : e.getKey(), v = e.getValue();
            if (key.startsWith("filter[") && !key.equals("filter[take]")) {
                String f = inner(key), field = f.replaceAll("[>~]$", "");
                boolean ok = f.endsWith(">") ? cmp(r.get(field), new JsonPrimitive(v)) > 0
                        : f.endsWith("~") ? str(r, field).toLowerCase().contains(v.toLowerCase())
                        : Arrays.stream(v.split("\\|")).anyMatch(x -> eq(r.get(field), x));
                if (!ok) return false;
            } else if (key.startsWith("having[")) {
                JsonArray related = relation(r, inner(key), false);
                for (String each : v.split(","))
                    if (Arrays.stream(each.split("\\|")).noneMatch(x -> contains(related, x))) return false;
            }
        }
        return true;
    }

    private List<JsonObject> children(String parentTable, long parentId) {
        String[] child = CHILDREN.get(parentTable);
        return filter(rows(child[0]), r -> num(r, child[1]) == parentId);
    }

    private List<JsonObject> byIds(JsonArray ids) {
        return filter(rows("category@category"), r -> contains(ids, String.valueOf(id(r))));
    }

    private static Set<String> ids(JsonObject r, String relation) {
        Set<String> out = new HashSet<>();
        JsonArray related = relation(r, relation, false);
        if (related != null) related.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static JsonArray relation(JsonObject r, String name, boolean create) {
        if (!r.has("rel")) {
            if (!create) return null;
            r.add("rel", new JsonObject());
        }
        JsonObject rel = r.getAsJsonObject("rel");
        if (!rel.has(name) && create) rel.add(name, new JsonArray());
        return rel.getAsJsonArray(name);
    }

    JsonArray rows(String table) {
        if (!tables.has(table)) tables.add(table, new JsonArray());
        return tables.getAsJsonArray(table);
    }

    private JsonObject find(String table, long id) {
        return first(rows(table), r -> id(r) == id);
    }

    private int insert(String table, JsonObject r) {
        int id = 1;
        for (JsonElement e : rows(table)) id = Math.max(id, id(e.getAsJsonObject()) + 1);
        r.addProperty("id", id);
        rows(table).add(r);
        return id;
    }

    private JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    // ---------------------------------------------------------------- small helpers

    private static List<JsonObject> filter(JsonArray rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject first(JsonArray rows, Predicate<JsonObject> keep) {
        List<JsonObject> found = filter(rows, keep);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Numbers compare as numbers ("7" = 7 = 7.0), anything else as text; missing values sort first. */
    private static int cmp(JsonElement a, JsonElement b) {
        boolean noA = a == null || !a.isJsonPrimitive(), noB = b == null || !b.isJsonPrimitive();
        if (noA || noB) return noA == noB ? 0 : noA ? -1 : 1;
        Double x = dbl(a.getAsString()), y = dbl(b.getAsString());
        return x != null && y != null ? Double.compare(x, y) : a.getAsString().compareTo(b.getAsString());
    }

    private static boolean eq(JsonElement a, String v) {
        return a != null && a.isJsonPrimitive() && cmp(a, new JsonPrimitive(v)) == 0;
    }

    private static boolean contains(JsonArray values, String v) {
        if (values != null) for (JsonElement e : values) if (eq(e, v)) return true;
        return false;
    }

    private static Double dbl(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int intOf(String s) {
        Double d = s == null ? null : dbl(s);
        return d == null ? 0 : d.intValue();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        Double d = e != null && e.isJsonPrimitive() ? dbl(e.getAsString()) : null;
        return d == null ? 0 : d.longValue();
    }

    private static int id(JsonObject o) {
        return (int) num(o, "id");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static String inner(String key) {
        return key.substring(key.indexOf('[') + 1, key.length() - 1);
    }

    private static String now(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
