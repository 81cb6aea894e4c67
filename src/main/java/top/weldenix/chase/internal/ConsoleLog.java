/*
 * VirtLog fallback used when ServiceLoader finds no provider; it writes each message to standard
 * output, and for thrown it also writes the stack trace.
 */
package top.weldenix.chase.internal;

import top.weldenix.chase.spi.VirtLog;

final class ConsoleLog implements VirtLog {
    @Override
    public void enter(String message) {
        System.out.println(message);
    }

    @Override
    public void ret(String message) {
        System.out.println(message);
    }

    @Override
    public void thrown(String message, Throwable tr) {
        System.out.println(message);
        tr.printStackTrace(System.out); // 打印异常堆栈
    }
}
