/*
 * Part of the stub backend (see StubServer): controller User, the seller's login.
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserActions {
    /** Shop review state that lets a seller into the app. */
    static final int SHOP_APPROVED = 2;

    static void register(StubServer s) {
        s.on("User", "loginByAccount", p -> {
            JSONObject seller = s.find("Seller", "Account", p.get("Account"));
            if (seller == null || !seller.getString("Password").equals(p.get("Password"))) {
                return StubServer.fail(1, "账号或密码错误");
            }
            return StubServer.ok("登录成功").put("SellerObj", sellerObj(s, seller));
        });
        s.on("User", "getPhoneValidateCode", p -> {
            String phone = p.get("Phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return StubServer.fail(1, "手机号码格式不正确");
            }
            s.newCode(phone);
            return StubServer.ok("验证码已发送");
        });
        s.on("User", "loginByPhone", p -> {
            if (!s.checkCode(p.get("Phone"), p.get("Code"))) {
                return StubServer.fail(1, "验证码错误");
            }
            JSONObject seller = s.find("Seller", "Phone", p.get("Phone"));
            if (seller == null) {
                return StubServer.fail(2, "该手机号未注册");
            }
            return StubServer.ok("登录成功").put("SellerObj", sellerObj(s, seller));
        });
        s.on("User", "ValidatePhoneCode", p -> {
            if (!s.checkCode(p.get("Phone"), p.get("Code"))) {
                return StubServer.fail(1, "验证码错误");
            }
            if (s.find("Seller", "Phone", p.get("Phone")) != null) {
                return StubServer.fail(2, "该手机号已注册");
            }
            s.validPhones.add(p.get("Phone"));
            return StubServer.ok("验证成功").put("Phone", p.get("Phone"));
        });
        s.on("User", "SellerRegister", p -> {
            if (!s.validPhones.contains(p.get("Phone"))) {
                return StubServer.fail(1, "请先验证手机号");
            }
            if (p.get("Account") == null || p.get("Account").isEmpty() || p.get("Password") == null
                    || p.get("Password").isEmpty()) {
                return StubServer.fail(2, "账号和密码不能为空");
            }
            if (s.find("Seller", "Account", p.get("Account")) != null) {
                return StubServer.fail(3, "该账号已被注册");
            }
            JSONObject seller = s.insert("Seller", "SellerId");
            s.update("Seller", seller, p, "Account", "Password", "Phone");
            s.validPhones.remove(p.get("Phone"));
            return StubServer.ok("注册成功").put("SellerObj", new JSONObject().put("SellerId", seller.getInt("SellerId")));
        });
    }

    /**
     * Status 1 and the default shop when the seller has an approved shop (the default one if it is
     * approved, else the first approved), else Status 0 and ShopId 0.
     */
    static JSONObject sellerObj(StubServer s, JSONObject seller) throws JSONException {
        int sellerId = seller.getInt("SellerId");
        int shopId = 0;
        JSONObject current = s.find("Shop", "ShopId", seller.optInt("ShopId"));
        if (current != null && current.getInt("SellerId") == sellerId && current.getInt("Status") == SHOP_APPROVED) {
            shopId = current.getInt("ShopId");
        } else {
            JSONArray shops = s.table("Shop");
            for (int i = 0; i < shops.length() && shopId == 0; i++) {
                JSONObject shop = shops.getJSONObject(i);
                if (shop.getInt("SellerId") == sellerId && shop.getInt("Status") == SHOP_APPROVED) {
                    shopId = shop.getInt("ShopId");
                }
            }
        }
        return new JSONObject().put("SellerId", sellerId).put("Status", shopId != 0 ? 1 : 0).put("ShopId", shopId)
                .put("Account", seller.getString("Account"));
    }
}
