/*
 * Callback with two outcomes: onFinish receives a code, onError a reason.
 */
package c.c.a.e.callback;

/**
 * 通用回调接口
 */
public interface Callback {
    void onFinish(String code);

    void onError(String reason);
}
