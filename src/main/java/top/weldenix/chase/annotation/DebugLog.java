package top.weldenix.chase.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <strong>调试日志注解</strong>
 * <p>
 * <u>注意: 该注解请仅应用在开发, 测试环节, 生产环境请移除, 否则因无效的字符串拼接、输出，可能会对系统性能有所影响</u>
 * <p>
 * 该注解的作用是在方法或构造器的前后打印输入及输出的日志, 包括, 入参, 运行时间, 返回值或抛出的异常。
 * <p>
 * 如果注解在类上, 会输出该类下的所有方法及构造器的日志。
 *
 */
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface DebugLog {

}
