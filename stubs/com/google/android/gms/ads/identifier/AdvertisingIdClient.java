// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): only the
// members the app calls. It hands out one random advertising id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * Answers on any thread and never throws. The library throws IllegalStateException on the main
     * thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info(ID);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
