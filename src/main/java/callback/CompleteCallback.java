/*
 * Hook with a single method and no arguments; both query tasks use it to refresh user state.
 */
package callback;

/**
 * 完成时的回调
 */
public interface CompleteCallback {

	public void onComplete();
}
