/*
 * Part of the stub backend (see StubServer): a plain stand-in for WeChat's sign-in service, which
 * can't be had here (the app reaches it at -Dwx.api.url, see WXMessage). The WeChat users are the
 * seed's "WxUser" rows, each with the code the WeChat app would hand over once the user agrees.
 */
package com.zendatra.shop.server;

import org.json.JSONObject;

class WxActions {

    static void register(StubServer s) {
        s.on("sns/oauth2", "access_token", p -> {
            JSONObject user = s.find("WxUser", "Code", p.get("code"));
            if (user == null || !"authorization_code".equals(p.get("grant_type"))) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
            String token = "token-" + user.getString("openid") + "-" + System.nanoTime();
            user.put("access_token", token);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("openid", user.getString("openid")).putOpt("unionid", user.opt("unionid"))
                    .put("scope", "snsapi_userinfo");
        });
        s.on("sns", "userinfo", p -> {
            JSONObject user = s.find("WxUser", "openid", p.get("openid"));
            if (user == null || !user.optString("access_token").equals(p.get("access_token"))) {
                return new JSONObject().put("errcode", 40001).put("errmsg", "invalid access_token");
            }
            JSONObject info = new JSONObject(user.toString());
            info.remove("Code");
            info.remove("access_token");
            return info;
        });
        // the backend's login with a WeChat profile: the seller bound to the OpenId, or a new one
        s.on("User", "loginByWXin", p -> {
            JSONObject seller = s.find("Seller", "OpenId", p.get("OpenId"));
            if (seller == null) {
                seller = s.insert("Seller", "SellerId");
                seller.put("OpenId", p.get("OpenId")).put("Account", p.get("UserName")).put("Photo", p.get("UserPhoto"));
            }
            return StubServer.ok("登录成功").put("SellerObj", UserActions.sellerObj(s, seller));
        });
    }
}
