package com.renmevo.trivia.quiz;

import android.app.Application;

import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program under Robolectric and prints its log: the Application (started by the runner
 * from the manifest), then the game activity. Run by README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @BeforeClass
    public static void printLog() throws Exception {
        ShadowLog.stream = System.out;
        // The stand-in servers, before the Application starts; every request of the program goes there.
        GameServer.start();
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName());
    }
}
