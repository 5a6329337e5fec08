package com.zaltanex.gamesdk.utils;

import android.content.Context;

/**
 * Reads the host app's resources by name, so the SDK needs no compiled ids of the app. A name
 * that does not exist gives "", false or 0.
 */
public class ResourcesHelper {

    public static ResourcesHelper sInstance;

    public Context mContext;

    public ResourcesHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context wins; later contexts are ignored.
     */
    public static synchronized ResourcesHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourcesHelper(context);
        }
        return sInstance;
    }

    public int getIdentifier(String name, String type) {
        // Looks only in the host package; 0 means there is no such resource.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : mContext.getResources().getString(id);
    }

    public boolean getBoolean(String name) {
        int id = getIdentifier(name, "bool");
        return id != 0 && mContext.getResources().getBoolean(id);
    }

    public int getInteger(String name) {
        int id = getIdentifier(name, "integer");
        // A missing integer and a stored 0 look the same.
        return id == 0 ? 0 : mContext.getResources().getInteger(id);
    }

    /**
     * Returns the raw id, which is 0 when missing, so callers must check it.
     */
    public int getId(String name) {
        return getIdentifier(name, "id");
    }
}
