package top.weldenix.chase.spi;

/**
 * 虚接口类
 *
 */
public interface VirtLog {

    /**
     * 方法进入时输出日志
     *
     * @param message 日志信息
     */
    void enter(String message);

    /**
     * 方法退出时输出日志
     *
     * @param message 日志信息
     */
    void ret(String message);

    /**
     * 方法抛出异常时输出日志
     *
     * @param message   日志信息
     * @param throwable 方法抛出的异常
     */
    void thrown(String message, Throwable throwable);

}
