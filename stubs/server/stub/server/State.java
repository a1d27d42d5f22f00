// Stand-in for the app's HTTP backend (the real one cannot be had): the in-memory state of the
// stand-in server, seeded from the class-path resource /stub/server/seed.json. Tests read and set
// it through StubServer.getState(); every public field is live state.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- records (public fields named as the app's JSON keys; transient ones stay on the server) ----

    public static class User {
        public long id;
        public int type;
        public long hid;
        public String from = "", wid = "", sex = "", uname = "", tname = "", pwd = "", phone = "", phone_backup = "";
        public String jihao = "", danyuan = "", floor = "", room = "", admin = "";
        public int status = 1;
        public double jifen, bao;
        public long create_time, lastlogin_time, last_buy;
        public String ip = "", beizhu = "";
        public int coupon;
        public double after_pay_credit;
        public boolean need_pay_credit;
        public String need_pay_credit_date = "";
        public int unread_coupon_num, user_value;
        public String user_level = "";
        public boolean have_password;
        public JsonObject invite_info;
        public transient String password = "";
        public transient List<String> oldPasswords = new ArrayList<>();
    }

    public static class Coupon {
        public long id, uid;
        public int bid;
        public long promotion_id, coupon_number;
        public int coupon_type;
        public long get_pid, used_pid;
        public double price, used_price, limit_price, cost_price;
        public int alt_type, alt_condition;
        public String from_time = "", to_time = "", used_time = "", add_time = "", shop_name = "";
        public int status = 1;
        public JsonObject desc;

        /** 1 usable, 2 used, 3 expired, 4 not yet valid, from the stored status and the clock. */
        public int effectiveStatus() {
            if (status != 1) return status;
            String now = fmt(now(), "yyyy-MM-dd HH:mm:ss");
            if (!to_time.isEmpty() && now.compareTo(to_time) > 0) return 3;
            if (!from_time.isEmpty() && now.compareTo(from_time) < 0) return 4;
            return 1;
        }
    }

    public static class Message {
        public long id, deal_uid;
        public String create_time = "";
        public long uid, hid, bid, parent_id;
        public String content = "", contact = "", read = "Y", type = "2", status = "n", sug = "", session = "";
        public List<Message> replyList = new ArrayList<>();
        public List<Map<String, String>> statusList = new ArrayList<>();
        public int is_login = 1;
        public String content3 = "", t_uid = "", shopName = "", eff = "";
        /** 1 = private message (私信), 5 = complaint / suggestion thread. */
        public transient int kind = 5;
    }

    public static class Line {
        public long id, hid, bid, uid, food_id1, food_id2, food_id3, food_id4, zhushi, pid;
        public int quantity;
        public double sumprice;
        public String canhe = "0";
        public long create_time;
        public String ocheck = "0", dandian = "", jihao = "", del = "0";
        public int from = 1;
        public String fn = "", food_id1_name = "", food_id2_name = "", food_id3_name = "", zhushi_name = "";
        public boolean is_limit_time;
        public transient double unit;

        public List<Long> foodIds() {
            List<Long> ids = new ArrayList<>();
            for (long f : new long[]{zhushi, food_id1, food_id2, food_id3, food_id4}) if (f > 0) ids.add(f);
            return ids;
        }
    }

    /** A cart, then (after create_order) an unpaid or placed order, or a cancelled one. */
    public static class Order {
        public long pid, hid, bid, uid;
        public String state = "cart"; // cart, unpaid, placed, cancelled
        public boolean placed;        // was placed (paid, or cash on delivery) at some point
        public List<Line> lines = new ArrayList<>();
        public String beizhu = "", candao = "";
        public long create_time, do_time;
        public int print, payType;
        public boolean is_praise;
        public double cash, couponMoney, jifenMoney, saveMoney, online, getJifen;
        public int jifenUsed;
        public boolean jifenAwarded;
        public List<Long> coupons = new ArrayList<>();
        public JsonObject promos = new JsonObject(); // promotion name -> PromotionDTO
        public JsonObject prize;                     // jifen_exchange {text, jifen, bid}
        public long groupId;                         // PayGroup of an online payment

        public double sum() {
            double s = 0;
            for (Line l : lines) s += l.sumprice;
            return round2(s);
        }

        public int quantity() {
            int q = 0;
            for (Line l : lines) q += l.quantity;
            return q;
        }
    }

    /** One online payment over one or more orders (UnpayOrderInfoDTO). */
    public static class PayGroup {
        public long id, uid;
        public String pids = "", out_trade_no = "";
        public int type, duration = 15, is_delete;
        public long ctime;
        public double online;
    }

    /** A row of one user's log. */
    public static class Owned { public transient long uid; }
    public static class JifenRow extends Owned { public int type; public long ctime; public double sets; }
    public static class BalanceRow extends Owned { public String content = ""; public long ctime; public double bao; }
    public static class ValueRow extends Owned { public String ctime = "", desc = ""; public double change_value; }
    public static class Invite extends Owned { public String invite_phone = "", invite_register_time = "", my_praise = ""; }

    public static class Comment {
        public transient long uid, pid;
        public String ctime = "", shopName = "", shop_name = "", feedback_content = "";
        public float food_feedback, service_feedback;
        public Map<String, String> food_names = new LinkedHashMap<>();
        public List<Map<String, String>> replyList = new ArrayList<>();
    }

    public static class Charge {
        public String out_trade_no;
        public long user_id, ctime;
        public double cash;
        public int pay_type;
        public boolean paid, credited;
    }

    public static class Recommendation { public long id, user_id, host_id, ctime; public String name = "", phone = "", desc = ""; }

    // ---- the state ----

    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    public final Map<Long, JsonObject> shops = new LinkedHashMap<>();
    /** ShopInfoDTO per "hid:bid". */
    public final Map<String, JsonObject> shopHosts = new LinkedHashMap<>();
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> smallCategories = new ArrayList<>();
    public final Map<Long, JsonObject> foods = new LinkedHashMap<>();
    public final Map<Long, String> foodCatex = new LinkedHashMap<>();
    public JsonObject config;

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public String lastSmsPhone, lastSmsCode;
    public final Map<Long, Coupon> coupons = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<Long, PayGroup> payGroups = new LinkedHashMap<>();
    public final List<JifenRow> jifenLog = new ArrayList<>();
    public final List<BalanceRow> balanceLog = new ArrayList<>();
    public final List<ValueRow> valueLog = new ArrayList<>();
    public final List<Invite> invites = new ArrayList<>();
    public final Map<Long, Message> messages = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final Map<String, Charge> charges = new LinkedHashMap<>();
    public final List<Recommendation> recommendations = new ArrayList<>();

    public long nextTempId = 900001, nextUserId = 5001, nextPid = 70001, nextLineId = 80001,
            nextCouponId = 3001, nextMessageId = 6001, nextGroupId = 1, nextChargeNo = 1, nextRecommendId = 1;

    public State() {
        JsonObject seed;
        try (InputStream in = State.class.getResourceAsStream("/stub/server/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path (/stub/server/seed.json)");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("groups")) groups.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            long bid = shop.get("bid").getAsLong();
            shops.put(bid, shop);
            for (JsonElement h : shop.getAsJsonArray("_hosts")) {
                JsonObject host = h.getAsJsonObject();
                host.addProperty("id", shopHosts.size() + 1);
                host.addProperty("bid", bid);
                host.addProperty("front_name", shop.get("front_name").getAsString());
                host.addProperty("status", "1");
                host.addProperty("is_in_business", shop.get("business").getAsInt() == 1 ? 1 : 0);
                host.addProperty("upgrade_date", 0);
                shopHosts.put(host.get("hid").getAsLong() + ":" + bid, host);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) categories.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("smallCategories")) {
            JsonObject sc = e.getAsJsonObject();
            smallCategories.add(sc);
            for (JsonElement f : sc.getAsJsonArray("foodList")) {
                JsonObject food = f.getAsJsonObject();
                long id = food.get("id").getAsLong();
                food.addProperty("bid", sc.get("bid").getAsLong());
                for (String k : new String[]{"pic", "pic_show", "desc", "open_time", "open_date", "cname", "catex"})
                    if (!food.has(k)) food.addProperty(k, "");
                if (!food.has("show")) food.addProperty("show", "y");
                if (!food.has("huishou")) food.addProperty("huishou", 0);
                if (!food.has("order")) food.addProperty("order", foods.size() + 1);
                foods.put(id, food);
                foodCatex.put(id, sc.get("catex").getAsString());
            }
        }
        config = seed.getAsJsonObject("config");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = GSON.fromJson(o, User.class);
            u.password = o.has("_pwd") ? o.get("_pwd").getAsString() : "";
            u.pwd = "";
            u.create_time = now - 30 * 86400L;
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = GSON.fromJson(o, Coupon.class);
            int days = o.has("_valid_days") ? o.get("_valid_days").getAsInt() : 30;
            c.add_time = fmt(now - 86400L * (days < 0 ? 40 : 1), "yyyy-MM-dd 00:00:00");
            c.from_time = c.add_time;
            c.to_time = fmt(now + 86400L * days, "yyyy-MM-dd 23:59:59");
            if (days < 0) c.to_time = fmt(now + 86400L * days, "yyyy-MM-dd 00:00:00");
            coupons.put(c.id, c);
            nextCouponId = Math.max(nextCouponId, c.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("jifenLog")) {
            JsonObject o = e.getAsJsonObject();
            JifenRow r = GSON.fromJson(o, JifenRow.class);
            r.uid = o.get("uid").getAsLong();
            r.ctime = now - 86400L * o.get("_days_ago").getAsLong();
            jifenLog.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("balanceLog")) {
            JsonObject o = e.getAsJsonObject();
            BalanceRow r = GSON.fromJson(o, BalanceRow.class);
            r.uid = o.get("uid").getAsLong();
            r.ctime = now - 86400L * o.get("_days_ago").getAsLong();
            balanceLog.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("valueLog")) {
            JsonObject o = e.getAsJsonObject();
            ValueRow r = GSON.fromJson(o, ValueRow.class);
            r.uid = o.get("uid").getAsLong();
            r.ctime = fmt(now - 86400L * o.get("_days_ago").getAsLong(), "yyyy-MM-dd HH:mm");
            valueLog.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("invites")) {
            Invite r = GSON.fromJson(e, Invite.class);
            r.uid = e.getAsJsonObject().get("uid").getAsLong();
            invites.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Message m = seedMessage(o, now);
            m.kind = o.get("_kind").getAsInt();
            messages.put(m.id, m);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            long when = now - 86400L * o.get("_days_ago").getAsLong();
            Order order = newOrder(o.get("uid").getAsLong(), o.get("hid").getAsLong(), o.get("bid").getAsLong(), when);
            for (String part : o.get("foods").getAsString().split("-")) {
                String[] kv = part.split(":");
                addLine(order, List.of(Long.parseLong(kv[0])), Integer.parseInt(kv[1]), when);
            }
            order.candao = o.get("candao").getAsString();
            order.beizhu = o.get("beizhu").getAsString();
            order.state = "placed";
            order.placed = true;
            order.do_time = when;
            order.getJifen = Math.floor(order.sum());
            order.jifenAwarded = true;
        }
    }

    private Message seedMessage(JsonObject o, long now) {
        Message m = GSON.fromJson(o, Message.class);
        m.create_time = fmt(now - 86400L * o.get("_days_ago").getAsLong(), "yyyy-MM-dd HH:mm:ss");
        if (m.replyList == null) m.replyList = new ArrayList<>();
        JsonArray replies = o.getAsJsonArray("replyList");
        if (replies != null) {
            m.replyList.clear();
            for (JsonElement r : replies) m.replyList.add(seedMessage(r.getAsJsonObject(), now));
        }
        nextMessageId = Math.max(nextMessageId, m.id + 1);
        return m;
    }

    // ---- helpers shared by the handlers ----

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String fmt(long seconds, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZONE).format(Instant.ofEpochSecond(seconds));
    }

    public static long todayStart() {
        return LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond();
    }

    public static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    public User userByName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) if (name.equals(u.phone) || name.equals(u.uname)) return u;
        return null;
    }

    public JsonObject shopHost(long hid, long bid) {
        return shopHosts.get(hid + ":" + bid);
    }

    public boolean isLimitFood(long foodId) {
        return "ms".equals(foodCatex.get(foodId));
    }

    public String shopName(long bid) {
        JsonObject s = shops.get(bid);
        return s == null ? "平台" : s.get("front_name").getAsString();
    }

    /** The user's level entry of user_level_conf: key = points per yuan, value {level, min}. */
    public Map.Entry<String, JsonElement> levelOf(User u) {
        Map.Entry<String, JsonElement> best = null;
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("user_level_conf").entrySet()) {
            int min = e.getValue().getAsJsonObject().get("min").getAsInt();
            if (u.user_value >= min && (best == null || min > best.getValue().getAsJsonObject().get("min").getAsInt())) best = e;
        }
        return best;
    }

    public List<Coupon> usableCoupons(long uid) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons.values()) if (c.uid == uid && c.effectiveStatus() == 1) list.add(c);
        return list;
    }

    /** UserInfoDTO as the app reads it (the password never leaves the server). */
    public JsonObject userJson(User u) {
        u.coupon = usableCoupons(u.id).size();
        Map.Entry<String, JsonElement> level = levelOf(u);
        if (level != null) u.user_level = level.getValue().getAsJsonObject().get("level").getAsString();
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("pwd", "");
        return o;
    }

    public void addJifen(long uid, int type, double sets) {
        JifenRow r = new JifenRow();
        r.uid = uid; r.type = type; r.ctime = now(); r.sets = sets;
        jifenLog.add(r);
    }

    public void addBalance(long uid, String content, double amount) {
        BalanceRow r = new BalanceRow();
        r.uid = uid; r.content = content; r.ctime = now(); r.bao = round2(amount);
        balanceLog.add(r);
    }

    public void addValue(long uid, String desc, double value) {
        ValueRow r = new ValueRow();
        r.uid = uid; r.desc = desc; r.ctime = fmt(now(), "yyyy-MM-dd HH:mm"); r.change_value = value;
        valueLog.add(r);
    }

    public Order newOrder(long uid, long hid, long bid, long when) {
        Order o = new Order();
        o.pid = nextPid++; o.uid = uid; o.hid = hid; o.bid = bid; o.create_time = when;
        orders.put(o.pid, o);
        return o;
    }

    /**
     * Adds qty of one item to a cart: a single food, or a 荤素配 combo (a cat_id 15 staple plus dishes)
     * when several foods are given. The same item again raises the quantity.
     */
    public Line addLine(Order o, List<Long> foodIds, int qty, long when) {
        Line n = new Line();
        List<Long> dishes = new ArrayList<>();
        for (long id : foodIds) {
            if (n.zhushi == 0 && foods.get(id).get("cat_id").getAsLong() == 15 && foodIds.size() > 1) n.zhushi = id;
            else dishes.add(id);
        }
        long[] slots = new long[4];
        for (int i = 0; i < dishes.size() && i < 4; i++) slots[i] = dishes.get(i);
        n.food_id1 = slots[0]; n.food_id2 = slots[1]; n.food_id3 = slots[2]; n.food_id4 = slots[3];
        for (Line l : o.lines) {
            if (l.zhushi == n.zhushi && l.food_id1 == n.food_id1 && l.food_id2 == n.food_id2
                    && l.food_id3 == n.food_id3 && l.food_id4 == n.food_id4) {
                l.quantity += qty;
                l.sumprice = round2(l.unit * l.quantity);
                return l;
            }
        }
        n.id = nextLineId++; n.pid = o.pid; n.hid = o.hid; n.bid = o.bid; n.uid = o.uid; n.create_time = when;
        n.zhushi_name = name(n.zhushi); n.food_id1_name = name(n.food_id1);
        n.food_id2_name = name(n.food_id2); n.food_id3_name = name(n.food_id3);
        n.dandian = foodIds.size() > 1 ? "n" : "y";
        JsonObject host = shopHost(o.hid, o.bid);
        User owner = users.get(o.uid);
        if (owner != null) n.jihao = owner.jihao;
        n.is_limit_time = foodIds.size() == 1 && isLimitFood(foodIds.get(0));
        double sum = 0;
        for (long id : foodIds) sum += foods.get(id).get("price").getAsDouble();
        if (foodIds.size() > 1 && host != null && dishes.size() >= 1 && dishes.size() <= 7
                && host.get("p" + dishes.size()).getAsDouble() > 0) {
            // 荤素配 price tier by the number of dishes, plus each dish's extra charge (o_price) and the
            // staple's price and extra charge, as the menu shows them
            sum = host.get("p" + dishes.size()).getAsDouble();
            for (long id : dishes) sum += foods.get(id).get("o_price").getAsDouble();
            if (n.zhushi > 0) sum += foods.get(n.zhushi).get("price").getAsDouble() + foods.get(n.zhushi).get("o_price").getAsDouble();
        }
        n.unit = round2(sum);
        n.quantity = qty;
        n.sumprice = round2(n.unit * qty);
        n.fn = foodIds.size() > 1 ? "荤素配" : n.food_id1_name;
        o.lines.add(n);
        return n;
    }

    private String name(long foodId) {
        return foodId > 0 && foods.containsKey(foodId) ? foods.get(foodId).get("fname").getAsString() : "";
    }
}
