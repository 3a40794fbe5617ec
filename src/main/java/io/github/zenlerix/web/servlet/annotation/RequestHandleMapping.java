/*
 * An annotation giving a path list, HTTP methods, required parameters and headers, kept at run
 * time so it can be read by reflection; every element defaults to an empty array.
 */
package io.github.zenlerix.web.servlet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求映射：处理类上为路径前缀，方法上为子路径及请求规则
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Mapping
public @interface RequestHandleMapping {

    String[] value() default {};

    HttpMethod[] method() default {};

    String[] params() default {};

    String[] headers() default {};
}
