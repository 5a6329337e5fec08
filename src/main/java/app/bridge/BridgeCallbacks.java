package app.bridge;

/**
 * Commands that Unity sends to the platform; the bridge hands each one to its registered
 * observers on the main thread.
 */
public interface BridgeCallbacks {
    /**
     * Each method stands for one command. Where there is an argument, it is passed on as Unity
     * sent it.
     */
    void AcceptPrivacyBridge();

    void ChangeLanguageBridge(String language);

    void DeletePrivacyBridge();

    void EnterGameBridge();

    void PlayAdsBridge(int ads);

    void PlayBoxAd();

    void QuitGameBridge();

    void SetBannerActiveBridge(boolean isactive);

    void ShareBridge(String content);

    void ShowScratchCardAd();

    void WatchVideoBridge();
}
