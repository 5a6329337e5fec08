/*
 * Holds one purchase order and converts it to and from JSON. itemToJson writes every field into a
 * JSONObject, and jsonToItem reads them back, using optString so that an absent or null field
 * returns as Java null. oldSkus is written only when it is not null, so a null list comes back
 * null while an empty list comes back empty. jsonToItem returns null and logs when the text is not
 * valid JSON.
 */
package com.zaltanex.gamesdk.common.bean;

import com.zaltanex.gamesdk.PrintLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order of the game; stored as JSON while it is pending, and handed to the game, which reads
 * the fields.
 */
public class OrderInfo {
    public String openId;
    public String sku;
    public String extraData;
    public String customerOrderId;
    public boolean pay;
    public String itemType;
    public List<String> oldSkus;
    public String token;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String googleOrderId;

    public OrderInfo(String openId, String sku, String extraData, String customerOrderId, boolean pay) {
        this.openId = openId;
        this.sku = sku;
        this.extraData = extraData;
        this.customerOrderId = customerOrderId;
        this.pay = pay;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public String getExtraData() {
        return extraData;
    }

    public List<String> getOldSkus() {
        return oldSkus;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOldSkus(List<String> oldSkus) {
        this.oldSkus = oldSkus;
    }

    public void setCustomerOrderId(String customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public static String itemToJson(OrderInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("openId", info.openId);
            json.put("sku", info.sku);
            json.put("extraData", info.extraData);
            json.put("customerOrderId", info.customerOrderId);
            // JSONObject.put with a null value removes the key, so a null String field is simply
            // absent from the output.
            json.put("pay", info.pay);
            json.put("itemType", info.itemType);
            if (info.oldSkus != null) {
                // The JSONArray copies the list's elements, so later changes to oldSkus do not
                // reach this JSON.
                json.put("oldSkus", new JSONArray(info.oldSkus));
            }
            json.put("token", info.token);
            json.put("priceAmountMicros", info.priceAmountMicros);
            json.put("priceCurrencyCode", info.priceCurrencyCode);
            json.put("googleOrderId", info.googleOrderId);
        } catch (JSONException e) {
            PrintLog.e(e.getMessage());
        }
        // The JSON text is returned even if a put threw; the fields written before that point are
        // kept.
        return json.toString();
    }

    /**
     * The reverse of itemToJson; a field that was null comes back null.
     */
    public static OrderInfo jsonToItem(String text) {
        try {
            JSONObject json = new JSONObject(text);
            OrderInfo info = new OrderInfo(optString(json, "openId"), optString(json, "sku"),
                    optString(json, "extraData"), optString(json, "customerOrderId"), json.optBoolean("pay"));
            info.itemType = optString(json, "itemType");
            JSONArray array = json.optJSONArray("oldSkus");
            if (array != null) {
                info.oldSkus = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    info.oldSkus.add(array.getString(i));
                }
            }
            info.token = optString(json, "token");
            // A missing price reads as 0.
            info.priceAmountMicros = json.optLong("priceAmountMicros");
            info.priceCurrencyCode = optString(json, "priceCurrencyCode");
            info.googleOrderId = optString(json, "googleOrderId");
            return info;
        } catch (JSONException e) {
            PrintLog.e(e.getMessage());
        }
        // Reached only when parsing failed, so callers must handle a null order.
        return null;
    }

    public static String optString(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSONObject.NULL. This keeps a field that
        // itemToJson left out as null, where plain optString would give "".
        return json.isNull(name) ? null : json.optString(name);
    }
}
