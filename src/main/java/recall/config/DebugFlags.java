/*
 * Decides whether the config request runs in test mode, based on a marker file under external
 * storage.
 */
package recall.config;

import android.os.Environment;

import java.io.File;

public class DebugFlags {
    public static boolean debugEnabled = true;
    public static final String sdkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/advertising_sdk";
    public static boolean hasAbTestFile() {
        // While debugEnabled is true, the file is never checked and the answer is always false.
        if (debugEnabled) {
            return false;
        }
        String path = sdkDir + "/abtestserver.txt";
        File file;
        try
        {
            file = new File(path);
            boolean exist = file.exists();
            if(exist)
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
