/*
 * Part of the stub backend (see StubServer): the Shop tab's figures, coupons and customer
 * comments.
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ShopTabActions {

    static void register(StubServer s) {
        s.on("Index", "getShopMessage", p -> {
            JSONObject seller = s.find("Seller", "SellerId", p.get("SellerId"));
            if (seller == null) {
                return StubServer.fail(1, "商户不存在");
            }
            String shopId = seller.getString("ShopId");
            // today's orders that were paid and not cancelled, and the comments not answered yet
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray orders = s.list("Order", "ShopId", shopId);
            int count = 0;
            double money = 0;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.getString("PayTimeTip").startsWith(today) && order.getInt("Status") != OrderActions.CANCELLED) {
                    count++;
                    money += order.getDouble("ShopPrice");
                }
            }
            return StubServer.ok("").put("StatObj", new JSONObject().put("OrderCount", count)
                    .put("TodayMoney", String.format("%.2f", money))
                    .put("NewMessageCount", comments(s, shopId, 1).length()));
        });
        s.on("Index", "getCouponList", p -> StubServer.ok("").put("CouponList", s.list("Coupon", "ShopId", p.get("ShopId"))));
        s.on("Index", "getCouponDetail", p -> {
            JSONObject coupon = s.find("Coupon", "CouponId", p.get("CouponId"));
            return coupon == null ? StubServer.fail(1, "优惠券不存在") : StubServer.ok("").put("CouponObj", s.full("Coupon", coupon));
        });
        s.on("Index", "saveCoupon", p -> {
            JSONObject coupon = s.find("Coupon", "CouponId", p.get("CouponId"));
            if (coupon == null) {
                coupon = s.insert("Coupon", "CouponId");
                s.update("Coupon", coupon, p, "ShopId");
            }
            s.update("Coupon", coupon, p, "Name", "Price", "MinPrice", "Pm_Limit", "PublishCount", "Describe",
                    "StartTime", "EndTime", "Pm_UseTime", "UseDay");
            return StubServer.ok("保存成功").put("CouponId", coupon.getInt("CouponId"));
        });
        s.on("Index", "getShopCommentList", p -> {
            JSONArray all = comments(s, p.get("ShopId"), Integer.parseInt(p.get("Status")));
            int count = Integer.parseInt(p.get("PageCount")), from = (Integer.parseInt(p.get("PageNo")) - 1) * count;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(all.length(), from + count); i++) {
                page.put(all.get(i));
            }
            return StubServer.ok("").put("ShopCommentList", page);
        });
        s.on("Index", "replyShopComment", p -> {
            JSONObject comment = s.find("ShopComment", "ShopCommentId", p.get("ShopCommentId"));
            if (comment == null) {
                return StubServer.fail(1, "评价不存在");
            }
            comment.put("Pm_Reply", 1).put("ReplyContent", p.get("ReplyContent"));
            return StubServer.ok("回复成功");
        });
    }

    /** The shop's comments: all (Status 0), not answered (1), not answered and bad (2). */
    private static JSONArray comments(StubServer s, String shopId, int status) throws JSONException {
        JSONArray all = s.list("ShopComment", "ShopId", shopId), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject comment = all.getJSONObject(i);
            if (status == 0 || comment.getInt("Pm_Reply") == 0 && (status == 1 || comment.getInt("Pm_Ne") == 1)) {
                out.put(comment);
            }
        }
        return out;
    }
}
