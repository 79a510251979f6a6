/*
 * startCountDown reports the starting value at once. It then re-posts itself on a main-looper
 * Handler every 1000 ms, reporting one less each time, and completes after reporting 0. pause
 * drops the pending post, and resume posts again a full second later. cleanup stops the countdown
 * for good.
 */
package com.alipay.face.utils;

import android.os.Handler;
import android.os.Looper;

/** Counts down once a second on the main looper. */
public class CountdownUpdater implements Runnable {
    public interface Callback {
        void onCountDownUpdate(int countdown);

        void onCountdownCompleted();
    }

    private static final int RUNNING = 0, PAUSED = 1, DONE = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private int left;
    private int state = RUNNING;

    private CountdownUpdater(int seconds, Callback callback) {
        this.left = seconds;
        this.callback = callback;
    }

    public static CountdownUpdater startCountDown(int seconds, Callback callback) {
        CountdownUpdater updater = new CountdownUpdater(seconds, callback);
        // The first report runs on the calling thread; later ones run on the main thread.
        updater.run();
        return updater;
    }

    @Override
    public void run() {
        callback.onCountDownUpdate(left);
        // Post-decrement: from 3 it reports 3, 2, 1, 0 and then completes, three seconds after the
        // start. A start of 0 or less completes right after its first report.
        if (left-- > 0) {
            handler.postDelayed(this, 1000);
        } else {
            state = DONE;
            callback.onCountdownCompleted();
        }
    }

    public void pause() {
        if (state == RUNNING) {
            state = PAUSED;
            handler.removeCallbacks(this);
        }
    }

    public void resume() {
        // Only a paused countdown resumes, so this does nothing after completion or cleanup. The
        // second that was partly elapsed restarts in full.
        if (state == PAUSED) {
            state = RUNNING;
            handler.postDelayed(this, 1000);
        }
    }

    public void cleanup() {
        state = DONE;
        handler.removeCallbacks(this);
    }
}
