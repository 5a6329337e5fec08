/*
 * Process-wide singleton that reads the installed version name of com.android.vending and checks
 * it against a minimum of 6.8.24. getInstance creates it once with the application context.
 * isVendingVersionSupported compares the dotted parts of getVendingVersionName in order. A missing
 * package or an unparsable version gives false.
 */
package app.olduser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class VendingChecker {

    public static VendingChecker instance;

    public static VendingChecker getInstance(final Context context){
        // Double-checked creation; only the first caller's context is used.
        if(instance==null){
            synchronized (VendingChecker.class) {
                if(instance==null) {
                    instance = new VendingChecker(context);
                }
            }
        }
        return instance;
    }

    public PackageManager packageManager;
    public Context appContext;

    public VendingChecker(final Context context){
        appContext = (context != null) ? context.getApplicationContext() : null;
        packageManager = appContext.getPackageManager();
    }

    /**
     * 验证是否存在版本不低于 6.8.24的market
     */
    public boolean isVendingVersionSupported(){
        String versionName = getVendingVersionName();
        if (TextUtils.isEmpty(versionName))
            return false;
        if(!versionName.contains("."))
            return false;

        // Parts are compared left to right, and the first part that differs decides. For example,
        // "7.0" gives true because 7 > 6. "6.10.1" gives true because 10 > 8. "6.8.23" gives false
        // because 23 < 24. "6.8" gives false because the parts are equal so far and the third part
        // is missing.
        String[] ver = versionName.split("\\.");

        int[] verIndex = new int[] { 6, 8, 24 }; // 最低版本号
        try {
            if (ver.length < 1) {
                return false;
            }
            int major = Integer.parseInt(ver[0]);
            if (major > verIndex[0]) {
                return true;
            }
            if (major < verIndex[0]) {
                return false;
            }
            if (ver.length < 2) {
                return false;
            }
            int minor = Integer.parseInt(ver[1]);
            if (minor > verIndex[1]) {
                return true;
            }
            if (minor < verIndex[1]) {
                return false;
            }
            if (ver.length < 3) {
                return false;
            }
            return Integer.parseInt(ver[2]) >= verIndex[2];
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * @return 版本名
     */
    public String getVendingVersionName(){
        // Any lookup failure, such as the package not being present, returns an empty string,
        // which isVendingVersionSupported treats as unsupported.
        String ret = "";
        try {
            synchronized (appContext) {
                // Looks up the Play Store package, also one uninstalled with its data kept.
                PackageInfo info =  packageManager.getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
                ret = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

}
