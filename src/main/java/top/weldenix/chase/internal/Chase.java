/*
 * Logs the entry, return or thrown exception of every method and constructor that carries DebugLog
 * or is declared in a type that does, using one AspectJ around advice. The static block picks the
 * logger and creates the singleton instance, and it records any failure so that aspectOf can
 * report it. intercept logs an entry line, times the call with Timer, then logs a return or thrown
 * line. The shared static enabled flag lets intercept skip all of this work.
 */
package top.weldenix.chase.internal;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.MethodSignature;

import top.weldenix.chase.spi.VirtLog;

/**
 * 用于实际干活的切面类
 * <p>
 * <strong>请在线上环境中排除该类打进jar包</strong>
 *
 */
@Aspect
public class Chase {

    /**
     * Chosen once at class load and shared by every advised call, so it may be invoked from many
     * threads at once.
     */
    private static final VirtLog LOG;
    /**
     * volatile so that a setEnabled call on one thread is seen by intercept running on other
     * threads.
     */
    private static volatile boolean enabled;
    /**
     * Stays null unless postClinit threw; aspectOf passes it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    static {
        // Only the first VirtLog provider that ServiceLoader finds is used; any further providers
        // are ignored.
        Iterator<VirtLog> iterator = ServiceLoader.load(VirtLog.class).iterator();
        LOG = iterator.hasNext() ? iterator.next() : new ConsoleLog();
        enabled = true;
        try {
            // The failure is kept rather than rethrown so that class initialisation still
            // completes; aspectOf later throws with this cause.
            postClinit();
        } catch (Throwable ex) {
            initFailureCause = ex;
        }
    }

    /**
     * 启用或禁用切面, 当传入false时禁用切面。
     * <p>
     * 若设置为false, 将不会对方法传入的参数及相关信息作处理, 即不执行日志逻辑。
     *
     * @param enabled 启用或禁用切面, enabled=true时, 切面代码生效
     */
    public static void setEnabled(boolean enabled) {
        Chase.enabled = enabled;
    }

    /*
     * 切面切点定义
     */

    @Pointcut("within(@top.weldenix.chase.annotation.DebugLog *)")
    public void withinAnnotatedClass() {
    }

    /**
     * !synthetic excludes compiler-made methods such as bridge and lambda methods, so only
     * source-declared members are logged.
     */
    @Pointcut("execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    @Pointcut("execution(!synthetic *.new(..)) && withinAnnotatedClass()")
    public void constructorInsideAnnotatedType() {
    }

    /**
     * A union of both pointcuts, so a method that is annotated and also sits in an annotated class
     * is still advised only once.
     */
    @Pointcut("execution(@top.weldenix.chase.annotation.DebugLog * *(..)) || methodInsideAnnotatedType()")
    public void method() {
    }

    @Pointcut("execution(@top.weldenix.chase.annotation.DebugLog *.new(..)) || constructorInsideAnnotatedType()")
    public void constructor() {
    }

    /**
     * 拦截点
     *
     * @param pjp proceeding-join-point
     * @return 拦截逻辑结果
     */
    @Around("method() || constructor()")
    public Object intercept(ProceedingJoinPoint pjp) throws Throwable {
        // When disabled, the call proceeds with no signature lookup, string building or timing.
        if (!enabled) {
            return pjp.proceed();
        }
        methodEnter(pjp);
        // The timer starts after the entry line is written, so the logged duration leaves out
        // argument formatting.
        Timer timer = new Timer();
        try {
            Object result = pjp.proceed();
            methodReturn(pjp, result, timer.millis());
            return result;
        } catch (Throwable tr) {
            // The same Throwable is rethrown after logging, so callers see the original exception
            // unchanged.
            methodThrown(pjp, tr, timer.millis());
            throw tr;
        }
    }

    /**
     * 方法进入时的切面方法
     *
     * @param pjp joining point of aspect
     */
    private static void methodEnter(JoinPoint pjp) {
        // Method and constructor signatures are both CodeSignature, so this cast holds for every
        // join point that intercept matches.
        CodeSignature codeSignature = (CodeSignature) pjp.getSignature();
        String[] parameterNames = codeSignature.getParameterNames();
        Object[] parameterValues = pjp.getArgs();

        StringBuilder sb = new StringBuilder("==> ");
        sb.append(asMethodQualifier(codeSignature)).append('(');
        // For example, foo(int a, String b) called as foo(1, "x") logs "==> Outer.foo(a=…, b=…)",
        // with each value rendered by Strings.toString.
        for (int i = 0; i < parameterValues.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            sb.append(parameterNames[i]).append('=');
            sb.append(Strings.toString(parameterValues[i]));
        }
        sb.append(')');
        LOG.enter(sb.toString());
    }

    /**
     * 方法返回值时的切面方法
     *
     * @param pjp      joining point of aspect
     * @param result   值为方法返回值
     * @param duration 方法运行时长, 单位: 毫秒
     */
    private static void methodReturn(JoinPoint pjp, Object result, long duration) {
        Signature signature = pjp.getSignature();
        // Constructors are not MethodSignature and void methods return nothing, so neither gets
        // the " = " suffix; a method that returns null still gets it.
        boolean hasReturnType = signature instanceof MethodSignature
                && ((MethodSignature) signature).getReturnType() != void.class;

        StringBuilder sb = new StringBuilder("<== ")
                .append(asMethodQualifier(signature))
                .append(" [")
                .append(duration)
                .append("ms]");
        if (hasReturnType) {
            sb.append(" = ");
            sb.append(Strings.toString(result));
        }
        LOG.ret(sb.toString());
    }

    /**
     * 方法抛出异常时的切面方法
     *
     * @param pjp      joining point of aspect
     * @param tr       被抛出的异常
     * @param duration 方法运行时长, 单位: 毫秒
     */
    private static void methodThrown(JoinPoint pjp, Throwable tr, long duration) {
        StringBuilder sb = new StringBuilder("X== ")
                .append(asMethodQualifier(pjp.getSignature()))
                .append(" [")
                .append(duration)
                .append("ms] ")
                .append("THROWN");
        LOG.thrown(sb.toString(), tr);
    }

    private static String asMethodQualifier(Signature signature) {
        Class<?> cls = signature.getDeclaringType();
        return asTypeName(cls) + "." + signature.getName();
    }

    /**
     * Recurses outward through enclosing classes; for example, Inner nested in Outer gives
     * "Outer$Inner". Package names are never included.
     */
    private static String asTypeName(Class<?> cls) {
        Class<?> enclosingCls = cls.getEnclosingClass();
        if (enclosingCls == null) {
            return cls.getSimpleName();
        }
        return asTypeName(enclosingCls) + "$" + cls.getSimpleName();
    }

    //////////////// 编译器生成 ////////////////

    /**
     * aspect-instance per singleton
     */
    public static Chase ajc$perSingletonInstance;

    /**
     * singleton-aspect instance getter
     *
     * @return this aspect instance-obj
     * @throws org.aspectj.lang.NoAspectBoundException if this aspect has not been bound to a {@link top.weldenix.chase.internal.Chase} at system initialization time.
     */
    public static Chase aspectOf() {
        // This is null only when postClinit failed during static initialisation.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("top.weldenix.chase.internal.Chase", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * determine whether this aspect has yet been bound to an object
     *
     * @return a {@code true} value if this aspect has been bound to a {@link top.weldenix.chase.internal.Chase} inst, otherwise false
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * 此方法用于初始化ajc$perSingletonInstance
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new Chase();
    }

    // 供织入代码读取enabled的访问方法
    public static boolean ajc$inlineAccessFieldGet$top_weldenix_chase_internal_Chase$top_weldenix_chase_internal_Chase$enabled() {
        return enabled;
    }

    // 供织入代码调用methodEnter的访问方法
    public static void ajc$inlineAccessMethod$top_weldenix_chase_internal_Chase$top_weldenix_chase_internal_Chase$methodEnter(JoinPoint point) {
        methodEnter(point);
    }
}
