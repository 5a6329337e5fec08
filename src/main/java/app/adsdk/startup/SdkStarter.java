package app.adsdk.startup;

/**
 * Hook run at start and on every channel value; the bundled SDKs need nothing more from it.
 */
public class SdkStarter {
    /**
     * Empty, so calling it any number of times changes nothing.
     */
    public static void initSdk() {
    }
}
