/*
 * Part of the stub backend (see StubServer): controller custom, the customer's take-away screens,
 * built from the same shops and goods the merchant screens edit.
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CustomActions {

    static void register(StubServer s) {
        s.on("custom", "getHomeMessage", p -> StubServer.ok("").put("CycleImageList", s.list("CycleImage", null, null))
                .put("ShortcutList", s.list("Shortcut", null, null)));
        s.on("custom", "getShopList", p -> {
            // open-for-business (approved) shops, the nearest to Lat/Lng first, one page of them
            double lat = Double.parseDouble(p.get("Lat"));
            double lng = Double.parseDouble(p.get("Lng"));
            JSONArray shops = s.list("Shop", "Status", ShopActions.APPROVED);
            List<JSONObject> nearest = new ArrayList<>();
            for (int i = 0; i < shops.length(); i++) {
                nearest.add(shops.getJSONObject(i));
            }
            nearest.sort(Comparator.comparingDouble(shop -> Math.hypot(shop.optDouble("Lat") - lat, shop.optDouble("Lng") - lng)));
            int count = Integer.parseInt(p.get("PageCount"));
            int from = Integer.parseInt(p.get("PageNo")) * count;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(nearest.size(), from + count); i++) {
                JSONObject shop = nearest.get(i);
                page.put(new JSONObject().put("ShopId", shop.getInt("ShopId")).put("Name", shop.getString("Name"))
                        .put("Photo", shop.getString("Photo")));
            }
            return StubServer.ok("").put("ShopList", page);
        });
        s.on("custom", "getShopDetail", p -> {
            JSONObject shop = s.find("Shop", "ShopId", p.get("ShopId"));
            if (shop == null) {
                return StubServer.fail(1, "店铺不存在");
            }
            shop = s.full("Shop", shop);
            return StubServer.ok("").put("ShopObj", new JSONObject().put("ShopId", shop.getInt("ShopId"))
                    .put("Name", shop.getString("Name")).put("Photo", shop.getString("Photo"))
                    .put("Pm_YinYe", shop.getInt("Pm_SellStatus")).put("Announce", shop.getString("Announce")));
        });
        s.on("custom", "getShopGoodsDetail", p -> {
            // the shop's categories in their order, each with the goods on sale
            JSONArray categories = GoodsActions.categories(s, p.get("ShopId"));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray goods = GoodsActions.goods(s, category.getString("GoodsCategoryId"));
                JSONArray foods = new JSONArray();
                for (int j = 0; j < goods.length(); j++) {
                    if (goods.getJSONObject(j).getInt("Pm_XiaJia") == 0) {
                        foods.put(goods.getJSONObject(j));
                    }
                }
                category.put("foods", foods);
            }
            return StubServer.ok("").put("GoodsList", categories);
        });
    }
}
