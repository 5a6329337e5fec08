package com.renmevo.trivia.quiz;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesKeepTheirIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1", app.getString(2131558538));
        assertEquals(app.getString(R.string.app_name), app.getString(com.base.http.R$string.app_name));
    }
}
