/*
 * Calls woven members of nested fixtures and compares the lines RecordingLog captured against the
 * expected enter, return and throw formats. clear runs before each test so every test starts from
 * an empty record, and lines() masks the timing so the comparisons are stable. The fixtures cover
 * method- and type-level annotation, constructors, void returns, array and null arguments, a
 * throwing method and the global enabled switch.
 */
package top.weldenix.chase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;

import top.weldenix.chase.annotation.DebugLog;
import top.weldenix.chase.internal.Chase;

/**
 * 织入后的日志输出测试, 日志行由 {@link RecordingLog} 收集
 *
 */
public class ChaseTest {

    static class Calc {
        @DebugLog
        int sum(int[] values, String label) {
            return values[0] + values[1];
        }

        @DebugLog
        void touch(Object value) {
        }

        @DebugLog
        int fail(String why) {
            throw new IllegalStateException(why);
        }
    }

    static class Point {
        /**
         * A traced constructor is logged as <init> and its exit line carries no "= value".
         */
        @DebugLog
        Point(int x, int y) {
        }
    }

    /**
     * The type-level annotation traces the constructor and name, each under its own name.
     */
    @DebugLog
    static class Service {
        Service() {
        }

        String name(String value) {
            // The lambda body runs as its own method, yet the expected lines hold no entry for it.
            Supplier<String> supplier = () -> value + "!";
            return supplier.get();
        }
    }

    @Before
    public void clear() {
        RecordingLog.LINES.clear();
        RecordingLog.lastThrown = null;
    }

    /** Recorded lines with each duration read as "[Nms]". */
    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (String line : RecordingLog.LINES) {
            // A duration such as "[12ms]" becomes "[Nms]", so an exact list can be compared.
            lines.add(line.replaceAll("\\[\\d+ms\\]", "[Nms]"));
        }
        return lines;
    }

    @Test
    public void methodLogsArgumentsDurationAndResult() {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Standard output is captured so the test can check that no trace line was printed there.
        System.setOut(new PrintStream(console, true));
        try {
            Calc calc = new Calc();
            // A null label is logged as "label=null", and the int[] is shown by its elements.
            assertEquals(3, calc.sum(new int[] {1, 2}, null));
            // A nested array is shown down to its inner elements, giving "[[4], x]"; a void
            // method's exit line has no result.
            calc.touch(new Object[] {new int[] {4}, "x"});
        } finally {
            System.setOut(out);
        }
        assertEquals(Arrays.asList(
                "==> ChaseTest$Calc.sum(values=[1, 2], label=null)",
                "<== ChaseTest$Calc.sum [Nms] = 3",
                "==> ChaseTest$Calc.touch(value=[[4], x])",
                "<== ChaseTest$Calc.touch [Nms]"), lines());
        // The registered VirtLog takes every line, so none reaches ConsoleLog.
        assertFalse(console.toString().contains("==>"));
    }

    @Test
    public void constructorLogsWithoutResult() {
        new Point(1, 2);
        assertEquals(Arrays.asList(
                "==> ChaseTest$Point.<init>(x=1, y=2)",
                "<== ChaseTest$Point.<init> [Nms]"), lines());
    }

    @Test
    public void annotatedTypeLogsMembersButNotLambdaBodies() {
        assertEquals("a!", new Service().name("a"));
        assertEquals(Arrays.asList(
                "==> ChaseTest$Service.<init>()",
                "<== ChaseTest$Service.<init> [Nms]",
                "==> ChaseTest$Service.name(value=a)",
                "<== ChaseTest$Service.name [Nms] = a!"), lines());
    }

    @Test
    public void thrownIsLoggedAndRethrownAsTheSameInstance() {
        try {
            new Calc().fail("boom");
            fail("expected IllegalStateException");
        } catch (IllegalStateException ex) {
            // The log received the very exception object the caller catches, not a wrapper or
            // copy.
            assertSame(ex, RecordingLog.lastThrown);
        }
        assertEquals(Arrays.asList(
                "==> ChaseTest$Calc.fail(why=boom)",
                "X== ChaseTest$Calc.fail [Nms] THROWN"), lines());
    }

    @Test
    public void disabledRunsTargetWithoutLogging() {
        Chase.setEnabled(false);
        try {
            assertEquals(3, new Calc().sum(new int[] {1, 2}, "off"));
            assertEquals(Arrays.asList(), lines());
        } finally {
            // Restored in finally so a failed assertion cannot leave logging off for later tests.
            Chase.setEnabled(true);
        }
        new Calc().sum(new int[] {1, 2}, "on");
        // Once logging is on again, one call yields an enter line and a return line.
        assertEquals(2, lines().size());
    }
}
