/*
 * Assembles the query URL for an ad request from device identifiers, network and screen details,
 * the app's granted permissions and the caller's placement options. buildRequestUrl picks the test
 * or production endpoint and appends each value through appendParam, which drops empty values and
 * URL-encodes the rest. Every pair is also copied into the static LAST_REQUEST text. When the
 * system id is missing, getOrCreateAndroidId supplies a random id kept in shared preferences, so
 * the uid stays the same across requests.
 */
package com.mad.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;

import unnamed.DeviceUtil;

/**
 * Holds only static members; every request shares the one LAST_REQUEST.
 */
public final class BaseRequest {
    /**
     * Plain-text trace of the latest request: a timestamp line, then one key=value line per
     * parameter. buildRequestUrl replaces it at the start of each build.
     */
    @Deprecated
    public static StringBuilder LAST_REQUEST = new StringBuilder(new Date().toString());
    
    private static final String BASE_URL = "http://2.emulator.example/";
    private static final String API_URL = BASE_URL + "api/service/mob?";
    private static final String AD_SERVER_URL = "http://p.adserver.example/";
    private static final String MOB_URL = AD_SERVER_URL + "mob?";
    /**
     * Query parameter names; parameters appear in the URL in the order buildRequestUrl appends
     * them.
     */
    private static final String VERSION_KEY = "v";

    private static final String PID_KEY = "pid";
    private static final String PLACE_KEY = "p";
    private static final String SITE_TYPE_KEY = "sitetype";
    private static final String NUM_KEY = "num";
    private static final String DEV_IP_KEY = "devip";
    private static final String FORMAT_KEY = "format";
    private static final String IMEI_KEY = "imei";
    private static final String DID_SHA1_KEY = "didsha1";
    private static final String DID_MD5_KEY = "didmd5";
    private static final String ANDROID_ID_KEY = "androidid";
    private static final String DPID_SHA1_KEY = "dpidsha1";
    private static final String DPID_MD5_KEY = "dpidmd5";
    private static final String MAC_MD5_KEY = "macmd5";
    private static final String MAC_SHA1_KEY = "macsha1";
    private static final String UID_KEY = "uid";
    private static final String OPEN_UDID_KEY = "openudid";
    private static final String OP_KEY = "op";
    private static final String CARRIER_CODE_KEY = "carriercode";
    private static final String CONNECTION_TYPE_KEY = "connectiontype";
    private static final String HEIGHT_KEY = "h";
    private static final String WIDTH_KEY = "w";
    private static final String RESOLUTION_KEY = "resolution";

    private static final String TEST_MODE_KEY = "testmode";
    private static final String DEBUG_KEY = "debug";
    private static final String APP_NAME_KEY = "appname";
    
    /**
     * Short names sent in the comma-separated permissions parameter; appendPermissions maps
     * granted Android permissions onto them.
     */
    private static final String NETWORK_PERMISSION = "network";
    private static final String WRITE_CALENDAR_PERMISSION = "write_calendar";
    private static final String READ_CALENDAR_PERMISSION = "read_calendar";
    private static final String PHOTO_ALBUM_PERMISSION = "photoalbum";
    private static final String CALL_PHONE_PERMISSION = "call_phone";
    private static final String SEND_SMS_PERMISSION = "send_sms";
    private static final String FINE_LOCATION_PERMISSION = "fine_location";
    private static final String COARSE_LOCATION_PERMISSION = "coarse_location";
    private static final String NETWORK_STATE_PERMISSION = "network_state";
    private static final String WIFI_STATE_PERMISSION = "wifi_state";
    private static final String LOCATION_PERMISSION = "location";
   
    /*
     * Builds full request url
     */
    static String buildRequestUrl(Context context, Dimension dimension, String adId,
            String place, int number, String format, boolean test, boolean debug) {
        // A fresh trace begins with the current time and a newline.
        LAST_REQUEST = new StringBuilder(new Date().toString() + "\n");

        // test picks the whole endpoint, and the testmode parameter is sent as well.
        StringBuilder url = test ? new StringBuilder(API_URL) : new StringBuilder(MOB_URL);

        //version
        url.append(VERSION_KEY + "=");
        // The version is the first parameter, so it has no leading &. It also skips appendParam,
        // so it is neither encoded nor dropped when empty. Every later parameter starts with &,
        // giving v=<version>&sitetype=2&devip=… and so on.
        LAST_REQUEST.append(VERSION_KEY + "=").append(AdRequest.VERSION + "\n");
        url.append(AdRequest.VERSION);
        
        
        //sitetype
        String siteType = "2";
        appendParam(url, SITE_TYPE_KEY, siteType);
        
        //devip
        String devIp = DeviceUtil.getIpAddress(context);
        appendParam(url, DEV_IP_KEY, devIp);

        //ANDROID ID
        String androidId = DeviceUtil.getAndroidId(context);
        appendParam(url, ANDROID_ID_KEY, androidId);
        
        //DPID SHA
        String dpidSha1 = DeviceUtil.getAndroidIdSha1(context);
        appendParam(url, DPID_SHA1_KEY, dpidSha1);
        
        //DPID MD5
        String dpidMd5 = DeviceUtil.getAndroidIdMd5(context);
        appendParam(url, DPID_MD5_KEY, dpidMd5);
        
        //UID
        String uid = DeviceUtil.buildUuid(new String[]{androidId != null ? androidId : getOrCreateAndroidId(context, androidId)});
        // uid comes from the system id when there is one and from the stored random id otherwise,
        // so it is sent even when androidid itself is dropped as null.
        appendParam(url, UID_KEY, uid);
        
        //IMEI
        String imei = DeviceUtil.getDeviceId(context);
        appendParam(url, IMEI_KEY, imei);
        
        //DID SHA
        String didSha = DeviceUtil.getDeviceIdSha1(context);
        appendParam(url, DID_SHA1_KEY, didSha);
        
        //DID MD5
        String didMd5 = DeviceUtil.getDeviceIdMd5(context);
        appendParam(url, DID_MD5_KEY, didMd5);
        
        //MAC MD5
        String macMd5 = DeviceUtil.getWifiMacMd5(context);
        appendParam(url, MAC_MD5_KEY, macMd5);
        
        //MAC SHA
        String macSha = DeviceUtil.getWifiMacSha1(context);
        appendParam(url, MAC_SHA1_KEY, macSha);
        
        //App name
        String applicationName = DeviceUtil.getAppName(context);
        appendParam(url, APP_NAME_KEY, applicationName);
        
        //Operator
        String operatorSpn = DeviceUtil.getNetworkOperatorName(context);
        appendParam(url, OP_KEY, operatorSpn);
        
        //Operator code
        String carrierCode = DeviceUtil.getNetworkOperatorCode(context);
        appendParam(url, CARRIER_CODE_KEY, carrierCode);
        
        //Connection type
        String connectionType = DeviceUtil.getNetworkType(context);
        appendParam(url, CONNECTION_TYPE_KEY, connectionType);
        
        //Screen resolution
        String resolution = DeviceUtil.getResolution(context);
        appendParam(url, RESOLUTION_KEY, resolution);
        
        // Sits between the device block and the caller's options; when none of the listed
        // permissions is granted, the parameter is left out entirely.
        appendPermissions(context, url);
        
        // pid
        appendParam(url, PID_KEY, adId);
        
        // place
        appendParam(url, PLACE_KEY, place);
        
        // number
        appendParam(url, NUM_KEY, number + "");
        
        // format
        appendParam(url, FORMAT_KEY, format);
        
        // Test mode
        appendParam(url, TEST_MODE_KEY, Boolean.toString(test));
        
        // Debug mode
        appendParam(url, DEBUG_KEY, Boolean.toString(debug));
        
        // Without a dimension, h and w are left out; a 320 by 50 dimension adds &h=50&w=320.
        if (dimension != null) {
            appendParam(url, HEIGHT_KEY, String.valueOf(dimension.getHeigth()));
            appendParam(url, WIDTH_KEY, String.valueOf(dimension.getWidth()));
        }
        
        return url.toString();
    }
    
    /**
     * Builds the same device prefix as buildRequestUrl, without the caller's options, and returns
     * the builder for more parameters. Unlike buildRequestUrl, it appends to LAST_REQUEST instead
     * of resetting it, so its pairs follow whatever trace is already there.
     */
    private static StringBuilder buildBaseParams(Context context, boolean test) {
    	StringBuilder url = test ? new StringBuilder(API_URL) : new StringBuilder(MOB_URL);

    	//version
    	url.append(VERSION_KEY + "=");
    	LAST_REQUEST.append(VERSION_KEY + "=").append(AdRequest.VERSION + "\n");
    	url.append(AdRequest.VERSION);

    	//sitetype
    	String siteType = "2";
    	appendParam(url, SITE_TYPE_KEY, siteType);

    	//devip
    	String devIp = DeviceUtil.getIpAddress(context);
    	appendParam(url, DEV_IP_KEY, devIp);

    	//ANDROID ID
    	String androidId = DeviceUtil.getAndroidId(context);
    	appendParam(url, ANDROID_ID_KEY, androidId);

    	//DPID SHA
    	String dpidSha1 = DeviceUtil.getAndroidIdSha1(context);
    	appendParam(url, DPID_SHA1_KEY, dpidSha1);

    	//DPID MD5
    	String dpidMd5 = DeviceUtil.getAndroidIdMd5(context);
    	appendParam(url, DPID_MD5_KEY, dpidMd5);

    	//UID
    	String uid = DeviceUtil.buildUuid(new String[]{androidId != null ? androidId : getOrCreateAndroidId(context, androidId)});
    	appendParam(url, UID_KEY, uid);

    	//IMEI
    	String imei = DeviceUtil.getDeviceId(context);
    	appendParam(url, IMEI_KEY, imei);

    	//DID SHA
    	String didSha = DeviceUtil.getDeviceIdSha1(context);
    	appendParam(url, DID_SHA1_KEY, didSha);

    	//DID MD5
    	String didMd5 = DeviceUtil.getDeviceIdMd5(context);
    	appendParam(url, DID_MD5_KEY, didMd5);

    	//MAC MD5
    	String macMd5 = DeviceUtil.getWifiMacMd5(context);
    	appendParam(url, MAC_MD5_KEY, macMd5);

    	//MAC SHA
    	String macSha = DeviceUtil.getWifiMacSha1(context);
    	appendParam(url, MAC_SHA1_KEY, macSha);

    	//App name
    	String applicationName = DeviceUtil.getAppName(context);
    	appendParam(url, APP_NAME_KEY, applicationName);

    	//Operator
    	String operatorSpn = DeviceUtil.getNetworkOperatorName(context);
    	appendParam(url, OP_KEY, operatorSpn);

    	//Operator code
    	String carrierCode = DeviceUtil.getNetworkOperatorCode(context);
    	appendParam(url, CARRIER_CODE_KEY, carrierCode);

    	//Connection type
    	String connectionType = DeviceUtil.getNetworkType(context);
    	appendParam(url, CONNECTION_TYPE_KEY, connectionType);

    	//Screen resolution
    	String resolution = DeviceUtil.getResolution(context);
    	appendParam(url, RESOLUTION_KEY, resolution);

    	appendPermissions(context, url);

        return url;    	
    }

    /**
     * Checks each permission for this process or its caller and joins the granted ones in a fixed
     * order. With INTERNET and ACCESS_FINE_LOCATION granted, the value is network,fine_location,
     * which is sent encoded as network%2Cfine_location.
     */
    private static void appendPermissions(Context context, StringBuilder url) {
        StringBuilder permissionsSb = new StringBuilder();

        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK_PERMISSION, permissionsSb);
        }

        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(COARSE_LOCATION_PERMISSION, permissionsSb);
        }
        
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(FINE_LOCATION_PERMISSION, permissionsSb);
        }
        
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK_STATE_PERMISSION, permissionsSb);
        }
        
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WIFI_STATE_PERMISSION, permissionsSb);
        }
        
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WRITE_CALENDAR_PERMISSION, permissionsSb);
        }
        
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(READ_CALENDAR_PERMISSION, permissionsSb);
        }
        
        // WRITE_EXTERNAL_STORAGE is reported under the photoalbum name.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PHOTO_ALBUM_PERMISSION, permissionsSb);
        }
        
        appendParam(url, "permissions", permissionsSb.toString());
    }

    /**
     * A comma goes only between entries, so the list never starts or ends with one.
     */
    private static void appendPermission(String p, StringBuilder permissionsSb) {
        if (permissionsSb.length() > 0) {
            permissionsSb.append(",");
        }
        
        permissionsSb.append(p);
    }

    /**
     * Skips null and whitespace-only values, so a missing identifier leaves no empty key behind.
     * Values are trimmed before encoding, so " 3G " is sent as 3G. The one-argument
     * URLEncoder.encode uses the platform default charset and turns spaces into +. The trace gets
     * the raw trimmed value, not the encoded one.
     */
    static void appendParam(StringBuilder url, String key, Object value) {
        if (value == null || value.toString().trim().length() == 0) return;
        
        url.append("&")
            .append(URLEncoder.encode(key))
            .append("=")
            .append(URLEncoder.encode(value.toString().trim()));
        
        LAST_REQUEST.append(key).append("=").append(value.toString().trim()).append("\n");
    }
    
    // Returns the given id, or a stored random id, creating and storing one if needed
    private static String getOrCreateAndroidId(Context context, String androidIdSrc) {
        
        if (androidIdSrc != null) return androidIdSrc;
        
        // Kept in the private preferences file andKey under the key androidId, so the same value
        // comes back until the app's data is cleared.
        SharedPreferences sp = context.getSharedPreferences("andKey", Context.MODE_PRIVATE);
        String androidId = sp.getString("androidId", null);
        
        if(androidId != null) {
            return androidId;
        } else {
            SecureRandom sr = new SecureRandom();
            // Holds 32 random bits written in hex without padding, so the id has up to 8 digits
            // and fewer when the high bits are zero; the value 255, for example, gives ff.
            androidId = new BigInteger(32, sr).toString(16);
            // commit writes synchronously, so the id is stored before it is returned and used in
            // the uid.
            sp.edit().putString("androidId", androidId).commit();
            return androidId;
        }
    }
}
