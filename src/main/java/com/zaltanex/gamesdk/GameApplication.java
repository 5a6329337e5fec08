package com.zaltanex.gamesdk;

import android.app.Application;
import android.net.Uri;

import net.core.http.Logger;

import com.cs.bd.teldevex.TeldeVexApi;
import com.zaltanex.gamesdk.statistics.AbsBaseStatistic;

/**
 * Sets the SDK context before the buy channel and statistics set up, which may read it.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Resolving the settings provider creates it now, so Pref uses its authority from the start.
        getContentResolver().getType(Uri.parse("content://" + getPackageName() + ".metadata.provider/data"));
        GameSdkApi.sContext = this;
        TeldeVexApi.preInit(false, this);
        AbsBaseStatistic.init(this);
        Logger.logInfoWithTag("GameApplication", "onCreate");
    }
}
