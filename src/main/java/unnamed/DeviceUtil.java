/*
 * Static helpers that read device, screen, network and identity data from Android system services.
 * The getters that check a permission return null rather than throwing when it is not granted.
 * Identifiers such as the Wi-Fi MAC, the telephony device id and the Android ID are offered raw or
 * as lowercase hex MD5 or SHA-1 digests, all rendered by toHex. buildUuid hashes up to ten parts
 * into a UUID-shaped string. Display density feeds both size scaling and the bucket folder used to
 * load bitmaps from the class loader's jar, and the user agent is cached in private
 * SharedPreferences.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.mad.ad.Dimension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class DeviceUtil {

    /**
     * Preference file and key shared by getStoredUserAgent, getStoredUserAgentInternal and
     * getUserAgent, which writes to them; renaming either one makes an already stored value
     * unreachable.
     */
    private static final String USER_AGENT_PREFS = "MadOrmmaViewUserAgent";
    private static final String USER_AGENT_KEY = "MadUA";

    /**
     * Folder names returned by getDensityBucket and used as the first path segment in loadBitmap.
     */
    private static final String LDPI = "ldpi";
    private static final String MDPI = "mdpi";
    private static final String HDPI = "hdpi";
    private static final String XHDPI = "xhdpi";

    /**
     * Reads the default display's metrics on every call; the other size helpers call this method
     * rather than caching the density.
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Multiplies both sides by the display density and rounds to the nearest integer, so 100x50 at
     * density 1.5 becomes 150x75.
     */
    public static Dimension scaleDimension(Context context, Dimension dimension) {
        float density = getDensity(context);
        return new Dimension(Math.round(dimension.getWidth() * density), Math.round(dimension.getHeigth() * density));
    }

    public static String getDensityBucket(Context context) {
        float density = getDensity(context);
        // Each test treats a value within 0.01 of its threshold as equal to it, so 1.505 still
        // counts as hdpi, 1.33 is hdpi, 0.75 is ldpi, and 2.0 falls through to xhdpi.
        if (floatsEqual(density, 0.75f) || density < 0.75) {
            return LDPI;
        } else if (floatsEqual(density, 1.0f) || density < 1.0) {
            return MDPI;
        } else if (floatsEqual(density, 1.5f) || density < 1.5) {
            return HDPI;
        } else {
            return XHDPI;
        }
    }

    private static boolean floatsEqual(float a, float b) {
        double epsilon = 0.01;
        if (Math.abs(a - b) < epsilon) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the permission check or the platform gives no MAC; otherwise returns the
     * hex MD5 of the MAC string exactly as reported.
     */
    public static String getWifiMacMd5(Context context) {
        String macAddress = getWifiMac(context);
        if (macAddress != null) {
            return md5Hex(macAddress);
        }
        return null;
    }

    /**
     * Any exception thrown while hashing, including an unsupported algorithm or charset, yields
     * null.
     */
    public static String getWifiMacSha1(Context context) {
        String macAddress = getWifiMac(context);

        if (macAddress != null) {
            try {
                return sha1Hex(macAddress);
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Hashes twice: SHA-1 is taken over the 32-character lowercase hex MD5 string, not over the
     * MAC itself.
     */
    private static String getWifiMacDoubleHash(Context context) {
        String macAddress = getWifiMacMd5(context);
        if (macAddress == null) {
            return null;
        }
        try {
            return sha1Hex(macAddress);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Requires ACCESS_WIFI_STATE; callers check the returned address for null before hashing it.
     */
    private static String getWifiMac(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Requires READ_PHONE_STATE; with that permission it returns whatever TelephonyManager
     * reports.
     */
    public static String getDeviceId(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getDeviceIdSha1(Context context) {
        String id = getDeviceId(context);
        if (id == null) {
            return null;
        }

        try {
            return sha1Hex(id);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceIdMd5(Context context) {
        String id = getDeviceId(context);
        if (id == null) {
            return null;
        }

        try {
            return md5Hex(id);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills ten fixed slots, putting "::" after each of the first nine and treating missing or
     * null parts as empty, then SHA-1 hashes the text and passes it to formatUuid. For the parts
     * "a" and "b" the hashed text is "a::b::" followed by seven more "::", so it always holds nine
     * separators.
     */
    public static String buildUuid(String... parts) {
        // More than ten parts are rejected, so every input maps onto the ten fixed slots.
        if (parts.length > 10) {
            throw new ArrayIndexOutOfBoundsException();
        }

        StringBuilder sb = new StringBuilder();
        String delimiter = "::";

        for (int i = 0; i < 10; i++) {
            if (i >= parts.length && i != 9) {
                sb.append(delimiter);
                continue;
            }
            if (i >= parts.length && i == 9) {
                continue;
            }
            if (parts[i] == null && i != 9) {
                sb.append(delimiter);
                continue;
            }
            if (parts[i] == null && i == 9) {
                continue;
            }
            if (i != 9)
            {
                sb.append(parts[i]).append(delimiter);
            } else {
                sb.append(parts[i]);
            }
        }
        String formatted = null;
        try {
            String hexStr = sha1Hex(sb.toString());
            formatted = formatUuid(hexStr);
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }

        return formatted;
    }

    /**
     * Returns "MANUFACTURER,BRAND" when both are set, either one alone otherwise, or null when
     * neither is set.
     */
    public static String getDeviceName() {
        String res = null;
        if (Build.MANUFACTURER != null) {
            res = Build.MANUFACTURER;
            if (Build.BRAND != null) {
                res +=  "," + Build.BRAND;
            }
        } else if (Build.BRAND != null) {
            res = Build.BRAND;
        }

        return res;
    }

    /**
     * Builds the 8-4-4-4-12 layout from the first 30 hex characters plus two inserted digits. The
     * third group is forced to start with 4, and the fourth group starts with the hex's last
     * character mapped onto 8, 9, a or b. For example, a SHA-1 string ending in 'e' gives a fourth
     * group starting with b. Input shorter than 30 characters gives null.
     */
    private static String formatUuid(String hex) {
        if (hex.length() < 30) {
            return null;
        }

        String p1 = hex.substring(0, 8);
        String p2 = hex.substring(8, 12);
        String p3 = '4' + hex.substring(12, 15);
        String t = hex.substring(hex.length() - 1);
        String variant = "";

        // Only lowercase hex digits are matched, which is what toHex produces; any other final
        // character leaves the variant empty.
        if (t.equals("0") || t.equals("1") || t.equals("2") || t.equals("3")) {
            variant = "8";
        } else if (t.equals("4") || t.equals("5") || t.equals("6") || t.equals("7")) {
            variant = "9";
        } else if (t.equals("8") || t.equals("9") || t.equals("a") || t.equals("b")) {
            variant = "a";
        } else if (t.equals("c") || t.equals("d") || t.equals("e") || t.equals("f")) {
            variant = "b";
        }

        String p4 = variant + hex.substring(15, 18);
        String p5 = hex.substring(18, 30);
        return p1 + '-' + p2 + '-' + p3 + '-' + p4 + '-' + p5;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, because the do-while body
     * runs exactly twice per byte; 0x3F gives "3f", 0x05 gives "05", and the negative byte 0xA0
     * gives "a0" because of the 0x0F mask.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();

        for (byte b : bytes) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;

            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String sha1Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest msdDigest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each char to one byte, so text.length() equals the byte count;
        // characters outside that charset are replaced before hashing.
        msdDigest.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = msdDigest.digest();
        return toHex(sha1hash);
    }

    public static String getStoredUserAgent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_AGENT_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(USER_AGENT_KEY, null);
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * The stored MadUA value; when none is stored yet, the platform's default user agent is
     * stored and returned.
     */
    public static String getUserAgent(Context context) {
        // commit writes synchronously, so the value is stored before this method returns and later
        // calls skip WebSettings.
        String userAgent = getStoredUserAgentInternal(context);
        if (userAgent == null) {
            userAgent = WebSettings.getDefaultUserAgent(context);
            context.getSharedPreferences(USER_AGENT_PREFS, Context.MODE_PRIVATE).edit().putString(USER_AGENT_KEY, userAgent).commit();
        }
        return userAgent;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Screen size in pixels as "WIDTHxHEIGHT", for example "480x800".
     */
    public static String getResolution(Context context) {
        Dimension pixels = getScreenPixels(context);
        return pixels.getWidth() + "x" + pixels.getHeigth();
    }

    /**
     * Art lives under the density bucket: "<bucket>/<theme>/<name>".
     */
    public static String getAssetRoot(Context context) {
        return getDensityBucket(context);
    }

    /**
     * NO_WRAP keeps the Base64 output on one line; decode uses the same flag and UTF-8, so the two
     * methods round-trip.
     */
    public static String encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String decode(String text) throws UnsupportedEncodingException {
        return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
    }

    private static String getStoredUserAgentInternal(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_AGENT_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(USER_AGENT_KEY, null);
    }

    public static String getIpAddress(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // For example, an ipAddress of 0x0101A8C0 prints as 192.168.1.1.
        int ipAddress = wifiManager.getDhcpInfo().ipAddress;
        // DhcpInfo keeps the first octet in the lowest byte.
        return "" + (ipAddress & 0xFF) + "."
                + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "."
                + (ipAddress >> 24 & 0xFF);
    }

    public static String getNetworkOperatorName(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * Splits the operator string after its third character, so "310260" becomes "310-260", and
     * "31001" becomes "310-1" because parsing drops leading zeros. A string of three characters or
     * fewer, or one that is not numeric, ends in the catch and gives null.
     */
    public static String getNetworkOperatorCode(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();

        if (operator == null) {
            return null;
        }

        try {
            int mccCode = Integer.parseInt(operator.substring(0, 3));
            int netCode = Integer.parseInt(operator.substring(3));
            return mccCode + "-" + netCode;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Performs no permission check, unlike the telephony and Wi-Fi getters.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidIdSha1(Context context) {
        String id = getAndroidId(context);
        if (id == null) {
            return null;
        }

        try {
            return sha1Hex(id);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidIdMd5(Context context) {
        String id = getAndroidId(context);
        if (id == null) {
            return null;
        }

        try {
            return md5Hex(id);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    /**
     * Returns "2" for Wi-Fi, "1" for Ethernet, the code from mapNetworkSubtype for mobile, and "0"
     * for any other type. Returns null when the permission is missing or there is no active
     * network.
     */
    public static String getNetworkType(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return null;
        }
        else {
            String result = null;

            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result = "2";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    result = mapNetworkSubtype(networkInfo);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    result = "1";
                    break;
                default:
                    result = "0";

            }
            return result;
        }
    }

    /**
     * Groups GPRS, EDGE, CDMA, EVDO revisions 0 and A, and 1xRTT under "4", and UMTS, HSDPA, HSUPA
     * and HSPA under "5". Unknown or any unlisted subtype gives "3".
     */
    private static String mapNetworkSubtype(NetworkInfo info) {
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "3";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "4";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "4";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "5";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "4";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "4";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "4";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "4";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "5";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "5";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "5";
            default:
                return "3";
        }
    }

    /**
     * True only for an active network that reports itself connected; a network that is still
     * connecting does not count here, whereas isUrlReachable accepts it.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Raw pixel size of the default display as reported by DisplayMetrics, with no density
     * scaling.
     */
    public static Dimension getScreenPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return new Dimension(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Divides pixels by density and truncates, so 480x800 at density 1.5 gives 320x533.
     */
    public static Dimension getScreenDp(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float density = getDensity(context);
        return new Dimension((int) (dm.widthPixels / density), (int) (dm.heightPixels / density));
    }

    /**
     * Counts as reachable only an HTTP 200 after connecting within one second. No network, any
     * other status, a malformed URL or an I/O failure all give false.
     */
    public static boolean isUrlReachable(Context context, String urlString) {
        HttpURLConnection urlConnection = null;

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(1000);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == 200) {
                    return true;
                }
                else {
                    return false;
                }
            } else {
                return false;
            }
        }
        catch (IOException e) {
            return false;
        }
        finally {
            // Runs on every return path, including the early true and false returns, and ignores
            // any failure while disconnecting.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes with the platform default charset and ends every line, including the last, with
     * "\n", so "a\r\nb" becomes "a\nb\n" and an empty stream gives "". The caller keeps ownership
     * of the stream.
     */
    public static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * Looks up "<density bucket>/<filePath>", for example "hdpi/close.png", inside the jar that
     * holds this class's resources.
     */
    public static Bitmap loadBitmap(Context context, String filePath, boolean preventCaching) {
        final String densityBucket = DeviceUtil.getDensityBucket(context);
        String relativePath = densityBucket + '/' + filePath;
        return decodeJarBitmap(relativePath);
    }

    private static Bitmap decodeJarBitmap(String filename) {
        InputStream is = null;
        JarFile jar = null;
        try {
            URL url = DeviceUtil.class.getClassLoader().getResource(filename);
            if ( url == null ) {
                return null;
            }

            String path = url.getFile();
            if ( path == null ) {
                return null;
            }

            // Turns a URL file such as "file:/x/lib.jar!/hdpi/a.png" into "/x/lib.jar" by
            // stripping the file: scheme and then everything from the "!" separator, so that
            // JarFile can open the archive itself.
            if ( path.startsWith( "file:" )) {
                path = path.substring(5);
            }

            int n = path.indexOf("!");
            if ( n > 0 ) {
                path = path.substring(0, n);
            }

            // The entry is looked up by the same relative name used for the resource lookup; a
            // missing entry makes getInputStream fail, and the catch then returns null.
            jar = new JarFile( path );
            JarEntry entry = jar.getJarEntry(filename);

            is = jar.getInputStream(entry);

            return BitmapFactory.decodeStream(is);
        }
        catch (Exception e) {
            Log.e("Util", "Cannot extract bitmap: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        } finally {
            // Closes the stream and then the jar on every path, ignoring any failure while
            // closing.
            if ( is != null ) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if ( jar != null ) {
                try {
                    jar.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Uses the same path resolution as decodeJarBitmap but returns the open entry stream instead
     * of decoding it, or null on any failure; the caller must close the stream.
     */
    private static InputStream openJarEntryStream(String filePath) {
        InputStream is = null;
        try {
            URL url = DeviceUtil.class.getClassLoader().getResource(filePath);
            if ( url == null ) {
                return null;
            }

            String path = url.getFile();
            if ( path == null ) {
                return null;
            }

            if ( path.startsWith( "file:" )) {
                path = path.substring(5);
            }

            int n = path.indexOf("!");
            if ( n > 0 ) {
                path = path.substring(0, n);
            }

            JarFile jar = new JarFile( path );
            JarEntry entry = jar.getJarEntry(filePath);

            is = jar.getInputStream(entry);

            return is;
        }
        catch (Exception e) {
            Log.e("Util", "Cannot extract bitmap: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }

    /**
     * Hashes the bytes in the platform default charset, whereas sha1Hex uses ISO-8859-1; the
     * result is 32 lowercase hex characters.
     */
    public static String md5Hex(String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Checks only INTERNET and ACCESS_NETWORK_STATE, and throws IllegalStateException if either
     * one is not granted.
     */
    public static void checkInternetPermissions(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("You should specify at least INTERNET, ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE permissions to use mAd SDK!");
        }
    }

    /**
     * Uses the same permission check and TelephonyManager lookup as getDeviceId.
     */
    private static String getDeviceIdRaw(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Loads the provider class by name and turns a ClassNotFoundException into an
     * IllegalStateException.
     */
    private static void ensureProviderPresent() {
        try {
            Class.forName("com.mad.provider.MadProvider");
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException("com.mad.provider.MadProvider class is not found. Probably it was renamed by Proguard. Please, add all MADNET library to proguard exclusion");
        }
    }
}
