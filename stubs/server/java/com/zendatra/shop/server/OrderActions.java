/*
 * Part of the stub backend (see StubServer): the shop's orders, their queues and the actions that
 * move an order on. Order Status: 0 new, 1 accepted, 2 delivery started, 3 rider accepted, 4 rider
 * at the shop, 5 rider on the way, 6 done, 7 cancelled.
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class OrderActions {
    static final int NEW = 0, ACCEPTED = 1, DELIVERING = 2, RIDER_ON_THE_WAY = 5, DONE = 6, CANCELLED = 7;
    /** The flag that puts an order in each DealType queue, 1 to 5. */
    private static final String[] QUEUE_FLAGS = {"Pm_New", "Pm_YiChang", "Pm_Cui", "Pm_Tui", "Pm_CanSun"};

    interface Move {
        /** Moves the order on, or answers why it can't. */
        JSONObject apply(JSONObject order) throws JSONException;
    }

    static void register(StubServer s) {
        s.on("Index", "getOrderList", p -> {
            JSONArray all = s.list("Order", "ShopId", p.get("ShopId"));
            JSONArray out = new JSONArray();
            int dealType = parse(p.get("DealType")), orderType = parse(p.get("OrderType"));
            String search = p.get("SearchValue");
            for (int i = 0; i < all.length(); i++) {
                JSONObject order = all.getJSONObject(i);
                boolean in;
                if (search != null) {
                    in = order.getString("OrderNo").contains(search) || order.getString("UserName").contains(search)
                            || order.getString("Phone").contains(search);
                } else if (dealType > 0) {
                    in = order.getInt(QUEUE_FLAGS[dealType - 1]) == 1 && (dealType != 1 || order.getInt("Status") == NEW);
                } else {
                    int status = order.getInt("Status");
                    in = (orderType == 1 ? status >= ACCEPTED && status < DONE : status == orderType + 4)
                            && day(order).equals(p.get("DefaultDate"));
                }
                if (in) {
                    out.put(order);
                }
            }
            if (search != null) {
                int count = parse(p.get("PageCount")), from = parse(p.get("PageNo")) * count;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(out.length(), from + count); i++) {
                    page.put(out.get(i));
                }
                out = page;
            }
            return StubServer.ok("").put("OrderList", out);
        });
        s.on("Index", "getOrderDealCount", p -> {
            JSONObject counts = new JSONObject();
            String[] names = {"NewCount", "AbnormalCount", "CuiCount", "TuiCount", "PeiCount"};
            JSONArray orders = s.list("Order", "ShopId", p.get("ShopId"));
            for (int k = 0; k < 5; k++) {
                int n = 0;
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.getInt(QUEUE_FLAGS[k]) == 1 && (k != 0 || order.getInt("Status") == NEW)) {
                        n++;
                    }
                }
                counts.put(names[k], n);
            }
            return StubServer.ok("").put("OrderCountObj", counts);
        });
        s.on("Index", "getOrderDetail", p -> {
            JSONObject order = s.find("Order", "OrderId", p.get("OrderId"));
            return order == null ? StubServer.fail(1, "订单不存在") : StubServer.ok("").put("OrderObj", s.full("Order", order));
        });
        s.on("Index", "getAllUserLatAndLng", p -> {
            JSONObject order = s.find("Order", "OrderId", p.get("OrderId"));
            if (order == null) {
                return StubServer.fail(1, "订单不存在");
            }
            order = s.full("Order", order);
            return StubServer.ok("").put("StartLat", order.getDouble("ShopLat")).put("StartLng", order.getDouble("ShopLng"))
                    .put("EndLat", order.getDouble("UserLat")).put("EndLng", order.getDouble("UserLng"));
        });

        move(s, "receiveOrder", "接单成功", order -> {
            if (order.getInt("Status") != NEW) {
                return StubServer.fail(2, "订单已处理");
            }
            order.put("Status", ACCEPTED).put("ShopDealTime", StubServer.now()).put("Pm_New", 0).put("Pm_YiChang", 0)
                    .put("Pm_CanSun", 0);
            return null;
        });
        move(s, "cancelOrder", "订单已取消，款项已退回", order -> {
            if (order.getInt("Status") >= DONE) {
                return StubServer.fail(2, "订单已结束");
            }
            clearQueues(order.put("Status", CANCELLED));
            return null;
        });
        move(s, "sureOrderBeiCanFinish", "备餐完成", order -> {
            order.put("Pm_BeiCan", 1).put("BeiCanTime", System.currentTimeMillis() / 1000);
            return null;
        });
        move(s, "startPeiSong", "已发起配送", order -> {
            if (order.getInt("Status") != ACCEPTED) {
                return StubServer.fail(2, "订单不能发起配送");
            }
            order.put("Status", DELIVERING).put("ShopPeiSongTime", StubServer.now());
            return null;
        });
        move(s, "sureOrder", "订单已完成", order -> {
            int status = order.getInt("Status");
            if (status != RIDER_ON_THE_WAY && !(status == DELIVERING && order.getInt("PeiSongType") == 1)) {
                return StubServer.fail(2, "订单还未送达");
            }
            order.put("Status", DONE).put("OrderFinishTime", StubServer.now());
            return null;
        });
        move(s, "sureCuiDan", "催单已处理", order -> {
            order.put("Pm_Cui", 0);
            return null;
        });
        move(s, "sureUserTuiKuan", "已同意退款", order -> {
            if (order.getInt("Pm_Tui") != 1) {
                return StubServer.fail(2, "没有退款申请");
            }
            clearQueues(order.put("Status", CANCELLED));
            return null;
        });
        move(s, "cancelUserTuiKuan", "已拒绝退款", order -> {
            if (order.getInt("Pm_Tui") != 1) {
                return StubServer.fail(2, "没有退款申请");
            }
            order.put("Pm_Tui", 0);
            return null;
        });
    }

    private static void move(StubServer s, String action, String done, Move move) {
        s.on("Index", action, p -> {
            JSONObject order = s.find("Order", "OrderId", p.get("OrderId"));
            if (order == null) {
                return StubServer.fail(1, "订单不存在");
            }
            JSONObject refused = move.apply(order);
            if (refused != null) {
                return refused;
            }
            if (p.containsKey("DenyReason")) {
                order.put("DenyReason", p.get("DenyReason"));
            }
            return StubServer.ok(done);
        });
    }

    private static void clearQueues(JSONObject order) throws JSONException {
        for (String flag : QUEUE_FLAGS) {
            order.put(flag, 0);
        }
    }

    private static int parse(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** "MM-dd" of the day the order was paid. */
    private static String day(JSONObject order) throws JSONException {
        return new SimpleDateFormat("MM-dd").format(new Date(order.getLong("PayTime") * 1000));
    }

    /**
     * Seeded orders give PayMinutesAgo instead of times: the times are set from now. An order
     * paid under a day ago is kept within today, so that today's lists have rows at any hour.
     */
    static void dateSeeds(JSONArray orders) throws JSONException {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long now = System.currentTimeMillis() / 1000, today = midnight.getTimeInMillis() / 1000;
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm"), time = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            long ago = order.optLong("PayMinutesAgo", -1);
            if (ago < 0) {
                continue;
            }
            long paid = now - ago * 60;
            if (ago < 24 * 60 && paid < today) {
                paid = Math.min(now, today + (orders.length() - i) * 60);
            }
            order.remove("PayMinutesAgo");
            order.put("PayTime", paid).put("PayTimeTip", full.format(new Date(paid * 1000)))
                    .put("PeiSongTime", time.format(new Date((paid + 40 * 60) * 1000)));
            if (order.optInt("Pm_BeiCan") == 1) {
                order.put("BeiCanTime", paid + 10 * 60);
            }
        }
    }
}
