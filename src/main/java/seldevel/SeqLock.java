package seldevel;

import com.cs.bd.commerce.util.LogUtils;

import java.util.concurrent.locks.ReentrantLock;

// 基于对象监视器等待/唤醒的锁
public final class SeqLock extends ReentrantLock {

    /**
     * Synchronized because notifyAll requires holding this object's monitor; uses the monitor, not
     * the ReentrantLock.
     */
    public synchronized void notifySuccess() {
        LogUtils.d("buychannelsdk", "SeqLock wait notifySuccess");
        notifyAll();
    }

    /**
     * Caller must already hold this object's monitor, or wait throws IllegalMonitorStateException;
     * an interruption is logged and the thread's interrupt flag set again.
     */
    public void safeWait() {
        try {
            wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.w("buychannelsdk", "SeqLock wait error", e);
            Thread.currentThread().interrupt();
        }
    }
}
