/*
 * A Runnable that resets the owner's cache manager with zero, then clears the owner's instance
 * field.
 */
package teldevex;

import app.olduser.CacheManager;

public class ResetTask implements Runnable {

  public final TeldeVexReporter owner;

  public ResetTask(TeldeVexReporter owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    CacheManager.getInstance(owner.context).reset(0L);
    owner.instance = null;
  }
}
