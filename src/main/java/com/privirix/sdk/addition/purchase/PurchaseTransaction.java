package com.privirix.sdk.addition.purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase on its way through the pre-order server to a pay channel.
 */
public class PurchaseTransaction {

    public String account;

    public String role;

    public String server;

    public String order;

    public PurchaseItem item;

    /** The pre-order server's order number; until it answers, the game's own order. */
    public String preOrder;

    /**
     * Extra fields for the post. toMap adds them last, so a non-null value here replaces a field
     * with the same key.
     */
    private Map<String, String> data = new HashMap<String, String>();

    public PurchaseTransaction(String account, String role, String server, String order, PurchaseItem item) {
        this.account = account;
        this.role = role;
        this.server = server;
        this.order = order;
        this.item = item;
        // Starts equal to order, so until the server's number arrives the game's order is sent as
        // preOrder.
        this.preOrder = order;
    }

    public void AddData(String key, String value) {
        data.put(key, value);
    }

    public String GetData(String key) {
        return data.get(key);
    }

    /**
     * The fields and the added data, as posted to the pre-order server; null values are left out.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        put(map, "account", account);
        put(map, "role", role);
        put(map, "server", server);
        put(map, "order", order);
        put(map, "preOrder", preOrder);
        if (item != null) {
            put(map, "sku", item.sku);
            put(map, "price", item.price);
            put(map, "currency", item.currency);
            // type and amount always appear when item is set, because String.valueOf never returns
            // null.
            put(map, "type", String.valueOf(item.type));
            put(map, "amount", String.valueOf(item.amount));
        }
        // Runs after the fixed fields, so added data with a clashing key wins.
        for (String k : data.keySet()) {
            put(map, k, data.get(k));
        }
        return map;
    }

    /**
     * Skips null values, so the posted map never holds a null.
     */
    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
