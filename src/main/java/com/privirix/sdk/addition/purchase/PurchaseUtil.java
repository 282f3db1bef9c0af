/*
 * Keeps a process-wide catalog of purchasable items and runs the pre-order request that comes
 * before a payment. init starts a background thread that reads a JSON catalog, either by POST to a
 * URL or from an app asset, as named by the PurchaseInfoFile manifest entry. It replaces
 * allPurchaseItem with the parsed items and retries every two seconds while loading or parsing
 * fails. The find methods search that list under its own lock, so they find nothing until a load
 * has finished. PrePurchase posts a transaction to a pre-order URL on a worker thread and reports
 * the result through a PrePurchaseHandler.
 */
package com.privirix.sdk.addition.purchase;

import android.os.Handler;
import android.os.Looper;

import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseUtil {

	/**
	 * Shared by the loader thread and all finders; every read or write synchronizes on this list
	 * itself.
	 */
	static List<PurchaseItem> allPurchaseItem = new ArrayList<PurchaseItem>();

	// 初始化商品内容
	public static void init() {
		PurchaseUtil.init(null);
	}

	public static void init(final PurchaseInitHandler handler) {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				QCLogger.d("Begin Load Purchase Info");
				// A value still equal to the literal "{PurchaseInfoFile}" is treated as an
				// unfilled manifest placeholder, the same as a missing entry.
				String infoFile = ToolUtil.FindManifestData("PurchaseInfoFile");
				if (infoFile != null && !infoFile.equalsIgnoreCase("{PurchaseInfoFile}")) {
					
					QCLogger.d("PurchaseInfoFile is " + infoFile);
					String productJson = "";
					try {
						// 从网络或者本地取商城信息
						if (infoFile.contains("http://") || infoFile.contains("https://")) {
							// The server receives the app's bundle id, version name and version
							// code, so it can return a catalog for that build.
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("bundle_id", ToolUtil.GetBundleIdentifier()));
							params.add(new BasicNameValuePair("ver", ToolUtil.GetBundleVersion()));
							params.add(new BasicNameValuePair("build", ToolUtil.GetBundleVersionCode() + ""));
							productJson = ToolUtil.ToWebService(infoFile, "POST", params);
						} else {
							InputStream in = ToolUtil.currentActivity.getResources().getAssets().open(infoFile);
							byte[] buffer = new byte[in.available()];
							in.read(buffer);
							productJson = EncodingUtils.getString(buffer, "UTF-8");
						}
						QCLogger.d("PurchaseInfo: \r\n " + productJson);

						JSONObject jsonData = new JSONObject(productJson);
						JSONArray purchases = jsonData.getJSONArray("purchases");

						// Clearing and refilling under the lock means a finder that also locks
						// sees either the old list or the complete new one, never a half-built
						// list.
						synchronized (allPurchaseItem) {
							allPurchaseItem.clear();
							for (int i = 0; i < purchases.length(); i++) {
								JSONObject one = purchases.getJSONObject(i);
								PurchaseItem item = new PurchaseItem();
								// These keys are required: if any one is missing, getString or
								// getInt throws, the whole load is abandoned, and the retry below
								// runs.
								item.country = one.getString("country");
								item.channel = one.getString("channel");
								item.sku = one.getString("sku");
								item.name = one.getString("name");
								item.desc = one.getString("desc");
								item.currency = one.getString("currency");
								item.price = one.getString("price");
								item.type = one.getInt("type");
								item.amount = one.getInt("amount");
								if (one.has("icon")) {
									item.icon = one.getString("icon");
								}
								if (one.has("unitName")) {
									item.unitName = one.getString("unitName");
								}
								if (one.has("isMonth")) {
									item.isMonth = one.getInt("isMonth");
								}
								if (one.has("multiSku")) {
									JSONObject multiSku = one.getJSONObject("multiSku");
									item.multiSku.clear();

									Iterator<String> itr = multiSku.keys();
									while (itr.hasNext()) {
										String key = itr.next();
										// Keys are lowercased here so that PurchaseItem.getSku can
										// match platform names case-insensitively.
										item.multiSku.put(key.toLowerCase(), multiSku.getString(key));
									}

								}

								allPurchaseItem.add(item);
							}
						}

					} catch (Exception e) {
						// On failure the handler is still notified before the retry is scheduled,
						// so a caller may hear from it several times.
						if (handler != null) {
							handler.handle(true);
						}
						
						// 加载失败，2秒后重试
						QCLogger.i("\ufffd\ufffd\u0221\ufffd\u06b9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\u02a7\ufffd\ufffd, 2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bb\ufffd\u0221");
						// The retry runs on the main looper after 2000 ms and simply calls init
						// again, which starts a fresh thread. It repeats for as long as loading
						// keeps failing.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

							@Override
							public void run() {
								PurchaseUtil.init(handler);
							}
						}, 2000);
						
						// Returning here stops the failed attempt from also reaching the
						// notification below.
						return;
					}
					if (handler != null) {
						handler.handle(true);
					}
				} else {

					// When there is no catalog file, the handler is never called and the list
					// stays as it was.
					QCLogger.d("Not found Purchase Info File");
					
					
				}
			}
		})).start();
	}

	public static void PrePurchase(String platform, String payChannel, final PurchaseTransaction trans, final PrePurchaseHandler handler) {
		// An empty override URL makes the next overload fall back to the PurchasePreURL manifest
		// entry.
		PrePurchase(platform, payChannel, trans, handler, "");
	}

	public static void PrePurchase(String platform, String payChannel, final PurchaseTransaction trans, final PrePurchaseHandler handler,
			String purchasePreURL) {
		String url = purchasePreURL;
		// purchasePreURL must not be null: only an empty string triggers the manifest lookup.
		if (url.isEmpty()) {
			url = ToolUtil.FindManifestData("PurchasePreURL");
		}
		if (url != null && !url.equalsIgnoreCase("{PurchasePreURL}")) {

			final String preURL = url;

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					Map<String, String> map = trans.toMap();
					// A null platform is sent as "qc" and a null payChannel as an empty string;
					// every entry of trans.toMap() follows.
					params.add(new BasicNameValuePair("platform", platform == null ? "qc" : platform));
					params.add(new BasicNameValuePair("payChannel", payChannel == null ? "" : payChannel));

					for (String k : map.keySet()) {
						params.add(new BasicNameValuePair(k, map.get(k)));
					}

					String jsonResult = ToolUtil.ToWebService(preURL, "POST", params);
					try {
						JSONObject jsonData = new JSONObject(jsonResult);
						int errCode = jsonData.getInt("error");
						// The server's "error" value is compared with enum ordinals, so the server
						// must use the same numbering as QCErrorCode.
						if (errCode == QCErrorCode.SUCCESS.ordinal()) {
							// preOrder and extra are copied into the transaction only on success.
							// optString yields an empty string when extra is absent.
							trans.preOrder = jsonData.getString("preOrder");
							trans.AddData("extra", jsonData.optString("extra"));
						}
						handler.handle(errCode, trans);
					} catch (Exception e) {
						QCLogger.i(e);
						handler.handle(QCErrorCode.SYSTEM_ERROR.ordinal(), trans);
					}

				}
			};

			new Thread(runnable).start();
		} else {

			QCLogger.d("Not found Purchase Pre URL Define");
			// With no pre-order URL configured, the handler reports success at once on the
			// caller's thread, and trans is left unchanged.
			handler.handle(QCErrorCode.SUCCESS.ordinal(), trans);
		}
	}

	/**
	 * The lock is held only while the iterator is created; the caller walks the list without it.
	 */
	public static Iterator<PurchaseItem> iterator() {
		synchronized (allPurchaseItem) {
			return allPurchaseItem.iterator();
		}
	}

	/**
	 * Returns the first item, in catalog order, whose type and amount both match, or null if none
	 * does.
	 */
	public static PurchaseItem findPurchase(int type, int amount) {
		synchronized (allPurchaseItem) {
			Iterator<PurchaseItem> iterator = allPurchaseItem.iterator();

			while (iterator.hasNext()) {
				PurchaseItem item = iterator.next();
				if (item.type == type && item.amount == amount)
					return item;
			}
			return null;
		}
	}

	/**
	 * Collects every match into a new array, which is empty rather than null when nothing matches.
	 */
	public static PurchaseItem[] findPurchases(int type, int amount) {
		ArrayList<PurchaseItem> list = new ArrayList<PurchaseItem>();
		synchronized (allPurchaseItem) {
			Iterator<PurchaseItem> iterator = allPurchaseItem.iterator();
			while (iterator.hasNext()) {
				PurchaseItem item = iterator.next();
				if (item.type == type && item.amount == amount)
					list.add(item);
			}
		}
		PurchaseItem[] ret = new PurchaseItem[list.size()];
		return list.toArray(ret);
	}

	/**
	 * Compares only the default sku, ignoring case and ignoring multiSku. A null sku matches
	 * nothing, so the result is null.
	 */
	public static PurchaseItem findPurchase(String sku) {
		synchronized (allPurchaseItem) {
			Iterator<PurchaseItem> iterator = allPurchaseItem.iterator();

			while (iterator.hasNext()) {
				PurchaseItem item = iterator.next();
				if (item.sku.equalsIgnoreCase(sku))
					return item;
			}
			return null;
		}
	}
}
