package com.zaltanex.gamesdk;

import android.app.Application;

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
        GameSdkApi.sContext = this;
        TeldeVexApi.preInit(false, this);
        AbsBaseStatistic.init(this);
        Logger.logInfoWithTag("GameApplication", "onCreate");
    }
}
