/*
 * Reads the SIM operator code from the telephony service, turning a missing service or operator
 * into an empty string.
 */
package common.support.cache;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    /**
     * The SIM operator code (MCC+MNC), "" when there is none.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The cast gives null on a device with no telephony service, and the operator is then
        // treated as missing.
        String operator = manager != null ? manager.getSimOperator() : null;
        return operator != null ? operator : "";
    }
}
