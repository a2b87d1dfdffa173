/*
 * Method-level marker kept at runtime so LogAspect's timing advice can match it and log the method
 * name with its duration.
 */
package cn.dralatia.common.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 专用于方法的切面注解
 *
 */
@Documented
@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)

public @interface LogInterceptorForMethod {
    boolean validate() default true;
}
