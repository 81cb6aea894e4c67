/*
 * Measures elapsed time from construction with the monotonic nanoTime clock; millis truncates, so
 * 1,999,999 ns reports 1 ms.
 */
package top.weldenix.chase.internal;

import java.util.concurrent.TimeUnit;

/**
 * 计时器, 从创建时开始计时
 *
 */
final class Timer {

    private final long startNano;

    Timer() {
        this.startNano = System.nanoTime();
    }

    long millis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNano);
    }
}
