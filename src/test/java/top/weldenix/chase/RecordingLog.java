/*
 * Collects every enter, return and throw line into one static list and keeps the last throwable,
 * so tests can read what the woven code sent to the log.
 */
package top.weldenix.chase;

import java.util.ArrayList;
import java.util.List;

import top.weldenix.chase.spi.VirtLog;

/**
 * 测试用日志, 记录收到的每一行及最后抛出的异常
 *
 */
public class RecordingLog implements VirtLog {

    static final List<String> LINES = new ArrayList<>();
    /**
     * Only thrown sets it; ChaseTest resets it to null before each test.
     */
    static Throwable lastThrown;

    @Override
    public void enter(String message) {
        LINES.add(message);
    }

    @Override
    public void ret(String message) {
        LINES.add(message);
    }

    @Override
    public void thrown(String message, Throwable throwable) {
        LINES.add(message);
        lastThrown = throwable;
    }
}
