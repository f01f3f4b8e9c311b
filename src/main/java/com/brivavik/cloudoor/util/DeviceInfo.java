/*
 * Static helpers that read device, app, network, screen and storage facts from Android system
 * services. Most methods use appContext, which is captured once from CloudoorApp when the class
 * loads; getMetaData, getImei and getAppVersion fetch the instance again on each call. Screen size
 * is the only value cached, in two static fields, and everything else is queried fresh on each
 * call. getStoragePath is the base for the paths that FilePersistence and MediaFiles build.
 */
package com.brivavik.cloudoor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brivavik.cloudoor.app.CloudoorApp;

import java.lang.reflect.Method;

public class DeviceInfo {

    private static final Context appContext = CloudoorApp.getInstance();

    /**
     * Reads a manifest meta-data entry. The empty default survives only when the package lookup
     * fails, and a key with no string value gives null.
     */
    public static String getMetaData(String metaString) {
        String metaValue = "";
        try {
            ApplicationInfo applicationInfo = CloudoorApp.getInstance().getPackageManager()
                    .getApplicationInfo(CloudoorApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            metaValue = applicationInfo.metaData.getString(metaString);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    public static String getImei() {
        TelephonyManager manager = (TelephonyManager) CloudoorApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = manager.getDeviceId();
        return imei;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * The result is always prefixed with android_, e.g. versionName 2.3 gives android_2.3. A
     * failed lookup or a null versionName gives android_null.
     */
    public static String getAppVersion() {
        String deviceSoftwareVersion = null;
        try {
            PackageInfo pi = CloudoorApp.getInstance().getApplicationContext().getPackageManager()
                    .getPackageInfo(CloudoorApp.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String appVersionName = pi.versionName == null ? "null" : pi.versionName;
                deviceSoftwareVersion = appVersionName;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "android_" + deviceSoftwareVersion;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * True when any known network, not only the active one, is available and connected or
     * connecting.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();
        if (netInfoArray != null) {
            for (NetworkInfo netInfo : netInfoArray) {
                if (netInfo != null && netInfo.isAvailable() && netInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the active network, and a mobile link that is still connecting already counts.
     */
    public static boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.isConnectedOrConnecting() && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.isConnectedOrConnecting() && (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the empty string when there is no active network.
     */
    public static String getNetworkTypeName() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        String reault = "";
        if (netInfo != null) {
            reault = netInfo.getTypeName();
        }
        return reault;
    }

    /**
     * Any failure in the Wi-Fi lookup yields the empty string.
     */
    public static String getMacAddress2() {
        String macAddr = "";
        try {
            WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddr = info.getMacAddress();
        } catch (Exception e) {
        }
        return macAddr;
    }

    /**
     * Returns one of three fixed names chosen by the leading digits of the subscriber id. A null
     * id, an unmatched prefix or any exception gives the empty string.
     */
    public static String getCarrierName() {
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String iMSI = tm.getSubscriberId();
            if (iMSI != null) {
                if (iMSI.startsWith("46000") || iMSI.startsWith("46002")) {
                    return "中国移动";
                } else if (iMSI.startsWith("46001")) {
                    return "中国联通";
                } else if (iMSI.startsWith("46003")) {
                    return "中国电信";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Cached screen sides; a value of 0 or less means not yet measured, so getScreenSize measures
     * again.
     */
    private static int shortSidePx = 0;

    private static int longSidePx = 0;

    public static int[] getScreenSize() {
        // Measures once and reuses the cached pair afterwards, so later display changes are not
        // reflected.
        if (shortSidePx <= 0 || longSidePx <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(metrics);

            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            // On API 13 and up, the raw display size is read through reflection; if that fails,
            // the DisplayMetrics values are kept.
            if (Build.VERSION.SDK_INT >= 13) {
                try {
                    Method rawWidthMethod = Display.class.getMethod("getRawWidth");
                    w = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                    h = (Integer) rawWidthMethod.invoke(display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sorting into short and long sides makes the result independent of orientation, e.g.
            // 1920 x 1080 and 1080 x 1920 both give {1080, 1920}.
            if (w < h) {
                shortSidePx = w;
                longSidePx = h;
            } else {
                shortSidePx = h;
                longSidePx = w;
            }
        }
        // A new array is built on each call, so callers may modify it without touching the cache.
        return new int[] { shortSidePx, longSidePx };
    }

    public static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.density;
    }

    public static int dpToPx(float dp) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive input, e.g. 3 dp
        // at density 1.5 is 4.5 + 0.5 = 5 px.
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    public static int pxToDp(float px) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        // Uses the same rounding in reverse: 100 px at density 3 is 33.33 + 0.5, truncated to 33
        // dp.
        int dp = (int) (px / scale + 0.5f);
        return dp;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getStoragePath() {
        String path;
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            // Without mounted external storage, the app's private data directory is used, trimmed
            // of any trailing slash so that callers can append /name.
            path = appContext.getFilesDir().getParent();
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
        }
        return path;
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageInfo pi = null;
        try {
            pi = appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
        }
        // getPackageInfo throws NameNotFoundException for an absent package, which leaves pi null
        // and the result false.
        return pi != null;
    }

    /**
     * Same check as isExternalStorageMounted, with the comparison written the other way round.
     */
    public static boolean isStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

}
