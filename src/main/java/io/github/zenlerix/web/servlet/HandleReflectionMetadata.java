/*
 * Adds a hasSetter flag to the shared reflection metadata; it starts true and HandleCache.push
 * clears it when no public setter matches.
 */
package io.github.zenlerix.web.servlet;

import io.github.zenlerix.commons.reflect.ReflectionMetadata;

/**
 * 反射信息数据类
 * 
 */
 public class HandleReflectionMetadata extends ReflectionMetadata {
    
    private boolean hasSetter = true;

    public boolean isHasSetter() {
        return hasSetter;
    }

    public void setHasSetter(boolean hasSetter) {
        this.hasSetter = hasSetter;
    }

}
