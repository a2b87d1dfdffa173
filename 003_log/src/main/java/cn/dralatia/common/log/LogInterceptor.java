/*
 * Runtime-retained annotation for methods, matched by full name by the LogAspect pointcut to
 * choose which calls get logged; validate defaults to true.
 */
package cn.dralatia.common.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识需要记录aspect的请求，以这个口径去拦截特定的请求
 * 适用于方法上面
 */
@Documented
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogInterceptor {
    boolean validate() default true;
}
