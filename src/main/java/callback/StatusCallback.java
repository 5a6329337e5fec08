/*
 * Reports an outcome: onSuccess carries no data, onFailure carries a reason string.
 */
package callback;

/**
 * 成功或失败的回调
 */
public interface StatusCallback {
    void onSuccess();
    void onFailure(String reason);
}
