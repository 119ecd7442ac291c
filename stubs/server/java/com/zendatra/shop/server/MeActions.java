/*
 * Part of the stub backend (see StubServer): the Me tab's profile, help articles, feedback and
 * the newest app version that the update checker asks for.
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONObject;

class MeActions {

    static void register(StubServer s) {
        s.on("Index", "getSellerDetail", p -> {
            JSONObject seller = s.find("Seller", "SellerId", p.get("SellerId"));
            if (seller == null) {
                return StubServer.fail(1, "商户不存在");
            }
            JSONObject shop = s.find("Shop", "ShopId", seller.getInt("ShopId"));
            return StubServer.ok("").put("SellerObj", s.full("Seller", seller))
                    .put("ShopObj", s.full("Shop", shop == null ? new JSONObject() : shop));
        });
        s.on("Index", "getHelpList", p -> {
            // titles only, each category together
            java.util.List<JSONObject> list = new java.util.ArrayList<>();
            JSONArray helps = s.list("Help", null, null);
            for (int i = 0; i < helps.length(); i++) {
                list.add(helps.getJSONObject(i));
                helps.getJSONObject(i).remove("Content");
            }
            list.sort(java.util.Comparator.comparingInt(help -> help.optInt("HelpCategoryId")));
            return StubServer.ok("").put("HelpList", new JSONArray(list));
        });
        s.on("Index", "getHelpContent", p -> {
            JSONObject help = s.find("Help", "HelpId", p.get("HelpId"));
            String title = help == null ? "没有这篇帮助" : help.getString("HelpTitle");
            String content = help == null ? "" : help.getString("Content");
            return new JSONObject().put("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3><p>" + content + "</p></body></html>");
        });
        s.on("Index", "InsFeedback", p -> {
            // the record keeps the paths of the uploaded photos
            String photos = s.store(p);
            JSONObject feedback = s.insert("Feedback", "FeedbackId");
            s.update("Feedback", feedback, p, "SellerId", "ShopId", "Type", "Content", "Phone");
            feedback.put("Photos", photos == null ? "" : photos).put("AddTime", (int) (System.currentTimeMillis() / 1000));
            return StubServer.ok("感谢您的反馈");
        });
        s.on("Index", "getAppVersion", p -> new JSONObject(s.data.getJSONObject("App").toString())
                .put("error", 0).put("errorname", ""));
    }
}
