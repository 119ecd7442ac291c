/*
 * Part of the stub backend (see StubServer): the shop's settings — photo, announcement, phones,
 * share text, open state and hours, delivery, promotions, automatic order acceptance and the
 * cloud printer.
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
        shop(s, "getPrintDetail", (shop, p) -> StubServer.ok("").put("ShopObj", s.full("Shop", shop))
                .put("DeviceObj", device(s, shop)));
        shop(s, "setAutoPrintOrder", (shop, p) -> {
            s.update("Shop", shop, p, "Pm_AutoPrint");
            return StubServer.ok("设置成功").put("Pm_AutoPrint", s.full("Shop", shop).getInt("Pm_AutoPrint"));
        });
        shop(s, "connectPriceDevice", (shop, p) -> {
            JSONObject device = s.find("Device", "UUID", p.get("UUID"));
            if (device == null) {
                return StubServer.fail(1, "不认识这台打印机");
            }
            JSONObject old = s.find("Device", "ShopId", shop.getInt("ShopId"));
            if (old != null) {
                old.put("ShopId", 0).put("BindTime", "");
            }
            device.put("ShopId", shop.getInt("ShopId")).put("BindTime", StubServer.now());
            return StubServer.ok("绑定成功").put("DeviceObj", device(s, shop));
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

    /** The cloud printer bound to the shop; DeviceId 0 when there is none. */
    private static JSONObject device(StubServer s, JSONObject shop) throws JSONException {
        JSONObject device = s.find("Device", "ShopId", shop.getInt("ShopId"));
        return s.full("Device", device == null ? new JSONObject() : device);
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
