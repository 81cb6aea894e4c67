/*
 * Formats argument and result values as text for log lines.
 */
package top.weldenix.chase.internal;

import java.util.Arrays;

/**
 * 字符串工具, 用于输出参数及返回值
 *
 */
final class Strings {

    static String toString(Object obj) {
        // Wrapped in a one-element array so deepToString reads null, nested and primitive arrays
        // by their elements and anything else by its own toString; the outer brackets are cut.
        String text = Arrays.deepToString(new Object[] {obj});
        // For example int[] {1, 2} gives "[[1, 2]]", cut to "[1, 2]"; null gives "[null]", cut to
        // "null".
        return text.substring(1, text.length() - 1);
    }
}
