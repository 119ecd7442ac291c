/*
 * Part of the stub backend (see StubServer): goods categories, goods with their formats and
 * attributes, shelf state, order and sell times.
 */
package com.zendatra.shop.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoodsActions {
    /** One format of GoodsFormatStr: ('Name',Price,Pm_Stock,StockCount,LunchBoxCount,LunchBoxPrice); a quote in Name is doubled. */
    private static final Pattern FORMAT = Pattern.compile("\\('((?:[^']|'')*)',([^,]*),([^,]*),([^,]*),([^,]*),([^)]*)\\)");
    /** One attribute of GoodsAttrStr: ('Name','label1、label2'); a quote in either is doubled. */
    private static final Pattern ATTR = Pattern.compile("\\('((?:[^']|'')*)','((?:[^']|'')*)'\\)");

    static void register(StubServer s) {
        s.on("Index", "getGoodsCategoryList", p -> StubServer.ok("").put("GoodsCategoryList", categories(s, p.get("ShopId"))));
        s.on("Index", "getGoodsCategoryDetail", p -> {
            JSONObject category = s.find("GoodsCategory", "GoodsCategoryId", p.get("GoodsCategoryId"));
            return category == null ? StubServer.fail(1, "分类不存在")
                    : StubServer.ok("").put("GoodsCategoryObj", s.full("GoodsCategory", category));
        });
        s.on("Index", "saveGoodsCategory", p -> {
            JSONObject category = s.find("GoodsCategory", "GoodsCategoryId", p.get("GoodsCategoryId"));
            if (category == null) {
                category = s.insert("GoodsCategory", "GoodsCategoryId");
                category.put("Sort", s.table("GoodsCategory").length());
                s.update("GoodsCategory", category, p, "ShopId");
            }
            s.update("GoodsCategory", category, p, "Name", "Describe");
            return StubServer.ok("保存成功").put("GoodsCategoryId", category.getInt("GoodsCategoryId"));
        });
        s.on("Index", "updGoodsCategoryMessage", p -> {
            for (String id : ids(p.get("DelStr"))) {
                remove(s, "GoodsCategory", "GoodsCategoryId", id);
                JSONArray goods = s.list("Goods", "GoodsCategoryId", id);
                for (int i = 0; i < goods.length(); i++) {
                    removeGoods(s, goods.getJSONObject(i).getString("GoodsId"));
                }
            }
            sort(s, "GoodsCategory", "GoodsCategoryId", ids(p.get("SortStr")));
            return StubServer.ok("保存成功");
        });
        s.on("Index", "getGoodsList", p -> StubServer.ok("").put("GoodsList", goods(s, p.get("GoodsCategoryId"))));
        s.on("Index", "getGoodsSearchList", p -> {
            JSONArray out = new JSONArray();
            JSONArray categories = categories(s, p.get("ShopId"));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray inCategory = goods(s, category.getString("GoodsCategoryId"));
                for (int j = 0; j < inCategory.length(); j++) {
                    JSONObject goods = inCategory.getJSONObject(j);
                    if (p.get("Name") == null || goods.getString("Name").contains(p.get("Name"))) {
                        out.put(goods.put("GoodsCategoryName", category.getString("Name")));
                    }
                }
            }
            return StubServer.ok("").put("GoodsList", out);
        });
        s.on("Index", "getGoodsDetail", p -> {
            JSONObject goods = s.find("Goods", "GoodsId", p.get("GoodsId"));
            if (goods == null) {
                return StubServer.fail(1, "商品不存在");
            }
            JSONObject category = s.find("GoodsCategory", "GoodsCategoryId", goods.getInt("GoodsCategoryId"));
            return StubServer.ok("").put("GoodsObj", s.full("Goods", goods))
                    .put("GoodsCategoryObj", category == null ? s.full("GoodsCategory", new JSONObject()) : s.full("GoodsCategory", category))
                    .put("GoodsFormatList", s.list("GoodsFormat", "GoodsId", p.get("GoodsId")))
                    .put("GoodsAttrList", s.list("GoodsAttr", "GoodsId", p.get("GoodsId")));
        });
        s.on("Index", "saveGoods", p -> {
            JSONObject goods = s.find("Goods", "GoodsId", p.get("GoodsId"));
            if (goods == null) {
                goods = s.insert("Goods", "GoodsId");
                goods.put("Sort", s.table("Goods").length());
                s.update("Goods", goods, p, "ShopId");
            }
            s.update("Goods", goods, p, "Name", "GoodsCategoryId", "Describe", "Unit", "MinBuyCount", "Pm_ZhaoPai",
                    "Pm_TaoCan", "TcUserCount", "Price", "Pm_SellTime", "SellWeekStr", "SellTimeStr", "Pm_Sale", "Discount");
            String id = goods.getString("GoodsId");
            remove(s, "GoodsFormat", "GoodsId", id);
            Matcher format = FORMAT.matcher(p.get("GoodsFormatStr") == null ? "" : p.get("GoodsFormatStr"));
            while (format.find()) {
                s.insert("GoodsFormat", "GoodsFormatId").put("GoodsId", goods.getInt("GoodsId")).put("Name", format.group(1).replace("''", "'"))
                        .put("Price", Double.parseDouble(format.group(2))).put("Pm_Stock", Integer.parseInt(format.group(3)))
                        .put("StockCount", Integer.parseInt(format.group(4))).put("LunchBoxCount", Integer.parseInt(format.group(5)))
                        .put("LunchBoxPrice", Double.parseDouble(format.group(6))).put("AddTime", StubServer.now());
            }
            remove(s, "GoodsAttr", "GoodsId", id);
            Matcher attr = ATTR.matcher(p.get("GoodsAttrStr") == null ? "" : p.get("GoodsAttrStr"));
            while (attr.find()) {
                s.insert("GoodsAttr", "GoodsAttrId").put("GoodsId", goods.getInt("GoodsId")).put("Name", attr.group(1).replace("''", "'"))
                        .put("Label", attr.group(2).replace("''", "'"));
            }
            return StubServer.ok("保存成功").put("GoodsId", goods.getInt("GoodsId"));
        });
        s.on("Index", "upGoodsMainImage", p -> {
            JSONObject goods = s.find("Goods", "GoodsId", p.get("GoodsId"));
            String path = goods == null ? null : s.store(p);
            if (path == null) {
                return StubServer.fail(1, "上传失败");
            }
            goods.put("MainImage", path);
            return StubServer.ok("上传成功").put("filePath", path);
        });
        s.on("Index", "updGoodsXiaJia", p -> {
            JSONObject goods = s.find("Goods", "GoodsId", p.get("GoodsId"));
            if (goods == null) {
                return StubServer.fail(1, "商品不存在");
            }
            goods.put("Pm_XiaJia", 1 - s.full("Goods", goods).getInt("Pm_XiaJia"));
            return StubServer.ok(goods.getInt("Pm_XiaJia") == 1 ? "已下架" : "已上架");
        });
        s.on("Index", "updGoodsXiaJia_P", p -> shelf(s, p, 1));
        s.on("Index", "updGoodsShangJia_P", p -> shelf(s, p, 0));
        s.on("Index", "delGoods_P", p -> {
            for (String id : ids(p.get("GoodsIds"))) {
                removeGoods(s, id);
            }
            return StubServer.ok("删除成功").put("GoodsList", goods(s, p.get("GoodsCategoryId")));
        });
        s.on("Index", "updGoodsSort", p -> {
            sort(s, "Goods", "GoodsId", ids(p.get("GoodsIds")));
            return StubServer.ok("排序已保存").put("GoodsList", goods(s, p.get("GoodsCategoryId")));
        });
        s.on("Index", "updGoodsSellTime", p -> {
            for (String id : ids(p.get("GoodsIds"))) {
                JSONObject goods = s.find("Goods", "GoodsId", id);
                if (goods != null) {
                    s.update("Goods", goods, p, "Pm_SellTime", "SellTimeStr", "SellWeekStr");
                }
            }
            return StubServer.ok("保存成功");
        });
    }

    private static JSONObject shelf(StubServer s, Map<String, String> p, int xiaJia) throws JSONException {
        for (String id : ids(p.get("GoodsIds"))) {
            JSONObject goods = s.find("Goods", "GoodsId", id);
            if (goods != null) {
                goods.put("Pm_XiaJia", xiaJia);
            }
        }
        return StubServer.ok(xiaJia == 1 ? "已下架" : "已上架").put("GoodsList", goods(s, p.get("GoodsCategoryId")));
    }

    /** The shop's categories in their order, each with its count of goods. */
    static JSONArray categories(StubServer s, String shopId) throws JSONException {
        JSONArray out = sorted(s.list("GoodsCategory", "ShopId", shopId));
        for (int i = 0; i < out.length(); i++) {
            out.getJSONObject(i).put("GoodsCount", s.list("Goods", "GoodsCategoryId", out.getJSONObject(i).getString("GoodsCategoryId")).length());
        }
        return out;
    }

    /** A category's goods in their order. */
    static JSONArray goods(StubServer s, String categoryId) throws JSONException {
        return sorted(s.list("Goods", "GoodsCategoryId", categoryId));
    }

    private static JSONArray sorted(JSONArray rows) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(a.optInt("Sort"), b.optInt("Sort")));
        return new JSONArray(list);
    }

    /** Gives the rows with these ids, in this order, the first places. */
    private static void sort(StubServer s, String table, String idKey, List<String> ids) throws JSONException {
        for (int i = 0; i < ids.size(); i++) {
            JSONObject row = s.find(table, idKey, ids.get(i));
            if (row != null) {
                row.put("Sort", i - ids.size());
            }
        }
    }

    private static void removeGoods(StubServer s, String id) throws JSONException {
        remove(s, "Goods", "GoodsId", id);
        remove(s, "GoodsFormat", "GoodsId", id);
        remove(s, "GoodsAttr", "GoodsId", id);
    }

    private static void remove(StubServer s, String table, String key, String value) throws JSONException {
        JSONArray rows = s.table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                rows.remove(i);
            }
        }
    }

    private static List<String> ids(String commaList) {
        return commaList == null || commaList.isEmpty() ? new ArrayList<String>() : Arrays.asList(commaList.split(","));
    }
}
