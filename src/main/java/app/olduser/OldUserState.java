package app.olduser;

import android.content.Context;
import android.content.SharedPreferences;

import teldevex.TeldeVexPrefs;

/**
 * Owner of the 45 upload and the version-code alarm: the context and the SDK's prefs.
 */
public class OldUserState {

    public final Context context;
    public final SharedPreferences prefs;

    public OldUserState(Context context) {
        // The context is kept as given; the singletons here keep the application context instead.
        this.context = context;
        this.prefs = TeldeVexPrefs.getInstance(context).prefs;
    }
}
