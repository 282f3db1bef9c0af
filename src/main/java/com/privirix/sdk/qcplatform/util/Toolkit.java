/*
 * Static helpers that read app and device details through the shared currentActivity, turn flat
 * JSON objects into string maps and back, send form-encoded GET or POST requests, and build MD5
 * signatures. currentActivity must be assigned before any method that uses it, because those
 * methods dereference it directly. The device UUID and the SIM info object are cached in static
 * fields after first use. The UUID is also persisted in shared preferences, so it stays the same
 * across restarts. MakeSign picks parameters in key order, appends a token and hashes the result
 * through stringToMD5.
 */
package com.privirix.sdk.qcplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Toolkit {
	public static final String TAG = "ToolUtil";
	
	/**
	 * Shared Activity used as the Context for package, preferences and system-service lookups; it
	 * has no setter, so callers assign the field directly.
	 */
	public static Activity currentActivity;
	
	/**
	 * Returns the manifest versionName, or null when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String GetBundleVersion(){
        String version = null;
        try {
            PackageInfo pi = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }
	
	/**
	 * Returns the manifest versionCode, or 0 when the package lookup fails.
	 */
	public static int GetBundleVersionCode(){
        int version = 0;
        try {
            PackageInfo pi = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }


    /**
     * Resolution order: the cached static uuid, then the string stored in prefs, then a name-based
     * UUID from ANDROID_ID, then one from the telephony device ID, and last a random UUID. Only a
     * newly computed value is written back to prefs, and once the static field is set, later calls
     * skip all lookups.
     */
    public static String GetDeviceUUID()
    {

        if (uuid == null) {
            final Context context = currentActivity;
            final SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_FILE, 0);
            final String id = prefs.getString(PREFS_DEVICE_ID, null);

            if (id != null) {
                // Use the ids previously computed and stored in the
                // prefs file
                uuid = UUID.fromString(id);

            } else {

                final String androidId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // Use the Android ID unless it's broken, in which case
                // fallback on deviceId,
                // unless it's not available, then fallback on a random
                // number which we store
                // to a prefs file
                try {
                    // An empty ANDROID_ID is treated the same as a missing one and falls through
                    // to the telephony device ID.
                    if (androidId != null && !"".equals(androidId)) {
                        // nameUUIDFromBytes builds an MD5-based (type 3) UUID, so the same ID
                        // string always maps to the same UUID.
                        uuid = UUID.nameUUIDFromBytes(androidId
                                .getBytes("utf8"));
                    } else {
                        final String deviceId = ((TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE))
                                .getDeviceId();
                        // A random UUID stays stable only because it is saved to prefs right after
                        // this block.
                        uuid = deviceId != null ? UUID
                                .nameUUIDFromBytes(deviceId
                                        .getBytes("utf8")) : UUID
                                .randomUUID();
                    }
                } catch (final UnsupportedEncodingException e) {
                    // An encoding failure is rethrown unchecked, so no uuid is assigned or stored.
                    throw new RuntimeException(e);
                }

                // Write the value out to the prefs file
                prefs.edit()
                        .putString(PREFS_DEVICE_ID, uuid.toString())
                        .commit();
            }
        }
		// Logs on every call, whether the value came from the cache, prefs or a fresh computation.
		Log.i(TAG, "DeviceId is" + uuid.toString());
        return uuid.toString();
    }
    
    /**
     * The prefs entry holds the UUID's canonical string form, which GetDeviceUUID parses back with
     * UUID.fromString.
     */
    protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Process-wide cache that stays null until the first GetDeviceUUID call.
	 */
	protected static UUID uuid;
	/**
	 * 获得电话号码
	 * @return
	 */
	public static String GetPhoneNum(){
		String phoneNum = null;
		// Any exception, including one thrown while building SIMCardInfo, is swallowed and yields
		// null.
		try {
			// 得到SIM卡的相关信息
			if ( simcard_info == null )
				simcard_info = new SIMCardInfo(currentActivity);
			// 本机电话号码
			phoneNum = simcard_info.getNativePhoneNumber();
		} catch (Exception e) {
		}
		return phoneNum;
	}
	/**
	 * Created lazily on the first GetPhoneNum call and reused afterwards.
	 */
	protected static SIMCardInfo simcard_info;
	/**
	 * 得到本应用的包名，从AndroidManifest.xml中获取
	 * @return
	 */
	public static String GetBundleIdentifier(){
		// Returns the package name from PackageInfo, or null when the lookup fails.
		String packagename = null;
        try {
            PackageInfo pi = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            packagename = pi.packageName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
		return packagename;
	}
	
	/**
	 * 根据给出的key，找到AndroidManifest.xml相应的设置
	 * @param keycode
	 * @return 如果传入的参数异常，则返回null；而没有找到指定的数据，也返回null
	 */
	public static String FindManifestData(String keycode){
		try {
			Activity act = currentActivity;
			// GET_META_DATA is needed for metaData to be filled; if the manifest declares no
			// meta-data, metaData is null, the NPE lands in the catch, and the method returns
			// null.
			ApplicationInfo info = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			// Values go through toString, so numeric or boolean meta-data come back as their text
			// form.
			if (info.metaData.containsKey(keycode))
				return info.metaData.get(keycode).toString();

		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			Log.i(TAG, ex.toString());
		}
		return null;
	}
	
	
	/**
	 * 解析json数据成为map
	 * @param jsonstr
	 * @return
	 */
	public static Map<String, String> ParseJsonToMap(String jsonstr){
		// Only top-level keys are copied, and getString gives nested objects or arrays as their
		// JSON text. Malformed input is logged and yields an empty map rather than null.
		Map<String, String> map = new HashMap<String, String>();
		try{
			JSONObject jo = new JSONObject(jsonstr);
			Iterator<String> itr = jo.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				map.put(key, jo.getString(key));
			}
		}catch(JSONException ex){
			Log.i(TAG, "parse json failed, ex=" + ex.getMessage());
		}
		return map;
	}
	
	/**
	 * 将map序列化成json格式
	 * @param map
	 * @return
	 */
	public static String ParseMapToJson(Map<String, String> map){
		// If put throws JSONException, the keys added so far are kept and the partial object is
		// still serialized.
		JSONObject jo = new JSONObject();
		try{
			for(String key : map.keySet()){
				jo.put(key, map.get(key));
			}
		}catch(JSONException ex){
			Log.i(TAG, "build json failed, ex=" + ex.getMessage());
		}
		return jo.toString();
	}
	
	/**
	 * The method name is matched ignoring case. Any value other than get or post leaves request
	 * null, so execute throws and the catch returns null. Both timeouts are 20 seconds. The result
	 * is the response body as UTF-8 text, or null on any exception.
	 */
	public static String ToWebService(String url, String method, List<NameValuePair> pairs) {
		try {
			Log.w(TAG, "toWebService: url = " + url);
			HttpUriRequest request = null;
			if ("get".equalsIgnoreCase(method)) {
				//get
				String exurl = "";
				// The separator depends on an existing query: "path?a=1" with pair b=2 becomes
				// "path?a=1&b=2", while "path" becomes "path?b=2".
				if (url.contains("?")) {
					exurl = url + "&" + URLEncodedUtils.format(pairs, HTTP.UTF_8);
				} else {
					exurl = url + "?" + URLEncodedUtils.format(pairs, HTTP.UTF_8);
				}
				Log.w(TAG, exurl);
				request = new HttpGet(exurl);
			} else if ("post".equalsIgnoreCase(method)) {
				//post
				HttpPost httpRequest = new HttpPost(url);
				HttpEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
				httpRequest.setEntity(entity);
				request = httpRequest;
			}
			
			//配置超时
			HttpParams httpParameters = new BasicHttpParams();
			// Values are in milliseconds, giving 20 s to connect and 20 s between reads.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			// The body is read fully before the connection manager is shut down, since shutdown
			// releases the connection.
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			httpClient.getConnectionManager().shutdown();
			Log.w(TAG, "res: " + result);
			
			return result;	
		} catch (UnknownHostException e) {
			Log.e("","",e);
		} catch (Exception e) {
			Log.e("","",e);
		}			
		return null;
	}
	
	/**
	 * Hex-encodes the MD5 of the string's UTF-8 bytes as 32 lowercase characters. It returns null
	 * if MD5 or UTF-8 is unavailable.
	 */
	public static String stringToMD5(String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads values below 0x10 so each byte gives two digits; for example, 0x0a becomes "0a"
            // instead of "a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

		return hex.toString();
	}

	/**
	 * For each key in the given order, appends name=value& for the first parameter whose name
	 * matches ignoring case, skipping keys with no match, then appends signToken and hashes the
	 * result. The parameter's own casing is used. For example, keys ("b","a"), params a=1 and b=2,
	 * and token T give MD5 of "b=2&a=1&T".
	 */
	public static String MakeSign(ArrayList<NameValuePair> params, String signToken, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; ++i) {
			for (NameValuePair pair : params) {
				// The break keeps only the first match, so duplicate parameter names after it are
				// ignored.
				if (pair.getName().equalsIgnoreCase(keys[i])) {
					sb.append(pair.getName()).append("=").append(pair.getValue()).append("&");
					break;
				}
			}
		}

		sb.append(signToken);
		return stringToMD5(sb.toString());
	}
}
