/*
 * Runs three annotated calls so the woven logging traces a plain sum, a nested class's constructor
 * and method, and a division that fails.
 */
package top.weldenix.chase.example;

import top.weldenix.chase.annotation.DebugLog;

/**
 * 示例: 织入后运行, 日志经 ConsoleLog 输出到标准输出
 *
 */
public class Example {

    /**
     * Annotating the type covers its constructor and greet, so both are traced.
     */
    @DebugLog
    static class Greeter {
        private final String greeting;

        Greeter(String greeting) {
            this.greeting = greeting;
        }

        String greet(String name) {
            return greeting + ", " + name;
        }
    }

    @DebugLog
    static int add(int a, int b) {
        return a + b;
    }

    @DebugLog
    static int divide(int a, int b) {
        return a / b;
    }

    public static void main(String[] args) {
        System.out.println("sum is " + add(1, 2));
        System.out.println(new Greeter("Hello").greet("world"));
        try {
            // Dividing by zero throws ArithmeticException out of the logged method; the catch sees
            // the exception once it leaves divide.
            divide(1, 0);
        } catch (ArithmeticException ex) {
            System.out.println("caught " + ex);
        }
    }
}
