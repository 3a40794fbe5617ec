package io.github.zenlerix.web.servlet.annotation;

/**
 * {@link javax.servlet.ServletRequest}请求数据相关标记配置类
 * 
 */
public interface ValueConstants {
    
    /**
     * 默认值不存在
     */
    String NONE = "\n\t\t\n\t\t\n" + "___NONE___" + "\n\t\t\t\t\n";
}
