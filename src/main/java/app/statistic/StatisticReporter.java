/*
 * Both calls take their context from GameApplication. reportEvent hands its five strings to a new
 * StatisticsReportThread and starts it, so each call makes its own.
 */
package app.statistic;

import com.renmevo.trivia.quiz.GameApplication;
import com.zaltanex.gamesdk.statistics.Protocol19;

import recall.config.StatisticsReportThread;

/**
 * The app's statistics calls: one 5-string event record (103) and the basic-info record (19).
 */
public class StatisticReporter {

    public static void reportEvent(String appId, String channel, String eventType, String eventParam,
                                   String extraData) {
        new StatisticsReportThread(GameApplication.getContext(), appId, channel, eventType, eventParam, extraData).start();
    }

    public static void uploadBasicInfo() {
        Protocol19.getInstance(GameApplication.getContext()).uploadBasicInfoStaticData();
    }
}
