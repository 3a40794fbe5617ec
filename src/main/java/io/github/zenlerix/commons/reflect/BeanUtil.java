package io.github.zenlerix.commons.reflect;

import java.util.Map;

import org.springframework.cglib.beans.BeanGenerator;
import org.springframework.cglib.beans.BeanMap;

/**
 * Bean工具
 */
public class BeanUtil {

    /**
     * A new bean of a generated subclass of the target's class, holding the target's property
     * values plus the given properties.
     */
    @SuppressWarnings("unchecked")
    public static Object dynamicClass(Object target, Map<String, Object> properties) {
        BeanGenerator generator = new BeanGenerator();
        // The generated class extends the target's class, so that class must be open to
        // subclassing.
        generator.setSuperclass(target.getClass());
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object value = entry.getValue();
            // A null value gives no class to read, so the property is typed Object.
            generator.addProperty(entry.getKey(), value == null ? Object.class : value.getClass());
        }
        Object bean = generator.create();
        BeanMap beanMap = BeanMap.create(bean);
        // The target's values go in first and the given ones after, so a given property overrides
        // one of the same name.
        beanMap.putAll(BeanMap.create(target));
        beanMap.putAll(properties);
        return bean;
    }
}
