// Stand-in for the app's HTTP backend (the real one cannot be had): the endpoint handlers. Each one
// reads its parameters, checks and changes State, and returns the "response" part of the answer;
// logical errors are thrown as ApiError(resultNum, resultMessage). Shapes follow the app's parsers.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.server.State.Charge;
import stub.server.State.Comment;
import stub.server.State.Coupon;
import stub.server.State.Line;
import stub.server.State.Message;
import stub.server.State.Order;
import stub.server.State.PayGroup;
import stub.server.State.User;
import stub.server.StubServer.ApiError;
import stub.server.StubServer.Params;

class Handlers {
    private final State s;
    private final SecureRandom random = new SecureRandom();

    Handlers(State s) {
        this.s = s;
    }

    private static ApiError err(int num, String msg) {
        return new ApiError(num, msg);
    }

    // ---------------------------------------------------------------- users

    JsonElement login(Params p) {
        User u = s.userByName(p.str("user_name"));
        if (u == null) throw err(40004, "账号不存在");
        String code = p.str("code"), pwd = p.str("password");
        if (!code.isEmpty()) {
            if (!code.equals(s.smsCodes.get(u.phone))) throw err(44004, "验证码错误");
        } else if (!pwd.isEmpty()) {
            if (!u.have_password || !pwd.equals(u.password)) throw err(15001, "账号或密码错误");
        } // neither: the splash logs a saved user in again with the user name only
        u.lastlogin_time = State.now();
        return userWrap(u);
    }

    private JsonObject userWrap(User u) {
        JsonObject r = new JsonObject();
        r.add("user", s.userJson(u));
        return r;
    }

    private User user(Params p) {
        User u = s.users.get(p.lng("user_id", 0));
        if (u == null) throw err(40004, "账号不存在");
        return u;
    }

    JsonElement userInfo(Params p) {
        User u = p.has("phone") ? s.userByName(p.str("phone")) : s.users.get(p.lng("user_id", 0));
        if (u == null || (p.has("phone") && !p.str("phone").equals(u.phone))) throw err(40004, "账号不存在");
        return userWrap(u);
    }

    JsonElement register(Params p) {
        String phone = p.str("phone");
        if (!phone.matches("1\\d{10}")) throw err(40001, "手机号格式错误");
        if (s.userByName(phone) != null) throw err(15002, "该手机号已注册");
        User u = new User();
        u.id = s.nextUserId++;
        u.phone = phone;
        u.tname = p.has("tname") ? p.str("tname") : p.str("name");
        u.uname = p.str("uname");
        u.hid = p.lng("host_id", 0);
        u.jihao = p.str("building");
        u.danyuan = p.str("unit");
        u.floor = p.str("floor");
        u.room = p.str("address");
        u.password = p.str("password");
        u.have_password = !u.password.isEmpty();
        u.create_time = u.lastlogin_time = State.now();
        s.users.put(u.id, u);
        JsonObject r = new JsonObject();
        r.addProperty("userId", u.id);
        return r;
    }

    JsonElement changeUserInfo(Params p) {
        User u = user(p);
        if (p.has("phone")) {
            User other = s.userByName(p.str("phone"));
            if (other != null && other != u) throw err(15002, "该手机号已注册");
            u.phone = p.str("phone");
        }
        if (p.has("host_id")) u.hid = p.lng("host_id", u.hid);
        // an empty name, building, unit or floor keeps the old one, as the app expects
        u.tname = nonEmpty(p, "tname", nonEmpty(p, "name", u.tname));
        u.jihao = nonEmpty(p, "building", u.jihao);
        u.danyuan = nonEmpty(p, "unit", u.danyuan);
        u.floor = nonEmpty(p, "floor", u.floor);
        if (p.has("address")) u.room = p.str("address");
        if (p.has("uname")) u.uname = p.str("uname");
        JsonObject r = new JsonObject();
        r.addProperty("result", "ok");
        return r;
    }

    private static String nonEmpty(Params p, String key, String old) {
        return p.has(key) && !p.str(key).isEmpty() ? p.str(key) : old;
    }

    JsonElement changeUserPhone(Params p) {
        User u = user(p);
        String phone = p.str("phone");
        if (!phone.matches("1\\d{10}")) throw err(40001, "手机号格式错误");
        if (!p.str("code").equals(s.smsCodes.get(phone)) || p.str("code").isEmpty()) throw err(44004, "验证码错误");
        User other = s.userByName(phone);
        if (other != null && other != u) throw err(15002, "该手机号已注册");
        u.phone = phone;
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        return r;
    }

    JsonElement password(Params p) {
        User u = user(p);
        String pwd = p.str("password");
        if (p.has("old_password") && !(u.have_password && p.str("old_password").equals(u.password)))
            throw err(15001, "原密码错误");
        if (p.has("phone") && !p.str("phone").equals(u.phone)) throw err(40001, "手机号与账号不符");
        if (pwd.isEmpty()) throw err(40001, "密码不能为空");
        if (pwd.equals(u.password) || u.oldPasswords.contains(pwd)) throw err(15010, "您曾经使用过这个密码，请换一个");
        if (!u.password.isEmpty()) u.oldPasswords.add(u.password);
        u.password = pwd;
        u.have_password = true;
        return new JsonPrimitive(true);
    }

    JsonElement sendCode(Params p) {
        String phone = p.str("phone");
        if (!phone.matches("1\\d{10}")) throw err(40001, "手机号格式错误");
        String code = String.format("%04d", random.nextInt(10000));
        s.smsCodes.put(phone, code);
        s.lastSmsPhone = phone;
        s.lastSmsCode = code;
        // The code goes only to this process's standard output and is kept in State; no SMS is
        // sent. A working backend has to get the code to the phone for the login and phone-change
        // checks to be passable by the user.
        System.out.println("[stub-server] 短信验证码 " + phone + ": " + code);
        return new JsonPrimitive(true);
    }

    JsonElement checkCode(Params p) {
        String code = p.str("code");
        if (code.isEmpty() || !code.equals(s.smsCodes.get(p.str("phone")))) throw err(44004, "验证码错误");
        return new JsonPrimitive(true);
    }

    JsonElement tempUserId(Params p) {
        JsonObject r = new JsonObject();
        r.addProperty("temp_user_id", s.nextTempId++);
        return r;
    }

    // ---------------------------------------------------------------- groups, shops, foods

    JsonElement groupInfo(Params p) {
        JsonObject r = new JsonObject();
        if (p.has("hid")) {
            JsonObject g = s.groups.get(p.lng("hid", 0));
            if (g == null) throw err(40004, "没有找到小组信息");
            r.add("host", strip(g));
        } else if (p.has("key")) {
            String key = p.str("key").trim().toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject g : s.groups.values()) {
                String hay = (str(g, "zh_name") + "|" + str(g, "keyword") + "|" + str(g, "address") + "|" + str(g, "dasha_name")).toLowerCase();
                if (!key.isEmpty() && hay.contains(key)) list.add(groupTemp(g, ""));
            }
            r.add("host", list);
        } else if (p.has("lng") && p.has("lat")) {
            double lng = p.dbl("lng", 0), lat = p.dbl("lat", 0);
            TreeMap<Double, JsonObject> near = new TreeMap<>();
            for (JsonObject g : s.groups.values()) {
                double d = distance(lat, lng, g.get("lat").getAsDouble(), g.get("lng").getAsDouble());
                if (d <= 20000) near.put(d + g.get("id").getAsLong() * 1e-6, g);
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<Double, JsonObject> e : near.entrySet()) {
                double d = e.getKey();
                data.add(groupTemp(e.getValue(), d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000)));
            }
            JsonObject host = new JsonObject();
            host.addProperty("title", "附近的小组");
            host.addProperty("url", "");
            host.add("data", data);
            r.add("host", host);
        } else {
            throw err(40001, "参数错误");
        }
        return r;
    }

    private JsonObject groupTemp(JsonObject g, String distance) {
        JsonObject t = new JsonObject();
        t.addProperty("id", g.get("id").getAsLong());
        t.addProperty("name", str(g, "zh_name"));
        t.addProperty("address", str(g, "address"));
        t.addProperty("sub", str(g, "sub"));
        t.addProperty("distance", distance);
        return t;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JsonElement groupShopInfo(Params p) {
        JsonArray list = new JsonArray();
        for (JsonObject host : s.shopHosts.values()) {
            if (p.has("host_id") && host.get("hid").getAsLong() != p.lng("host_id", -1)) continue;
            if (p.has("shop_id") && host.get("bid").getAsLong() != p.lng("shop_id", -1)) continue;
            list.add(hostJson(host));
        }
        return list;
    }

    /** Shops serving a group, in seed order. */
    private List<Long> shopsOf(long hid) {
        List<Long> bids = new ArrayList<>();
        for (long bid : s.shops.keySet()) if (s.shopHost(hid, bid) != null) bids.add(bid);
        return bids;
    }

    private JsonArray categoriesOf(long hid, long onlyBid) {
        JsonArray list = new JsonArray();
        for (JsonObject c : s.categories) {
            JsonArray bids = new JsonArray();
            for (long bid : shopsOf(hid)) {
                if (onlyBid > 0 && bid != onlyBid) continue;
                for (JsonObject sc : s.smallCategories)
                    if (sc.get("bid").getAsLong() == bid && str(sc, "catex").equals(str(c, "catex"))) {
                        bids.add(bid);
                        break;
                    }
            }
            if (bids.size() == 0) continue;
            JsonObject o = strip(c);
            o.add("shop", bids);
            list.add(o);
        }
        return list;
    }

    JsonElement shopList(Params p) {
        long hid = p.lng("host_id", 0);
        if (!s.groups.containsKey(hid)) throw err(40004, "没有找到小组信息");
        JsonObject shopList = new JsonObject(), hostList = new JsonObject();
        for (long bid : shopsOf(hid)) {
            shopList.add(String.valueOf(bid), shopJson(s.shops.get(bid)));
            hostList.add(String.valueOf(bid), hostJson(s.shopHost(hid, bid)));
        }
        JsonObject r = new JsonObject();
        r.add("categoryList", categoriesOf(hid, 0));
        r.add("shopList", shopList);
        r.add("shopHostList", hostList);
        return r;
    }

    JsonElement foodCategory(Params p) {
        return categoriesOf(p.lng("host_id", 0), p.lng("shop_id", 0));
    }

    JsonElement foodInShop(Params p) {
        long hid = p.lng("host_id", 0), bid = p.lng("shop_id", 0);
        String catex = p.str("category");
        JsonObject shop = s.shops.get(bid);
        if (shop == null || s.shopHost(hid, bid) == null) throw err(40004, "没有找到店铺");
        boolean zixuan = shop.has("_zixuan") && shop.get("_zixuan").getAsBoolean() && "a".equals(catex);
        JsonArray cats = new JsonArray();
        TreeMap<String, JsonArray> zones = new TreeMap<>();
        for (JsonObject sc : s.smallCategories) {
            if (sc.get("bid").getAsLong() != bid || !str(sc, "catex").equals(catex)) continue;
            JsonObject out = strip(sc);
            JsonArray foods = new JsonArray();
            for (JsonElement f : sc.getAsJsonArray("foodList")) {
                JsonObject food = foodJson(s.foods.get(f.getAsJsonObject().get("id").getAsLong()), sc);
                long catId = food.get("cat_id").getAsLong();
                if (zixuan && (catId == 1 || catId == 2)) {
                    double price = food.get("price").getAsDouble();
                    String zone = price == Math.floor(price) ? String.valueOf((long) price) : String.valueOf(price);
                    zones.computeIfAbsent(zone, k -> new JsonArray()).add(food);
                } else {
                    foods.add(food);
                }
            }
            out.add("foodList", foods);
            if (!zixuan || foods.size() > 0) cats.add(out);
        }
        if (!zixuan) return cats;
        // 自选 shape: small categories beside the dishes grouped by price zone
        JsonObject food = new JsonObject();
        for (Map.Entry<String, JsonArray> e : zones.entrySet()) food.add(e.getKey(), e.getValue());
        JsonObject r = new JsonObject();
        r.add("catex", cats);
        r.add("food", food);
        return r;
    }

    JsonElement shopTime(Params p) {
        JsonObject host = s.shopHost(p.lng("host_id", 0), p.lng("shop_id", 0));
        if (host == null) throw err(40004, "没有找到店铺");
        JsonObject times = hostJson(host).getAsJsonObject("time_list");
        // only the slots open now: the cart offers the first one's times, the shop detail counts down the last
        times.entrySet().removeIf(e -> "no".equals(str(e.getValue().getAsJsonObject(), "rest_time")));
        if (times.size() == 0) throw err(33004, "当前时间不在送餐时间内");
        return times;
    }

    /** Seconds until the end of a delivery slot when now lies inside it, else -1. */
    private static long secondsLeft(JsonObject slot) {
        long dayStart = State.todayStart(), now = State.now();
        long start = dayStart + minutes(str(slot, "start")) * 60L, end = dayStart + minutes(str(slot, "end")) * 60L;
        return now >= start && now < end ? end - now : -1;
    }

    private static int minutes(String hhmm) {
        String[] t = hhmm.split(":");
        return Integer.parseInt(t[0].trim()) * 60 + Integer.parseInt(t[1].trim());
    }

    JsonElement banner(Params p) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.config.getAsJsonObject("banners").entrySet()) {
            JsonObject b = strip(e.getValue().getAsJsonObject());
            b.addProperty("pic_url", str(b, "pic"));
            r.add(e.getKey(), b);
        }
        return r;
    }

    JsonElement homeMessage(Params p) {
        return strip(s.config.getAsJsonObject("home_message"));
    }

    JsonElement moreHtml(Params p) {
        JsonElement page = s.config.getAsJsonObject("pages").get(p.str("type"));
        if (page == null) throw err(40004, "页面不存在");
        JsonObject r = new JsonObject();
        r.add("data", page);
        return r;
    }

    JsonElement jifenPrize(Params p) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"score_to_goods", "user_level_conf", "socre_to_cash"}) r.add(k, s.config.get(k).deepCopy());
        return r;
    }

    JsonElement config(Params p) {
        return s.config.get("config").deepCopy();
    }

    // ---------------------------------------------------------------- cart

    private List<long[]> parseFoods(String foods) {
        List<long[]> items = new ArrayList<>();
        for (String part : foods.split("[-,]")) {
            if (part.trim().isEmpty()) continue;
            String[] kv = part.split(":");
            try {
                items.add(new long[]{Long.parseLong(kv[0].trim()), kv.length > 1 ? Long.parseLong(kv[1].trim()) : 1});
            } catch (NumberFormatException e) {
                throw err(40001, "参数错误");
            }
        }
        return items;
    }

    private Order cartOf(long owner, long hid, long bid) {
        for (Order o : s.orders.values())
            if ("cart".equals(o.state) && o.uid == owner && o.hid == hid && o.bid == bid) return o;
        return null;
    }

    private boolean shopOpen(long hid, long bid) {
        JsonObject shop = s.shops.get(bid);
        int business = shop == null ? 0 : shop.get("business").getAsInt();
        return s.shopHost(hid, bid) != null && (business == 1 || business == 4);
    }

    /** Quantity of one food in all carts of an owner. */
    private int inCarts(long owner, long foodId) {
        int n = 0;
        for (Order o : s.orders.values())
            if ("cart".equals(o.state) && o.uid == owner)
                for (Line l : o.lines) if (l.foodIds().contains(foodId)) n += l.quantity;
        return n;
    }

    /** Whether the user has a live (unpaid or placed) order of today holding the food. */
    private boolean boughtToday(long uid, long foodId, List<Order> except) {
        for (Order o : s.orders.values()) {
            if (o.uid != uid || except.contains(o) || !("placed".equals(o.state) || "unpaid".equals(o.state))) continue;
            if (Math.max(o.do_time, o.create_time) < State.todayStart()) continue;
            for (Line l : o.lines) if (l.foodIds().contains(foodId)) return true;
        }
        return false;
    }

    /** Stock and once-a-day checks of one cart line after a change (31015 / 32015). */
    private void checkLine(long owner, Line l) {
        for (long id : l.foodIds())
            if (inCarts(owner, id) > s.foods.get(id).get("num").getAsInt()) throw err(31015, "菜品库存不足");
        if (l.is_limit_time && (l.quantity > 1 || boughtToday(owner, l.food_id1, List.of())))
            throw err(32015, "该菜品一个账号当天只能订一份喔");
    }

    private void setQuantity(Order cart, Line l, int quantity) {
        l.quantity = quantity;
        l.sumprice = State.round2(l.unit * quantity);
        if (quantity <= 0) cart.lines.remove(l);
        if (cart.lines.isEmpty()) s.orders.remove(cart.pid);
    }

    JsonElement addCart(Params p) {
        long owner = p.lng("temp_user_id", 0), hid = p.lng("host_id", 0);
        List<long[]> items = parseFoods(p.str("foods"));
        if (owner <= 0 || items.isEmpty()) throw err(40001, "参数错误");
        List<Long> ids = new ArrayList<>();
        for (long[] item : items) {
            if (!s.foods.containsKey(item[0])) throw err(31015, "菜品已下架");
            ids.add(item[0]);
        }
        long bid = s.foods.get(ids.get(0)).get("bid").getAsLong();
        for (long id : ids) if (s.foods.get(id).get("bid").getAsLong() != bid) throw err(40001, "不能跨店铺搭配");
        if (!shopOpen(hid, bid)) throw err(31019, "商家状态已变化");
        int qty = (int) Math.max(1, items.get(0)[1]);
        Order cart = cartOf(owner, hid, bid);
        if (cart == null) cart = s.newOrder(owner, hid, bid, State.now());
        Line l = s.addLine(cart, ids, qty, State.now());
        try {
            checkLine(owner, l);
        } catch (ApiError e) {
            setQuantity(cart, l, l.quantity - qty);
            throw e;
        }
        return new JsonPrimitive("ok");
    }

    JsonElement changeCart(Params p) {
        long owner = p.lng("temp_user_id", 0), lineId = p.lng("order_id", 0);
        int delta = (int) p.lng("quantity", 0);
        for (Order cart : new ArrayList<>(s.orders.values())) {
            if (!"cart".equals(cart.state) || cart.uid != owner) continue;
            for (Line l : new ArrayList<>(cart.lines)) {
                if (l.id != lineId) continue;
                if (delta > 0 && !shopOpen(cart.hid, cart.bid)) throw err(31019, "商家状态已变化");
                int old = l.quantity;
                setQuantity(cart, l, old + delta);
                if (delta > 0) {
                    try {
                        checkLine(owner, l);
                    } catch (ApiError e) {
                        setQuantity(cart, l, old);
                        throw e;
                    }
                }
                return new JsonPrimitive("ok");
            }
        }
        throw err(40004, "购物车中没有该菜品");
    }

    /** Moves the carts of a temp id to the logged-in user. */
    private void mergeCarts(long temp, long uid) {
        for (Order o : new ArrayList<>(s.orders.values())) {
            if (!"cart".equals(o.state) || o.uid != temp) continue;
            Order target = cartOf(uid, o.hid, o.bid);
            if (target == null) {
                o.uid = uid;
                for (Line l : o.lines) l.uid = uid;
                continue;
            }
            for (Line l : o.lines) s.addLine(target, l.foodIds(), l.quantity, l.create_time);
            s.orders.remove(o.pid);
        }
    }

    /** The shop promotions an order meets: name -> PromotionDTO into out; returns the money saved. */
    private double promotions(Order o, int payType, JsonObject out) {
        double save = 0;
        JsonObject shop = s.shops.get(o.bid);
        if (shop == null) return 0;
        for (Map.Entry<String, JsonElement> type : shop.getAsJsonObject("promotion").entrySet()) {
            for (Map.Entry<String, JsonElement> e : type.getValue().getAsJsonObject().entrySet()) {
                JsonObject pr = e.getValue().getAsJsonObject();
                if (pr.has("_min") && o.sum() < pr.get("_min").getAsDouble()) continue;
                if ("online".equals(str(pr, "limitPayType")) && payType == 0) continue;
                out.add(type.getKey() + (type.getValue().getAsJsonObject().size() > 1 ? e.getKey() : ""), promoOut(pr));
                if ("save_money".equals(str(pr, "promotionType"))) save += pr.get("promotionOff").getAsDouble() * pr.get("count").getAsInt();
            }
        }
        return State.round2(save);
    }

    JsonElement queryCart(Params p) {
        long temp = p.lng("temp_user_id", 0), uid = p.lng("user_id", 0), hid = p.lng("host_id", 0);
        int payType = (int) p.lng("pay_type", 0);
        boolean withPromotion = p.lng("have_promotion", 0) == 1;
        if (uid > 0 && temp > 0 && temp != uid) mergeCarts(temp, uid);
        long owner = uid > 0 ? uid : temp;
        JsonObject order = new JsonObject(), promotion = new JsonObject(), htmlTag = new JsonObject(), coupon = new JsonObject();
        int quantity = 0;
        double sum = 0;
        List<Long> bids = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (!"cart".equals(o.state) || o.uid != owner || o.hid != hid) continue;
            order.add(String.valueOf(o.pid), payOrderJson(o));
            quantity += o.quantity();
            sum += o.sum();
            bids.add(o.bid);
            if (withPromotion) {
                JsonObject tags = new JsonObject();
                JsonObject save = new JsonObject();
                save.addProperty("saveMoney", promotions(o, payType, tags));
                promotion.add(String.valueOf(o.pid), save);
                htmlTag.add(String.valueOf(o.pid), tags);
            }
        }
        if (withPromotion) promotion.add("htmlTag", htmlTag);
        if (uid > 0) {
            for (Coupon c : s.usableCoupons(uid)) {
                String key = c.coupon_type == 2 ? "host" : String.valueOf(c.bid);
                if (c.coupon_type != 2 && !bids.contains((long) c.bid)) continue;
                if (!coupon.has(key)) coupon.add(key, new JsonArray());
                coupon.getAsJsonArray(key).add(couponJson(c));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("quantity", quantity);
        r.addProperty("sum_price", State.round2(sum));
        r.add("order", order);
        r.add("promotion", promotion);
        r.add("coupon", coupon);
        return r;
    }

    // ---------------------------------------------------------------- orders

    private List<Order> ordersOf(String pids, int notFound) {
        List<Order> list = new ArrayList<>();
        for (String id : pids.split("-")) {
            if (id.trim().isEmpty()) continue;
            Order o;
            try {
                o = s.orders.get(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                o = null;
            }
            if (o == null) throw err(notFound, "订单不存在");
            list.add(o);
        }
        if (list.isEmpty()) throw err(notFound, "订单不存在");
        return list;
    }

    JsonElement createOrder(Params p) {
        long now = State.now();
        User u = s.users.get(p.lng("user_id", 0));
        if (u == null) throw err(40004, "请先登录");
        long temp = p.lng("temp_user_id", 0);
        int payType = (int) p.lng("pay_type", 0);
        List<Order> list = ordersOf(p.str("order_id"), 36026);
        for (Order o : list)
            if (!"cart".equals(o.state) || (o.uid != u.id && o.uid != temp)) throw err(36026, "订单不存在");

        // delivery times "pid:timeKey.deliveryKey-…" and remarks "pid:-:text-:-pid:-:text"
        Map<Long, String> candao = new LinkedHashMap<>(), remark = new LinkedHashMap<>();
        for (String part : p.str("delivery_time").split("-")) {
            String[] kv = part.split(":");
            if (kv.length < 2) continue;
            String[] keys = kv[1].split("\\.");
            Order o = s.orders.get(parseLong(kv[0]));
            if (o == null || !list.contains(o) || keys.length < 2) throw err(36034, "请重新选择送餐时间");
            JsonObject slot = s.shopHost(o.hid, o.bid).getAsJsonObject("time_list").getAsJsonObject(keys[0]);
            JsonObject at = slot == null ? null : slot.getAsJsonObject("list").getAsJsonObject(keys[1]);
            if (at == null) throw err(36034, "请重新选择送餐时间");
            candao.put(o.pid, str(at, "delivery"));
        }
        for (String part : p.str("message").split("-:-")) {
            int i = part.indexOf(":-:");
            if (i > 0) remark.put(parseLong(part.substring(0, i)), part.substring(i + 3));
        }
        for (Order o : list) if (!candao.containsKey(o.pid) && o.candao.isEmpty()) throw err(36040, "必须选择送餐时间");

        // stock and limit-time sale
        Map<Long, Integer> need = new LinkedHashMap<>();
        for (Order o : list) for (Line l : o.lines) for (long id : l.foodIds()) need.merge(id, l.quantity, Integer::sum);
        for (Map.Entry<Long, Integer> e : need.entrySet()) {
            if (e.getValue() > s.foods.get(e.getKey()).get("num").getAsInt()) throw err(36037, "菜品库存不足");
            if (s.isLimitFood(e.getKey()) && (e.getValue() > 1 || boughtToday(u.id, e.getKey(), list)))
                throw err(36038, "限时抢超时或当天已经买过");
        }

        // promotions and coupons
        Map<Order, JsonObject> promos = new LinkedHashMap<>();
        Map<Order, Double> due = new LinkedHashMap<>();
        boolean withCoupon = !p.str("coupon").trim().isEmpty();   // 饭票不与减钱优惠共享
        for (Order o : list) {
            JsonObject tags = new JsonObject();
            o.saveMoney = promotions(o, payType, tags);
            if (withCoupon) {
                o.saveMoney = 0;
                tags.entrySet().removeIf(e -> "save_money".equals(str(e.getValue().getAsJsonObject(), "promotionType")));
            }
            promos.put(o, tags);
            due.put(o, Math.max(0, o.sum() - o.saveMoney));
        }
        List<Coupon> used = new ArrayList<>();
        Map<Coupon, Order> couponTarget = new LinkedHashMap<>();
        Map<Order, Double> couponMoney = new LinkedHashMap<>();
        boolean hostUsed = false;
        for (String id : p.str("coupon").split("-")) {
            if (id.trim().isEmpty()) continue;
            Coupon c = s.coupons.get(parseLong(id));
            if (c == null || c.uid != u.id || c.effectiveStatus() != 1 || used.contains(c)) throw err(36030, "饭票不可用");
            Order target = null;
            if (c.coupon_type == 2) {
                double total = 0;
                for (Order o : list) total += o.sum();
                if (hostUsed || total < c.limit_price) throw err(36015, "饭票不可用");
                hostUsed = true;
                for (Order o : list) if (target == null || due.get(o) - couponMoney.getOrDefault(o, 0.0) > due.get(target) - couponMoney.getOrDefault(target, 0.0)) target = o;
            } else {
                for (Order o : list) if (o.bid == c.bid) target = o;
                if (target == null || target.sum() < c.limit_price) throw err(36015, "饭票不可用");
                for (Coupon other : used) if (other.coupon_type != 2 && other.bid == c.bid) throw err(36015, "饭票不可用");
            }
            used.add(c);
            couponTarget.put(c, target);
            couponMoney.merge(target, c.price, Double::sum);
        }

        // points: prizes "id:count-…" and score_to_cash (points turned into money)
        int prizePoints = 0;
        StringBuilder prizeText = new StringBuilder();
        for (String part : p.str("score").split("-")) {
            String[] kv = part.split(":");
            if (kv.length < 2) continue;
            JsonObject prize = s.config.getAsJsonObject("score_to_goods").getAsJsonObject(kv[0].trim());
            if (prize == null) throw err(36027, "没有足够的积分");
            int count = (int) parseLong(kv[1]);
            prizePoints += prize.get("score").getAsInt() * count;
            for (int i = 0; i < count; i++) prizeText.append(prizeText.length() > 0 ? "," : "").append(str(prize, "content"));
        }
        int cashPoints = (int) p.lng("score_to_cash", 0);
        Map.Entry<String, JsonElement> level = s.levelOf(u);
        int perYuan = level == null ? 100 : Integer.parseInt(level.getKey());
        double jifenMoney = cashPoints > 0 ? State.round2(cashPoints / (double) perYuan) : 0;
        if (prizePoints + cashPoints > u.jifen) throw err(36027, "没有足够的积分");

        // balance
        double cash = p.dbl("cash", 0);
        if (cash > u.bao + 1e-6) throw err(36028, "没有足够的余额");
        double total = 0;
        for (Order o : list) {
            due.put(o, Math.max(0, due.get(o) - couponMoney.getOrDefault(o, 0.0)));
            total += due.get(o);
        }
        if (cash < 0 || cash > total - jifenMoney + 0.001) throw err(36039, "余额支付金额错误");
        double remaining = State.round2(total - jifenMoney - cash);
        if (payType == 3 && remaining > 0.001) throw err(36039, "余额支付金额错误");
        boolean online = (payType == 1 || payType == 2) && remaining > 0.001;

        // apply
        u.bao = State.round2(u.bao - cash);
        if (cash > 0) s.addBalance(u.id, "订单消费", -cash);
        u.jifen -= prizePoints + cashPoints;
        if (cashPoints > 0) s.addJifen(u.id, 5, -cashPoints);
        if (prizePoints > 0) s.addJifen(u.id, 51, -prizePoints);
        for (Map.Entry<Long, Integer> e : need.entrySet()) {
            JsonObject food = s.foods.get(e.getKey());
            food.addProperty("num", food.get("num").getAsInt() - e.getValue());
            food.addProperty("saled_num", food.get("saled_num").getAsInt() + e.getValue());
        }
        double leftJifen = jifenMoney, leftCash = cash;
        PayGroup group = null;
        if (online) {
            group = new PayGroup();
            group.id = s.nextGroupId++;
            group.uid = u.id;
            group.type = payType == 1 ? 4 : 5;
            group.ctime = now;
            group.online = remaining;
            group.out_trade_no = "T" + State.fmt(now, "yyyyMMddHHmmss") + group.id;
            s.payGroups.put(group.id, group);
        }
        List<String> pids = new ArrayList<>();
        for (Order o : list) {
            double d = due.get(o);
            o.jifenMoney = State.round2(Math.min(d, leftJifen));
            leftJifen -= o.jifenMoney;
            o.jifenUsed = jifenMoney > 0 ? (int) Math.round(cashPoints * o.jifenMoney / jifenMoney) : 0;
            o.cash = State.round2(Math.min(d - o.jifenMoney, leftCash));
            leftCash -= o.cash;
            o.couponMoney = State.round2(couponMoney.getOrDefault(o, 0.0));
            o.online = online ? State.round2(d - o.jifenMoney - o.cash) : 0;
            for (Coupon c : used) {
                if (couponTarget.get(c) != o) continue;
                c.status = 2;
                c.used_pid = o.pid;
                c.used_price = c.price;
                c.used_time = State.fmt(now, "yyyy-MM-dd HH:mm:ss");
                o.coupons.add(c.id);
            }
            o.promos = promos.get(o);
            o.uid = u.id;
            for (Line l : o.lines) l.uid = u.id;
            o.payType = payType;
            o.do_time = now;
            if (candao.containsKey(o.pid)) o.candao = candao.get(o.pid);
            if (remark.containsKey(o.pid)) o.beizhu = remark.get(o.pid);
            JsonObject deliveryGroup = s.groups.get(o.hid);
            o.getJifen = Math.floor(o.sum()) * (deliveryGroup == null ? 1 : deliveryGroup.get("double_jifen").getAsDouble());
            if (prizePoints > 0 && o == list.get(0)) {
                o.prize = new JsonObject();
                o.prize.addProperty("text", prizeText.toString());
                o.prize.addProperty("jifen", prizePoints);
                o.prize.addProperty("bid", o.bid);
                o.jifenUsed += prizePoints;
            }
            if (online) {
                o.state = "unpaid";
                o.groupId = group.id;
                pids.add(String.valueOf(o.pid));
            } else {
                place(u, o);
            }
        }
        if (group != null) group.pids = String.join("-", pids);
        u.last_buy = now;
        JsonObject r = new JsonObject();
        r.addProperty("result", "ok");
        if (online) r.add("payInfo", payInfo(group.out_trade_no, remaining, "订单支付"));
        return r;
    }

    /** An order becomes placed: points and growth value are awarded. */
    private void place(User u, Order o) {
        o.state = "placed";
        o.placed = true;
        if (!o.jifenAwarded) {
            o.jifenAwarded = true;
            u.jifen += o.getJifen;
            s.addJifen(u.id, 1, o.getJifen);
            int value = (int) Math.floor(o.sum());
            u.user_value += value;
            s.addValue(u.id, "下单", value);
        }
    }

    private JsonObject payInfo(String outTradeNo, double amount, String subject) {
        JsonObject pi = new JsonObject();
        String fee = String.format("%.2f", amount);
        pi.addProperty("out_trade_no", outTradeNo);
        pi.addProperty("outTradeNo", outTradeNo);
        // Every signature field here is fixed text ("stub", "STUB"), not an RSA signature over the
        // parameters, and the partner, seller, app and prepay ids are made up. The Alipay and
        // WeChat Pay client SDKs check these against their own servers, so a payment started from
        // this info does not go through.
        pi.addProperty("param_str", "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + outTradeNo + "\"&subject=\""
                + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + fee + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"15m\"&sign=\"stub\"&sign_type=\"RSA\"");
        pi.addProperty("appid", "wxstubappid");
        pi.addProperty("partnerid", "stub");
        pi.addProperty("prepayid", "wx" + outTradeNo);
        pi.addProperty("package", "Sign=WXPay");
        pi.addProperty("noncestr", Long.toHexString(random.nextLong()));
        pi.addProperty("timestamp", String.valueOf(State.now()));
        pi.addProperty("sign", "STUB");
        pi.addProperty("total_fee", fee);
        return pi;
    }

    JsonElement orderStatus(Params p) {
        boolean paid = true;
        for (Order o : ordersOf(p.str("order_id"), 36026)) paid &= "placed".equals(o.state);
        return new JsonPrimitive(paid);
    }

    JsonElement orderInfo(Params p) {
        long uid = p.lng("user_id", 0);
        int type = (int) p.lng("type", 0);
        long today = State.todayStart();
        List<JsonObject> pay = new ArrayList<>(), unpay = new ArrayList<>();
        List<Order> mine = new ArrayList<>(s.orders.values());
        Collections.reverse(mine);
        for (Order o : mine) {
            if (o.uid != uid || !o.placed) continue;
            if ((type == 0) == (o.do_time >= today)) pay.add(finalJson(o));
        }
        if (type == 0) {
            List<PayGroup> groups = new ArrayList<>(s.payGroups.values());
            Collections.reverse(groups);
            for (PayGroup g : groups) if (g.uid == uid && g.ctime >= today && !groupPlaced(g)) unpay.add(unpayJson(g));
        }
        JsonObject r = new JsonObject();
        r.add("pay", page(pay, p));
        r.add("unpay", page(unpay, p));
        return r;
    }

    private boolean groupPlaced(PayGroup g) {
        for (Order o : s.orders.values()) if (o.groupId == g.id && o.placed) return true;
        return false;
    }

    JsonElement cancelOrder(Params p) {
        if (!p.has("order_id")) throw err(40001, "参数错误");
        long uid = p.lng("user_id", 0);
        List<Order> list = ordersOf(p.str("order_id"), 39006);
        for (Order o : list) if ("cart".equals(o.state) || (uid > 0 && o.uid != uid)) throw err(39006, "订单不存在");
        for (Order o : list) {
            if ("cancelled".equals(o.state)) continue;
            User u = s.users.get(o.uid);
            if (u != null) {
                if (o.cash > 0) {
                    u.bao = State.round2(u.bao + o.cash);
                    s.addBalance(u.id, "订单取消退款", o.cash);
                }
                if (o.jifenUsed > 0) {
                    u.jifen += o.jifenUsed;
                    s.addJifen(u.id, o.prize != null ? 52 : 4, o.jifenUsed);
                }
                if (o.jifenAwarded && o.placed) {
                    u.jifen -= o.getJifen;
                    s.addJifen(u.id, 2, -o.getJifen);
                    o.jifenAwarded = false;
                }
            }
            for (long id : o.coupons) {
                Coupon c = s.coupons.get(id);
                c.status = 1;
                c.used_pid = 0;
                c.used_price = 0;
                c.used_time = "";
            }
            for (Line l : o.lines)
                for (long id : l.foodIds()) {
                    JsonObject food = s.foods.get(id);
                    food.addProperty("num", food.get("num").getAsInt() + l.quantity);
                    food.addProperty("saled_num", food.get("saled_num").getAsInt() - l.quantity);
                }
            o.state = "cancelled";
            PayGroup g = s.payGroups.get(o.groupId);
            if (g != null) {
                boolean all = true;
                for (Order other : s.orders.values()) if (other.groupId == g.id) all &= "cancelled".equals(other.state);
                if (all) g.is_delete = 2;
            }
        }
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------- balance

    JsonElement charge(Params p) {
        User u = user(p);
        double cash = p.dbl("cash", 0);
        int payType = (int) p.lng("pay_type", 0);
        if (cash <= 0) throw err(40001, "充值金额错误");
        if (payType != 1 && payType != 2) throw err(40001, "请选择支付方式");
        Charge c = new Charge();
        c.out_trade_no = "C" + State.fmt(State.now(), "yyyyMMddHHmmss") + (s.nextChargeNo++);
        c.user_id = u.id;
        c.cash = State.round2(cash);
        c.pay_type = payType;
        c.ctime = State.now();
        s.charges.put(c.out_trade_no, c);
        JsonObject r = new JsonObject();
        r.add("payInfo", payInfo(c.out_trade_no, c.cash, "余额充值"));
        return r;
    }

    /** Confirms a top-up: true only once the payment really came in (never, with no pay service). */
    JsonElement checkCharge(Params p) {
        Charge c = s.charges.get(p.str("order_id"));
        if (c == null) throw err(40004, "充值记录不存在");
        User u = s.users.get(c.user_id);
        if (c.paid && !c.credited && u != null) {
            c.credited = true;
            u.bao = State.round2(u.bao + c.cash);
            s.addBalance(u.id, "充值", c.cash);
        }
        return new JsonPrimitive(c.paid);
    }

    JsonElement payBack(Params p) {
        User u = user(p);
        double credit = State.round2(u.after_pay_credit);
        if (credit > 0) {
            if (u.bao + 1e-6 < credit) throw err(36028, "没有足够的余额");
            u.bao = State.round2(u.bao - credit);
            s.addBalance(u.id, "还款", -credit);
        }
        u.after_pay_credit = 0;
        u.need_pay_credit = false;
        u.need_pay_credit_date = "";
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------- coupons, points, ledgers

    JsonElement userFanpiao(Params p) {
        long uid = p.lng("user_id", 0);
        List<JsonObject> list = new ArrayList<>();
        long use = 0, expire = 0, usedCount = 0;
        for (int want : new int[]{1, 4, 2, 3}) {
            for (Coupon c : s.coupons.values()) {
                if (c.uid != uid || c.effectiveStatus() != want) continue;
                list.add(couponJson(c));
                if (want == 1) use++;
                else if (want == 2) usedCount++;
                else if (want == 3) expire++;
            }
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("use", use);
        sum.addProperty("expire", expire);
        sum.addProperty("used", usedCount);
        JsonObject r = new JsonObject();
        r.add("sum", sum);
        r.add("list", page(list, p));
        return r;
    }

    JsonElement readFanpiao(Params p) {
        user(p).unread_coupon_num = 0;
        return new JsonPrimitive(true);
    }

    /** The user's rows of a log, newest first, one page of them. */
    private JsonElement newestFirst(List<? extends State.Owned> rows, Params p) {
        List<JsonObject> list = new ArrayList<>();
        for (State.Owned r : rows) if (r.uid == p.lng("user_id", 0)) list.add(0, State.GSON.toJsonTree(r).getAsJsonObject());
        return page(list, p);
    }

    JsonElement userJifen(Params p) {
        return newestFirst(s.jifenLog, p);
    }

    JsonElement userValue(Params p) {
        return newestFirst(s.valueLog, p);
    }

    JsonElement userBalance(Params p) {
        return newestFirst(s.balanceLog, p);
    }

    JsonElement userInvite(Params p) {
        return newestFirst(s.invites, p);
    }

    // ---------------------------------------------------------------- feedback, messages

    JsonElement feedback(Params p) {
        String content = p.str("content");
        if (content.trim().isEmpty()) throw err(40001, "内容不能为空");
        Message m = new Message();
        m.id = s.nextMessageId++;
        m.uid = p.lng("user_id", 0);
        m.content = content;
        m.create_time = State.fmt(State.now(), "yyyy-MM-dd HH:mm:ss");
        long parentId = p.lng("parent_id", 0);
        if (parentId > 0) {
            Message thread = s.messages.get(parentId);
            if (thread == null) throw err(40004, "消息不存在");
            m.parent_id = parentId;
            m.hid = thread.hid;
            m.bid = thread.bid;
            m.shopName = thread.shopName;
            thread.replyList.add(m);
        } else {
            m.hid = p.lng("host_id", 0);
            m.bid = p.lng("shop_id", 0);
            m.shopName = s.shopName(m.bid);
            m.statusList.add(Map.of("content", "待处理"));
            s.messages.put(m.id, m);
        }
        return new JsonPrimitive(String.valueOf(m.id));
    }

    JsonElement messageRecord(Params p) {
        long uid = p.lng("user_id", 0);
        int kind = p.lng("type", 5) == 1 ? 1 : 5;
        List<JsonObject> list = new ArrayList<>();
        int unread = 0;
        for (Message m : s.messages.values()) {
            if (m.uid != uid || m.kind != kind) continue;
            boolean isUnread = "N".equals(m.read) && kind == 1;
            for (Message r : m.replyList) isUnread |= "n".equals(r.type) && "N".equals(r.read);
            if (isUnread) unread++;
            list.add(0, State.GSON.toJsonTree(m).getAsJsonObject());
        }
        JsonObject r = new JsonObject();
        r.addProperty("unread", unread);
        r.add("list", page(list, p));
        return r;
    }

    JsonElement changeMsgStatus(Params p) {
        Message m = s.messages.get(p.lng("mes_id", 0));
        if (m == null) throw err(40004, "消息不存在");
        long type = p.lng("type", 0);
        if (type == 1) {
            m.read = "Y";
            for (Message r : m.replyList) r.read = "Y";
        } else if (type == 2) {
            m.status = "y";
            m.statusList.add(Map.of("content", "满意，已解决"));
        } else {
            throw err(40001, "参数错误");
        }
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------- reviews, recommendations

    private List<Long> likedFoods(String ids) {
        List<Long> list = new ArrayList<>();
        for (String id : ids.split("[,-]")) {
            long f = parseLong(id);
            if (s.foods.containsKey(f)) list.add(f);
        }
        return list;
    }

    JsonElement foodComment(Params p) {
        long uid = p.lng("user_id", 0);
        Order o = s.orders.get(p.lng("order_id", 0));
        if (o == null || o.uid != uid || !"placed".equals(o.state)) throw err(39006, "订单不存在");
        if (o.is_praise) throw err(40005, "该订单已评价");
        Comment c = new Comment();
        c.uid = uid;
        c.pid = o.pid;
        c.ctime = State.fmt(State.now(), "yyyy-MM-dd HH:mm");
        c.shopName = c.shop_name = s.shopName(o.bid);
        c.food_feedback = (float) p.dbl("food_star", 5);
        c.service_feedback = (float) p.dbl("service_star", 5);
        c.feedback_content = p.str("content");
        for (long f : likedFoods(p.str("food_ids"))) {
            JsonObject food = s.foods.get(f);
            food.addProperty("zan", food.get("zan").getAsInt() + 1);
            c.food_names.put(String.valueOf(f), food.get("fname").getAsString());
        }
        s.comments.add(c);
        o.is_praise = true;
        return new JsonPrimitive(true);
    }

    JsonElement getFoodComment(Params p) {
        List<JsonObject> list = new ArrayList<>();
        for (Comment c : s.comments) if (c.uid == p.lng("user_id", 0)) list.add(0, State.GSON.toJsonTree(c).getAsJsonObject());
        return page(list, p);
    }

    JsonElement foodPraise(Params p) {
        Order o = s.orders.get(p.lng("order_id", 0));
        if (o == null || !o.placed) throw err(39006, "订单不存在");
        for (long f : likedFoods(p.str("food_ids"))) {
            JsonObject food = s.foods.get(f);
            food.addProperty("zan", food.get("zan").getAsInt() + 1);
        }
        o.is_praise = true;
        return new JsonPrimitive(true);
    }

    JsonElement recommend(Params p) {
        if (p.str("name").trim().isEmpty()) throw err(40001, "请填写餐厅名称");
        State.Recommendation r = new State.Recommendation();
        r.id = s.nextRecommendId++;
        r.user_id = p.lng("user_id", 0);
        r.host_id = p.lng("host_id", 0);
        r.name = p.str("name");
        r.phone = p.str("phone");
        r.desc = p.str("desc");
        r.ctime = State.now();
        s.recommendations.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        return o;
    }

    // ---------------------------------------------------------------- JSON builders

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy without the server-side keys (those starting with _). */
    static JsonObject strip(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            JsonElement v = e.getValue();
            c.add(e.getKey(), v.isJsonObject() ? strip(v.getAsJsonObject()) : v.deepCopy());
        }
        return c;
    }

    private static JsonArray page(List<JsonObject> list, Params p) {
        int size = (int) Math.max(1, p.lng("page_size", 20)), page = (int) Math.max(0, p.lng("page", 0));
        JsonArray a = new JsonArray();
        for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) a.add(list.get(i));
        return a;
    }

    /** PromotionDTO: camelCase keys plus snake_case aliases. */
    private static JsonObject promoOut(JsonObject pr) {
        JsonObject o = strip(pr);
        o.addProperty("promotion_type", str(pr, "promotionType"));
        o.addProperty("promotion_content", str(pr, "promotionContent"));
        o.addProperty("promotion_off", pr.get("promotionOff").getAsDouble());
        o.addProperty("limit_pay_type", str(pr, "limitPayType"));
        return o;
    }

    private JsonObject shopJson(JsonObject shop) {
        JsonObject o = strip(shop);
        JsonObject promo = new JsonObject();
        for (Map.Entry<String, JsonElement> type : shop.getAsJsonObject("promotion").entrySet()) {
            JsonObject m = new JsonObject();
            for (Map.Entry<String, JsonElement> e : type.getValue().getAsJsonObject().entrySet())
                m.add(e.getKey(), promoOut(e.getValue().getAsJsonObject()));
            promo.add(type.getKey(), m);
        }
        o.add("promotion", promo);
        return o;
    }

    /** ShopInfoDTO with each delivery slot's rest_time ("no" or seconds left to order). */
    private JsonObject hostJson(JsonObject host) {
        JsonObject o = strip(host);
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("time_list").entrySet()) {
            long left = secondsLeft(e.getValue().getAsJsonObject());
            e.getValue().getAsJsonObject().addProperty("rest_time", left > 0 ? String.valueOf(left) : "no");
        }
        return o;
    }

    private JsonObject foodJson(JsonObject food, JsonObject sc) {
        JsonObject o = strip(food);
        o.addProperty("catex", str(sc, "catex"));
        o.addProperty("cname", str(sc, "cname"));
        if ("_today".equals(str(food, "open_date"))) o.addProperty("open_date", State.fmt(State.now(), "yyyyMMdd"));
        return o;
    }

    private JsonObject couponJson(Coupon c) {
        JsonObject o = State.GSON.toJsonTree(c).getAsJsonObject();
        o.addProperty("status", c.effectiveStatus());
        if (c.coupon_type != 2 && str(o, "shop_name").isEmpty()) o.addProperty("shop_name", s.shopName(c.bid));
        return o;
    }

    /** PayOrderDTO: a cart, or an order waiting for its online payment. */
    private JsonObject payOrderJson(Order o) {
        JsonObject shop = s.shops.get(o.bid), group = s.groups.get(o.hid);
        JsonObject r = new JsonObject();
        r.addProperty("create_time", o.create_time);
        r.addProperty("do_time", o.do_time);
        r.addProperty("pid", o.pid);
        r.addProperty("hid", o.hid);
        r.addProperty("bid", o.bid);
        r.addProperty("uid", o.uid);
        r.addProperty("deal", 0);
        r.addProperty("print", o.print);
        r.addProperty("del", "0");
        r.addProperty("sumprice", o.sum());
        r.addProperty("quantity", o.quantity());
        r.addProperty("jifen", o.jifenUsed);
        r.addProperty("get_jifen", Math.floor(o.sum()) * (group == null ? 1 : group.get("double_jifen").getAsDouble()));
        r.addProperty("double_jifen", group == null ? "1" : str(group, "double_jifen"));
        r.addProperty("jifen_text", group == null ? "" : str(group, "jifen_text"));
        r.addProperty("is_ordered", "");
        r.addProperty("beizhu", o.beizhu);
        r.addProperty("check", "0");
        r.addProperty("tui", "cancelled".equals(o.state) ? "1" : "0");
        r.addProperty("online_pay", shop != null && shop.get("online_pay").getAsInt() == 1 ? 1 : 2);
        r.addProperty("candao", o.candao);
        r.addProperty("candao_need", "");
        r.addProperty("shop_name", s.shopName(o.bid));
        r.addProperty("front_phone", shop == null ? "" : str(shop, "front_phone"));
        r.addProperty("order_id_reverse", "");
        r.add("detail", State.GSON.toJsonTree(o.lines));
        r.addProperty("from", 0);
        r.addProperty("save_money", o.saveMoney);
        return r;
    }

    /** FinalOrderDTO: a placed (or cancelled) order. */
    private JsonObject finalJson(Order o) {
        JsonObject shop = s.shops.get(o.bid), group = s.groups.get(o.hid);
        User u = s.users.get(o.uid);
        JsonObject r = new JsonObject();
        r.addProperty("id", o.pid);
        r.addProperty("pid", o.pid);
        r.addProperty("hid", o.hid);
        r.addProperty("bid", o.bid);
        r.addProperty("uid", o.uid);
        r.addProperty("from", 0);
        r.addProperty("payfrom", o.payType);
        r.addProperty("is_ordered", "");
        r.addProperty("tigong", s.shopName(o.bid));
        r.addProperty("tname", u == null ? "" : u.tname);
        r.addProperty("zh_name", group == null ? "" : str(group, "zh_name"));
        r.addProperty("dasha_name", group == null ? "" : str(group, "dasha_name"));
        r.addProperty("phone", u == null ? "" : u.phone);
        r.addProperty("phone_backup", u == null ? "" : u.phone_backup);
        r.addProperty("address", u == null || group == null ? "" : u.jihao + str(group, "f1") + u.danyuan + str(group, "f2") + u.floor + "层" + u.room);
        r.addProperty("quantity", o.quantity());
        r.addProperty("sumprice", o.sum());
        r.addProperty("pay", State.round2(o.cash + o.couponMoney + o.jifenMoney)); // settled from the account; the list shows sumprice - pay - save_money
        r.addProperty("online_pay", o.online);
        r.addProperty("save_money", o.saveMoney);
        r.addProperty("beizhu", o.beizhu);
        r.addProperty("jifen_text", group == null ? "" : str(group, "jifen_text"));
        r.addProperty("print", o.print);
        r.addProperty("tui", "cancelled".equals(o.state) ? "y" : "n");
        r.addProperty("candao", o.candao);
        r.addProperty("candao_need", "");
        r.addProperty("start_print", "");
        r.addProperty("get_jifen", o.getJifen);
        r.addProperty("nologin", "");
        r.add("content", State.GSON.toJsonTree(o.lines));
        r.addProperty("do_time", o.do_time);
        JsonObject extend = new JsonObject(), promotions = new JsonObject();
        promotions.add("htmlTag", o.promos.deepCopy());
        extend.add("promotions", promotions);
        if (o.prize != null) extend.add("jifen_exchange", o.prize.deepCopy());
        r.add("extend", extend);
        r.addProperty("front_phone", shop == null ? "" : str(shop, "front_phone"));
        r.addProperty("order_id_reverse", "");
        r.addProperty("is_praise", o.is_praise);
        return r;
    }

    /** UnpayOrderInfoDTO: one online payment still open (or cancelled: is_delete 2). */
    private JsonObject unpayJson(PayGroup g) {
        JsonObject payorders = new JsonObject(), promotions = new JsonObject();
        JsonArray show = new JsonArray();
        double jifenMon = 0, jifen = 0;
        JsonObject prize = null;
        for (Order o : s.orders.values()) {
            if (o.groupId != g.id) continue;
            payorders.add(String.valueOf(o.pid), payOrderJson(o));
            JsonObject tags = new JsonObject();
            tags.add("htmlTag", o.promos.deepCopy());
            promotions.add(String.valueOf(o.pid), tags);
            show.add(finalJson(o));
            jifenMon += o.jifenMoney;
            jifen += o.jifenUsed;
            if (o.prize != null) prize = o.prize.deepCopy();
        }
        JsonObject exchange = new JsonObject();
        User u = s.users.get(g.uid);
        exchange.addProperty("jifen_dengji", u == null ? 1 : levelIndex(u));
        exchange.addProperty("jifen_mon", State.round2(jifenMon));
        exchange.addProperty("jifen", jifen);
        JsonObject info = new JsonObject();
        info.add("payorders", payorders);
        info.add("promotions", promotions);
        info.addProperty("credit", "");
        info.addProperty("online_pay", g.online);
        info.addProperty("need_arrive_pay", 0);
        info.addProperty("paytype", g.type == 4 ? "1" : "2");
        info.addProperty("is_online_pay", true);
        if (prize != null) info.add("jifen_exchange", prize);
        info.add("jifen_exchange_money", exchange);
        JsonObject payInfo = payInfo(g.out_trade_no, g.online, "订单支付"), newPayInfo = new JsonObject();
        newPayInfo.add("alipay", payInfo);
        newPayInfo.add("wechatpay", payInfo.deepCopy());
        JsonObject sumInfo = new JsonObject();
        sumInfo.add("orderInfo", info);
        sumInfo.add("payInfo", payInfo.deepCopy());
        sumInfo.add("newPayInfo", newPayInfo);
        sumInfo.add("unpay_show", show);
        JsonObject r = new JsonObject();
        r.addProperty("ctime", State.fmt(g.ctime, "yyyy-MM-dd HH:mm:ss"));
        r.addProperty("is_delete", g.is_delete);
        r.add("order_info", sumInfo);
        r.addProperty("type", g.type);
        r.addProperty("duration", g.duration);
        r.addProperty("pids", g.pids);
        return r;
    }

    private int levelIndex(User u) {
        Map.Entry<String, JsonElement> mine = s.levelOf(u);
        int index = 1;
        if (mine == null) return index;
        int min = mine.getValue().getAsJsonObject().get("min").getAsInt();
        for (Map.Entry<String, JsonElement> e : s.config.getAsJsonObject("user_level_conf").entrySet())
            if (e.getValue().getAsJsonObject().get("min").getAsInt() < min) index++;
        return index;
    }
}
