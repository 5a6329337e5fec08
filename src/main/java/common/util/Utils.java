package common.util;

public class Utils {

    /**
     * Reads a value the code keeps hidden under a key. The value is not decoded here, so the
     * answer is null.
     */
    public static String readValue(String key, String value) {
        // Always null, whatever the key and value, so callers must handle null.
        return null;
    }
}
