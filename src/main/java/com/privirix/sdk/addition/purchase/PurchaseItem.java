/*
 * Holds one catalog entry parsed by PurchaseUtil from the purchases JSON. getSku chooses a
 * per-platform SKU from multiSku, whose keys PurchaseUtil stores in lower case, and falls back to
 * the default sku when the platform has no entry.
 */
package com.privirix.sdk.addition.purchase;

import java.util.HashMap;
import java.util.Map;

public class PurchaseItem {

	public String country;

	public String channel;

	public String sku;

	public String name;

	public String desc;

	public String currency;

	public String price;

	public int type;

	public int amount;

	public String icon;

	public String unitName;

	public int isMonth;

	public Map<String, String> multiSku = new HashMap<String, String>();

	public String getSku(String platform) {
		// Lowercasing makes the lookup case-insensitive: getSku("WEB") finds a "web" key. The
		// platform must not be null.
		String p = platform.toLowerCase();
		return multiSku.containsKey(p) ? multiSku.get(p) : sku;

	}
}
