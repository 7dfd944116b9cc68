/*
 * Runs tasks through an Android Handler, either on a looper thread of its own or, when built with
 * runOnMainThread, on the main looper. requestStart starts the thread, which prepares a looper if
 * needed, creates the Handler and wakes the waiting caller. requestStop stops accepting tasks and
 * posts a task that quits the executor's own looper. Tasks given while not running are dropped,
 * and periodic tasks repost themselves until the executor stops or they are cancelled.
 */
package io.zenlevik.Peer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public final class LooperExecutor extends Thread implements Executor
{
    public static final String TAG = "ZenleVikAndroid_" + LooperExecutor.class.getSimpleName();

    /**
     * Gates execute, executePeriodic and cancelPeriodicTasks. It is set by requestStart and
     * cleared by requestStop or by an interrupt while starting.
     */
    public boolean running = false;
    public final Object looperStartingLockObj = new Object();
    public Handler handler = null;
    /**
     * Set only when the executor has its own looper. In main-looper mode it stays -1, so execute
     * always posts instead of running inline.
     */
    public long executorThreadId = -1;

    public final boolean runOnMainThread;

    /**
     * Keeps the periodic wrappers so that cancelPeriodicTasks can remove them from the handler.
     */
    public final List<Runnable> runnables = new LinkedList<Runnable>();

    public LooperExecutor() {
        this(false);
    }

    public LooperExecutor(final boolean runOnMainThread) {
        this.runOnMainThread = runOnMainThread;
    }

    // Execute a runnable task on the looper thread asynchronously.
    @Override
    public synchronized void execute(Runnable runnable) {
        if (!this.running) {
            return;
        }
        // A task given from the looper thread itself runs inline and synchronously instead of
        // being queued behind pending messages.
        if (checkRunningOnLooperThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public synchronized void executePeriodic(final Runnable command, final long delay, final long period) {
        if (!this.running) {
            return;
        }

        // The wrapper checks running on every pass, so requestStop ends the repetition. It reposts
        // after the command finishes, so the gap between starts is period plus the command's run
        // time.
        Runnable periodic = new Runnable() {
            @Override
            public void run() {
                if (!LooperExecutor.this.running) {
                    return;
                }
                command.run();
                handler.postDelayed(this, period);
            }
        };

        runnables.add(periodic);
        handler.postDelayed(periodic, delay);
    }

    public synchronized void cancelPeriodicTasks() {
        if (!this.running) {
            return;
        }
        for (Runnable runnable : runnables) {
            handler.removeCallbacks(runnable);
        }
        runnables.clear();
    }

    public boolean checkRunningOnLooperThread() {
        return Thread.currentThread().getId() == executorThreadId;
    }

    public synchronized void requestStart() {
        if (this.running) {
            return;
        }

        this.running = true;
        this.handler = null;

        // The thread creates the handler; wait until it is available.
        start();

        // Waiting in a loop guards against spurious wakeups. An interrupt clears running, but the
        // wait still continues until the handler exists.
        synchronized (looperStartingLockObj) {
            while (this.handler == null) {
                try {
                    looperStartingLockObj.wait();
                } catch (InterruptedException e) {
                    this.running = false;
                }
            }
        }
    }

    // Stop accepting tasks and quit the own looper, if any.
    public synchronized void requestStop() {
        if (!running) {
            return;
        }

        // Running is cleared first so that no new tasks or repeats are accepted. Tasks already
        // posted still run before the quit task.
        this.running = false;

        handler.post(
                new Runnable() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    @Override
                    public void run() {
                        // In main-looper mode nothing is quit, because the main looper is shared
                        // and must keep running.
                        if (runOnMainThread) {
                            return;
                        }
                        Looper looper = Looper.myLooper();
                        if (looper == null) {
                            return;
                        }

                        // quitSafely, available from API 18, still runs messages that are already
                        // due. The plain quit on older versions discards all pending messages.
                        if (Build.VERSION_CODES.JELLY_BEAN_MR2 > Build.VERSION.SDK_INT) {
                            looper.quit();
                        } else {
                            looper.quitSafely();
                        }
                    }
                });
    }

    // Prepares the looper (unless the main looper is used) and publishes the handler.
    @Override
    public void run() {
        if (!runOnMainThread) {
            Looper.prepare();
            this.executorThreadId = Thread.currentThread().getId();
        }

        synchronized (looperStartingLockObj) {
            // The handler is published under the lock that requestStart waits on, and notify wakes
            // that caller.
            this.handler = new Handler(runOnMainThread ? Looper.getMainLooper() : Looper.myLooper());
            looperStartingLockObj.notify();
        }

        if (!runOnMainThread) {
            // Blocks, processing messages, until the quit task runs. In main-looper mode the
            // thread ends right after publishing the handler.
            Looper.loop();
        }
    }
}
