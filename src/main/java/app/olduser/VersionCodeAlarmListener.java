/*
 * Alarm handler that saves the SDK version code 26 into prefs once. Once is_save_versioncode is
 * true, the next alarm cancels request 18542. The flag is set only when the stored value was lower
 * than 26.
 */
package app.olduser;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;

public class VersionCodeAlarmListener implements CustomAlarm.OnAlarmListener {


    public final OldUserState owner;

    public VersionCodeAlarmListener(OldUserState owner) {
        this.owner = owner;
    }

    @Override
    public void onAlarm(int requestCode) {
        boolean hasSaved = owner.prefs.getBoolean("is_save_versioncode", false);
        if (hasSaved) {
            CustomAlarmManager.getInstance(owner.context).getAlarm("saveVersionCode").cancelAarm(18542);
            return;
        }

        final int buySdkVersionCode = 26;
        int preVer = owner.prefs.getInt("buy_sdk_versioncode", 0);

        if (buySdkVersionCode > preVer) {
            owner.prefs.edit().putInt("buy_sdk_versioncode", buySdkVersionCode).commit();
            owner.prefs.edit().putBoolean("is_save_versioncode", true).commit();
        }
    }

}
