/*
 * Part of the stub backend (see StubServer): the seller's shops and their four-step application,
 * with the dictionaries behind it (regions, shop categories, banks).
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShopActions {
    /** Review states (Shop.Status): editing, submitted, approved, refused. */
    static final int EDITING = 0, SUBMITTED = 1, APPROVED = 2, REFUSED = 3;

    static void register(StubServer s) {
        s.on("Index", "getShopList", p -> StubServer.ok("")
                .put("ShopList", filter(s.list("Shop", "SellerId", p.get("SellerId")), "Status", p.get("Status"))));
        s.on("Index", "getShopDetail", p -> {
            JSONObject shop = s.find("Shop", "ShopId", p.get("ShopId"));
            if (shop == null) {
                return StubServer.fail(1, "店铺不存在");
            }
            return StubServer.ok("").put("ShopObj", s.full("Shop", shop));
        });
        s.on("Index", "insShop", p -> {
            if (s.find("Seller", "SellerId", p.get("SellerId")) == null) {
                return StubServer.fail(1, "商户不存在");
            }
            JSONObject shop = s.insert("Shop", "ShopId");
            s.update("Shop", shop, p, "SellerId", "Name", "ShopCategoryStr", "ShopCategoryId", "Pm_FinishStep1");
            return saved(shop);
        });
        step(s, "updShop", "Name", "ShopCategoryStr", "ShopCategoryId", "Pm_FinishStep1");
        step(s, "updShop2", "AddressStr", "AddressDetailStr", "PeiSongType", "ShopFacePhoto", "ShopInPhoto", "Lng",
                "Lat", "DingWeiAddress", "Pm_DingWei", "Pm_FinishStep2");
        step(s, "updShop3", "Linkman", "BusinessPhoto", "PermitPhoto", "IDCardPhoto", "IDCardBackPhoto",
                "Pm_FinishStep3");
        step(s, "updShop4", "UserType", "UserName", "IDCardNo", "BankId", "BankName", "BankNo", "BankPhone",
                "Pm_FinishStep4");
        s.on("Index", "updShopImage", p -> {
            String path = s.store(p);
            return path == null ? StubServer.fail(1, "没有收到图片") : StubServer.ok("上传成功").put("filePath", path);
        });
        s.on("Index", "updDefaultShopId", p -> {
            JSONObject seller = s.find("Seller", "SellerId", p.get("SellerId"));
            JSONObject shop = s.find("Shop", "ShopId", p.get("ShopId"));
            if (seller == null || shop == null || shop.getInt("SellerId") != seller.getInt("SellerId")
                    || shop.getInt("Status") != APPROVED) {
                return StubServer.fail(1, "该店铺不可切换");
            }
            seller.put("ShopId", shop.getInt("ShopId"));
            return StubServer.ok("切换成功");
        });
        s.on("Index", "getProvinceList", p -> StubServer.ok("").put("ProvinceList", s.list("Province", null, null)));
        s.on("Index", "getCityList", p -> StubServer.ok("")
                .put("CityList", s.list("City", "ProvinceCode", p.get("ProvinceCode"))));
        s.on("Index", "getAreaList", p -> StubServer.ok("").put("AreaList", s.list("Area", "CityCode", p.get("CityCode"))));
        s.on("Index", "getShopCategoryList", p -> StubServer.ok("").put("ShopCategoryList", s.list("ShopCategory", null, null)));
        s.on("Index", "getBankList", p -> StubServer.ok("").put("BankList", s.list("Bank", null, null)));
    }

    /**
     * An application step: saves its fields on the shop and answers the ShopId. A shop whose four
     * steps are finished is submitted for review, unless it was already approved.
     */
    private static void step(StubServer s, String action, String... keys) {
        s.on("Index", action, p -> {
            JSONObject shop = s.find("Shop", "ShopId", p.get("ShopId"));
            if (shop == null) {
                return StubServer.fail(1, "店铺不存在");
            }
            s.update("Shop", shop, p, keys);
            JSONObject full = s.full("Shop", shop);
            if (full.getInt("Pm_FinishStep1") == 1 && full.getInt("Pm_FinishStep2") == 1
                    && full.getInt("Pm_FinishStep3") == 1 && full.getInt("Pm_FinishStep4") == 1
                    && full.getInt("Status") != APPROVED) {
                shop.put("Status", SUBMITTED);
            }
            return saved(shop);
        });
    }

    private static JSONObject saved(JSONObject shop) throws JSONException {
        shop.put("LastEditTime", StubServer.now());
        return StubServer.ok("保存成功").put("ShopId", shop.getInt("ShopId"));
    }

    private static JSONArray filter(JSONArray rows, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                out.put(rows.getJSONObject(i));
            }
        }
        return out;
    }
}
