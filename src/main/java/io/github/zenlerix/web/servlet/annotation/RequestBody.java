/*
 * Runtime-retained, documented marker for method parameters, with a required flag that defaults to
 * true.
 */
package io.github.zenlerix.web.servlet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通过http请求的报文体获取请求参数
 * 
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestBody {
    
    boolean required() default true;  
}
