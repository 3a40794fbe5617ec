package io.github.zenlerix.web.servlet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数绑定
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestParam {

    // value and name both default to empty, so a parameter can be named through either one.
    String value() default "";

    String name() default "";

    // Parameters count as required unless the annotation says otherwise, and defaultValue falls
    // back to ValueConstants.NONE.
    boolean required() default true;

    String defaultValue() default ValueConstants.NONE;
}
