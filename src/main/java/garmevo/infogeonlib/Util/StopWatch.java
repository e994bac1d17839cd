package garmevo.infogeonlib.Util;

import android.os.SystemClock;

/**
 * Measures viewing time in seconds. Time spent paused is not counted; pause and resume are
 * harmless when they do not apply (e.g. resume while running, pause before start).
 */
public class StopWatch {

    private long startTime;
    private long pausedTime;
    private long pauseStart;
    private boolean running;
    private boolean paused;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        pausedTime = 0;
        running = true;
        paused = false;
    }

    public void pause() {
        if (running && !paused) {
            pauseStart = SystemClock.elapsedRealtime();
            paused = true;
        }
    }

    public void resume() {
        if (running && paused) {
            pausedTime += SystemClock.elapsedRealtime() - pauseStart;
            paused = false;
        }
    }

    /** Seconds since start, excluding paused time; 0 before start. */
    public long getTimeDifference() {
        if (!running) {
            return 0;
        }
        long end = paused ? pauseStart : SystemClock.elapsedRealtime();
        return (end - startTime - pausedTime) / 1000;
    }
}
