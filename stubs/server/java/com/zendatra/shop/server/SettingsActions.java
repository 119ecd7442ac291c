/*
 * Part of the stub backend (see StubServer): the shop's settings — photo, announcement, phones,
 * share text, open state and hours, delivery, promotions and automatic order acceptance.
 */
package com.zendatra.shop.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class SettingsActions {

    interface Change {
        JSONObject apply(JSONObject shop, Map<String, String> p) throws JSONException;
    }

    static void register(StubServer s) {
        // reads answer the whole shop; saves store what they are sent
        for (String read : new String[]{"getShopAnnounce", "getShopShare"}) {
            shop(s, read, (shop, p) -> StubServer.ok("").put("ShopObj", s.full("Shop", shop)));
        }
        shop(s, "getShopPeiSongMessage", (shop, p) -> StubServer.ok("").put("ShopObj", s.full("Shop", shop))
                .put("ewPeiSongPriceStr", s.data.getJSONObject("Platform").getString("ewPeiSongPriceStr")));
        shop(s, "updShopAnnounce", (shop, p) -> {
            shop.put("Announce", p.containsKey("Announce") ? p.get("Announce") : p.get("Name"));
            return StubServer.ok("公告已保存");
        });
        save(s, "updShopShare", "ShareStr");
        save(s, "updShopPhone", "PhoneStr");
        save(s, "updShopSellTime", "SellWeekStr", "SellTimeStr");
        save(s, "updShopPeiSong", "QiSongPrice", "PeiSongPriceStr", "PeiSongTime");
        save(s, "updShopActivity", "NewUserPrice", "ManJian", "MianPeiSongPrice");
        shop(s, "updShopSellStatus", (shop, p) -> {
            boolean open = s.full("Shop", shop).getInt("Pm_SellStatus") != 1;
            shop.put("Pm_SellStatus", open ? 1 : 0);
            return StubServer.ok("").put("ShopObj", s.full("Shop", shop))
                    .put("Title", open ? "已恢复营业" : "已停止营业")
                    .put("Tip", open ? "顾客现在可以下单了" : "顾客暂时不能下单");
        });
        shop(s, "setAutoRecevierOrder", (shop, p) -> {
            s.update("Shop", shop, p, "Pm_AutoReciver");
            return StubServer.ok("设置成功").put("Pm_AutoReciver", s.full("Shop", shop).getInt("Pm_AutoReciver"));
        });
        shop(s, "upShopPhoto", (shop, p) -> {
            String path = s.store(p);
            if (path == null) {
                return StubServer.fail(1, "没有收到图片");
            }
            shop.put("Photo", path);
            return StubServer.ok("上传成功").put("filePath", path);
        });
    }

    /** An action on the shop named by ShopId. */
    private static void shop(StubServer s, String action, Change change) {
        s.on("Index", action, p -> {
            JSONObject shop = s.find("Shop", "ShopId", p.get("ShopId"));
            return shop == null ? StubServer.fail(1, "店铺不存在") : change.apply(shop, p);
        });
    }

    private static void save(StubServer s, String action, String... keys) {
        shop(s, action, (shop, p) -> {
            s.update("Shop", shop, p, keys);
            return StubServer.ok("保存成功");
        });
    }
}
