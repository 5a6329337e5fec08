package mopub.dilute;

import android.content.Context;

/**
 * Which banner id a dilute banner uses next: the normal one or the dilute one.
 */
public class MopubIdHelper {

    private static MopubIdHelper sInstance;

    /**
     * True while the dilute id is in use.
     */
    public boolean useDiluteId;

    /**
     * The context is not read. The instance starts on the normal id, because useDiluteId is false.
     */
    public static synchronized MopubIdHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MopubIdHelper();
        }
        return sInstance;
    }

    /**
     * Switches to the other id.
     */
    public void reverseID() {
        // Each call flips the id, so two calls return to the id in use before them.
        useDiluteId = !useDiluteId;
    }
}
