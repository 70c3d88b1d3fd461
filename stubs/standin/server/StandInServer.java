// Stand-in for the game's server: a plain stand-in on the JDK HTTP server, with in-memory state per
// user token. It answers the pixel-paint, benefit and home-config calls of the program and serves
// the placeholder images its answers name.
package standin.server;

import com.daltedex.android.http.HttpConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * StandInServer.start(port) (or start(), on the port of the setting HttpConfig reads) and stop().
 * Every answer is the envelope {resultCode: 2000, result, timestamp: epoch seconds as text};
 * a signed path with a missing or wrong _sign gets resultCode 4006 and no result.
 */
public class StandInServer {
    private static final String PIXEL_PAINT = "/yellowpage_v3/matrix_general/pixel_paint/";
    private static final String BENEFIT = "/yellowpage_v3/matrix_general/idiom_master/benefit/";
    private static final String UPLOAD_USER_INFO = "/yellowpage_v3/matrix_general/idiom_master/common/upload_user_info";
    private static final String CONFIG = "/yellowpage_v3/matrix_general/get_pintu_config";
    private static final String TIME = "/yellowpage_v3/time";
    private static final String IMAGES = "/img/";
    /**
     * Paths that carry _sign = "v1" + the first 10 hex digits of MD5(query + _token + _ts), the
     * query being the raw query as sent without its _sign parameter; a
     * missing or wrong sign is answered with resultCode 4006 and the server's timestamp.
     */
    private static final Set<String> SIGNED_PATHS = Set.of(BENEFIT + "award", UPLOAD_USER_INFO,
            "/yellowpage_v3/matrix_general/idiom_master/zero/upload_fight");

    /**
     * Wheel codes and the fragments each adds; 60 is a hint prop, 70 a perspective prop, 8 nothing.
     */
    private static final int[] LOTTERY_CODES = {8, 10, 20, 30, 40, 40, 50, 50, 50, 60, 70};
    private static final Map<Integer, Double> LOTTERY_FRAGMENTS = new HashMap<>();
    private static final int LOTTERY_DAILY_LIMIT = 20;
    private static final long NEW_USER_WINDOW_SECONDS = 3 * 24 * 3600;
    private static final int NEW_USER_AWARDS = 6;
    /**
     * A super chip is one unit of chip_can_exchange, the count the super-chip dialog shows.
     */
    private static final int CHIP = 1;
    private static final String[] PRIZE_TITLES = {"手机", "耳机", "充电宝"};
    private static final int[] PRIZE_TOTALS = {10, 6, 4};

    static {
        LOTTERY_FRAGMENTS.put(10, 1.0);
        LOTTERY_FRAGMENTS.put(20, 2.0);
        LOTTERY_FRAGMENTS.put(30, 0.5);
        LOTTERY_FRAGMENTS.put(40, 0.2);
        LOTTERY_FRAGMENTS.put(50, 0.1);
    }

    /**
     * State of one user (one _token).
     */
    private static class User {
        double prizeCount = 0.5;
        int winCount;
        String drawDay = "";
        int drawsToday;
        final double[] prizeCounts = new double[PRIZE_TITLES.length];
        final int[] prizeStatus = new int[PRIZE_TITLES.length];
        int chips;
        String signDay = "";
        final Set<String> fights = new HashSet<>();
        int newAwards;
        final List<Map<String, Object>> history = new ArrayList<>();
        final long firstSeen = System.currentTimeMillis() / 1000;
    }

    private final HttpServer server;
    private final String imageBase;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        imageBase = "http://127.0.0.1:" + server.getAddress().getPort() + IMAGES;
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    /**
     * On the port of the server setting (HttpConfig.getBaseUrl()).
     */
    public static StandInServer start() throws IOException {
        return start(URI.create(HttpConfig.getBaseUrl()).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(IMAGES)) {
                send(exchange, "image/png", image(path.substring(IMAGES.length())));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject body = readBody(exchange);
            boolean signed = !SIGNED_PATHS.contains(path) || sign(exchange.getRequestURI().getRawQuery(), query).equals(query.get("_sign"));
            Object result = null;
            if (signed) {
                synchronized (this) {
                    result = answer(path, query, body, user(query.get("_token")));
                }
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("resultCode", signed ? 2000 : 4006);
            envelope.put("result", result);
            envelope.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            send(exchange, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> query, JsonObject body, User user) {
        boolean post = body != null;
        switch (path) {
            case CONFIG:
                return map("config", HomeConfig.cities(imageBase));
            case TIME:
                return null;
            case PIXEL_PAINT + "lottery":
                return post ? draw(user) : prizeInfo(user, 0, 0);
            case PIXEL_PAINT + "price/award":
                return doubleFragments(user, body);
            case PIXEL_PAINT + "lottery_win_info":
                if (user.prizeCount >= 10) {
                    user.prizeCount = round(user.prizeCount - 10);
                    user.winCount++;
                    return map("is_ok", "true");
                }
                return map("is_ok", "false");
            case PIXEL_PAINT + "msg":
                return map("title", "1".equals(query.get("is_lottery")) ? "碎片攒到了吗" : "今天还没抽奖哦",
                        "sub_title", "集齐10个碎片可兑换手机",
                        "button", "去抽奖",
                        "prize_count", user.prizeCount);
            case PIXEL_PAINT + "notice":
                return "已有碎片 " + user.prizeCount + "/10，集齐可兑换手机";
            case PIXEL_PAINT + "visit_time":
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            case BENEFIT + "prize_list":
                return prizeList(user);
            case BENEFIT + "avaliable_award_list":
                return newUserBox(user);
            case BENEFIT + "award":
                return award(user, body);
            case UPLOAD_USER_INFO:
                return exchangePrize(user, body);
            case BENEFIT + "history":
                return map("history_list", user.history);
            case BENEFIT + "activity_left_time":
                return map("remaining_time", newUserSecondsLeft(user), "is_remain_prize", false);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private Map<String, Object> prizeInfo(User user, int prize, int isSup) {
        return map("prize", prize, "is_sup", isSup, "con", user.drawsToday >= LOTTERY_DAILY_LIMIT,
                "prize_count", user.prizeCount, "win_count", user.winCount);
    }

    private Map<String, Object> draw(User user) {
        if (!day().equals(user.drawDay)) {
            user.drawDay = day();
            user.drawsToday = 0;
        }
        user.drawsToday++;
        int prize = LOTTERY_CODES[random.nextInt(LOTTERY_CODES.length)];
        Double fragments = LOTTERY_FRAGMENTS.get(prize);
        if (fragments != null) {
            user.prizeCount = round(user.prizeCount + fragments);
        }
        return prizeInfo(user, prize, fragments != null ? 1 : 0);
    }

    private Map<String, Object> doubleFragments(User user, JsonObject body) {
        Double fragments = null;
        if (body != null && body.has("price")) {
            fragments = LOTTERY_FRAGMENTS.get(Integer.parseInt(body.get("price").getAsString()));
        }
        if (fragments == null) {
            return map("is_ok", "false");
        }
        user.prizeCount = round(user.prizeCount + fragments);
        return map("is_ok", "true");
    }

    private Map<String, Object> prizeList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < PRIZE_TITLES.length; i++) {
            list.add(map("prize_id", i + 1, "img_url", imageBase + "prize_" + (i + 1) + ".png", "title", PRIZE_TITLES[i],
                    "count", user.prizeCounts[i], "total_count", PRIZE_TOTALS[i], "status", user.prizeStatus[i]));
        }
        return map("prize_list", list, "level_reward_list", new ArrayList<>(), "chip_can_exchange", user.chips);
    }

    private long newUserSecondsLeft(User user) {
        return Math.max(0, user.firstSeen + NEW_USER_WINDOW_SECONDS - System.currentTimeMillis() / 1000);
    }

    private Map<String, Object> newUserBox(User user) {
        long left = newUserSecondsLeft(user);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < PRIZE_TITLES.length && left > 0; i++) {
            list.add(map("title", PRIZE_TITLES[i], "img_url", imageBase + "prize_" + (i + 1) + ".png", "prize_id", i + 1,
                    "count", (int) user.prizeCounts[i], "total_count", PRIZE_TOTALS[i]));
        }
        return map("prize_list", list, "remaining_time", left, "is_shiwu_done", false,
                "left_award_times", Math.max(0, NEW_USER_AWARDS - user.newAwards));
    }

    /**
     * Adds count pieces to the prize (index), records it and returns the granted list.
     */
    private List<Map<String, Object>> grant(User user, int index, int count, String type) {
        user.prizeCounts[index] += count;
        if (user.prizeStatus[index] == 0 && user.prizeCounts[index] >= PRIZE_TOTALS[index]) {
            user.prizeStatus[index] = 1;
        }
        user.history.add(map("prize_id", index + 1, "desc", PRIZE_TITLES[index] + "碎片", "type", type, "count", count,
                "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(map("title", PRIZE_TITLES[index], "count", count));
        return list;
    }

    /**
     * The first prize still being collected, else the first.
     */
    private static int collectingPrize(User user) {
        for (int i = 0; i < PRIZE_TITLES.length; i++) {
            if (user.prizeStatus[i] == 0) {
                return i;
            }
        }
        return 0;
    }

    private static int prizeIndex(JsonObject body) {
        int index = body.has("prize_id") ? body.get("prize_id").getAsInt() - 1 : -1;
        return index >= 0 && index < PRIZE_TITLES.length ? index : -1;
    }

    private Map<String, Object> award(User user, JsonObject body) {
        String type = body != null && body.has("type") ? body.get("type").getAsString() : "";
        List<Map<String, Object>> granted = new ArrayList<>();
        String reason = null;
        switch (type) {
            case "signin_v2":
                if (!day().equals(user.signDay)) {
                    user.signDay = day();
                    granted = grant(user, collectingPrize(user), 1, type);
                }
                break;
            case "view":
            case "view_v2":
                granted = grant(user, collectingPrize(user), 1, type);
                break;
            case "fight":
            case "fight_v5":
                String fight = body.has("fight") ? body.get("fight").getAsString() : "";
                if (user.fights.add(fight)) {
                    granted = grant(user, collectingPrize(user), 1, type);
                } else {
                    reason = "这张拼图的福利已经领过了";
                }
                break;
            case "new":
            case "new_v3":
                int index = prizeIndex(body);
                if (index < 0 || newUserSecondsLeft(user) == 0 || user.newAwards >= NEW_USER_AWARDS) {
                    reason = "新手福利已领完";
                } else {
                    user.newAwards++;
                    granted = grant(user, index, 1, type);
                }
                break;
            case "super_chip":
                user.chips += CHIP;
                granted.add(map("title", "超级碎片", "count", 1));
                break;
            case "super_chip_exchange":
                int exchange = prizeIndex(body);
                if (exchange < 0 || user.chips < CHIP) {
                    reason = "超级碎片不足";
                } else {
                    user.chips -= CHIP;
                    granted = grant(user, exchange, 1, type);
                }
                break;
            default:
                reason = "未知的奖励类型";
        }
        return map("status", reason == null ? 0 : 1, "reason", reason, "prize_list", granted);
    }

    private Map<String, Object> exchangePrize(User user, JsonObject body) {
        int index = body == null ? -1 : prizeIndex(body);
        if (index < 0 || user.prizeStatus[index] != 1) {
            return map("is_ok", false, "msg", "碎片还没有集齐");
        }
        user.prizeStatus[index] = 2;
        user.history.add(map("prize_id", index + 1, "desc", PRIZE_TITLES[index] + "兑换", "type", "exchange", "count", 1,
                "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return map("is_ok", true, "msg", "提交成功");
    }

    private static String sign(String rawQuery, Map<String, String> query) {
        List<String> signed = new ArrayList<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (!pair.startsWith("_sign=")) {
                signed.add(pair);
            }
        }
        String text = String.join("&", signed) + query.getOrDefault("_token", "") + query.getOrDefault("_ts", "");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return "v1" + hex.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private User user(String token) {
        return users.computeIfAbsent(token == null ? "" : token, key -> new User());
    }

    private byte[] image(String name) {
        if (!name.endsWith(".png")) {
            throw new IllegalArgumentException(name);
        }
        return images.computeIfAbsent(name, PlaceholderImage::png);
    }

    private static String day() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * The JSON body of a POST ({} when empty); null for other methods.
     */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
