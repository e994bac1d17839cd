/*
 * Counts down from millisInFuture, calling onTick on the main thread at most once per
 * countDownInterval and onFinish once the time is up. One tick Runnable does all the work: it
 * measures the time left against the end instant stopTimeInFuture on SystemClock.elapsedRealtime,
 * then posts itself again. start, pause, resume and cancel only change the running and paused
 * flags, move stopTimeInFuture, and post or remove that same Runnable.
 */
package garmevo.infogeonlib.CustomFonts;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer that can also be paused and resumed. Ticks and the
 * finish call run on the main thread. pause and resume do nothing when they do not apply: resume
 * while running, pause after the end, or either one after cancel.
 */
public abstract class CountDownTimerResume {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long stopTimeInFuture;
    private long millisLeftWhenPaused;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time left comes from the end instant on every tick, so a late tick does not push
            // the finish time back.
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            // Example: interval 1000, 2500 ms left, and onTick took 30 ms, so the delay is
            // min(2500, 1000) − 30 = 970. With 400 ms left the next tick lands on the end. max(0,
            // …) keeps a slow onTick from giving a negative delay.
            long delay = Math.max(0, Math.min(millisLeft, countDownInterval) - (SystemClock.elapsedRealtime() - tickStart));
            // onTick may call pause or cancel, and this check stops the tick from posting itself
            // again after that.
            if (running && !paused) {
                handler.postDelayed(this, delay);
            }
        }
    };

    public CountDownTimerResume(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CountDownTimerResume start() {
        // Removing the queued tick first means a restart never leaves two tick chains running.
        handler.removeCallbacks(tick);
        running = true;
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public void pause() {
        if (running && !paused) {
            handler.removeCallbacks(tick);
            // The time left is kept here so that resume can rebuild stopTimeInFuture from the
            // moment it is called.
            millisLeftWhenPaused = stopTimeInFuture - SystemClock.elapsedRealtime();
            paused = true;
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeftWhenPaused;
            handler.post(tick);
        }
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }
}
