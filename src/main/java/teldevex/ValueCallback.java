/*
 * A callback that receives a single string value through onValue.
 */
package teldevex;

public interface ValueCallback {

  void onValue(String teldeVex);
}
