/*
 * Caches, per class, the field metadata used to read and write instance fields by name through
 * reflection. push must run for a class first: it registers the class under its fully qualified
 * name and builds one HandleReflectionMetadata per eligible declared field. The invokeSetter and
 * invokeGetter pairs then find the class by name or by Class object and match the field by its
 * name. Both maps are static and shared by all callers.
 */
package io.github.zenlerix.web.servlet;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.reflect.ReflectField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 请求执行器缓存
 * 
 */
public class HandleCache {

    private static final Logger LOGGER = Log.get(HandleCache.class);

    /**
     * A class appears here only after push has run for it; each list follows the order returned by
     * ReflectField.getDeclaredFields.
     */
    private static final Map<Class<?>, List<HandleReflectionMetadata>> METADATA = new HashMap<Class<?>, List<HandleReflectionMetadata>>();

    /**
     * Keyed by Class.getName(); a later push of a different Class object with the same name
     * replaces the entry.
     */
    private static final Map<String, Class<?>> CLASSES = new HashMap<String, Class<?>>();

    public static void push(Class<?> clazz) {
        //  已经加载缓存的字段信息
        if (METADATA.containsKey(clazz)) {
            // Returning early keeps a repeated push from rebuilding the list or registering the
            // name again.
            return;
        }
        
        CLASSES.put(clazz.getName(), clazz);
        
        //  执行器字段
        List<HandleReflectionMetadata> metadataList = new ArrayList<HandleReflectionMetadata>();
        Field[] fields = ReflectField.getDeclaredFields(clazz);
        for (Field field : fields) {
            // Final fields, serialVersionUID and fields of type RequestSupport get no metadata, so
            // the invoke methods cannot reach them by name.
            if (Modifier.isFinal(field.getModifiers()) || "serialVersionUID".equals(field.getName())
                    || field.getType() == RequestSupport.class) {
                continue;
            }

            LOGGER.info("Field name:{}, class:{}", field.getName(), field.getType().getName());
            HandleReflectionMetadata metadata = new HandleReflectionMetadata();
            metadataList.add(metadata);
            metadata.setTargetClass(clazz);
            metadata.setField(field);
            //  默认先查找setter方法
            String methodName = "set" + StringUtil.capitalize(field.getName());
            try {
                // getMethod finds only public methods whose single parameter has exactly the
                // field's declared type; a non-public setter, or one taking a supertype, counts as
                // missing.
                metadata.setWriteMethod(clazz.getMethod(methodName, field.getType()));
            } catch (NoSuchMethodException e) {
                //  没有setter方法，直接访问字段
                LOGGER.debug("Not found setter method '{}' of the field '{}' in class {}, so use setter method of the field by default.",
                        methodName, field.getName(), clazz.getSimpleName());
                // When no matching setter is found, hasSetter is cleared and the field is made
                // accessible for direct access.
                metadata.setHasSetter(false);
                field.setAccessible(true);
            } catch (SecurityException e) {
                //  权限异常，直接访问字段
                LOGGER.debug("Field '{}' encountered a SecurityException in class {}, so use setter method of the field by default.",
                        field.getName(), clazz.getSimpleName());
                metadata.setHasSetter(false);
                field.setAccessible(true);
            }
        }
        // The list is stored even when empty, so a class with no eligible fields still counts as
        // pushed and is not scanned again.
        METADATA.put(clazz, metadataList);
    }
    
    private void resolve(Class<?> clazz) {
        
    }
    
    /**
     * Returns null for a class that has not been pushed.
     */
    public static List<HandleReflectionMetadata> getMetadata(Class<?> clazz) {
        return METADATA.get(clazz);
    }
    
    /**
     * Returns the live map rather than a copy, so changes made through it affect every later
     * lookup.
     */
    public static Map<Class<?>, List<HandleReflectionMetadata>> getMetadata() {
        return METADATA;
    }
    
    public static Class<?> getClass(String clazzName) {
        return CLASSES.get(clazzName);
    }
    
    public static Map<String, Class<?>> getClasses() {
        return CLASSES;
    }
    
    public static void invokeSetter(String className, Object target, String fieldName, Object value) throws Exception {
        Class<?> clazz = CLASSES.get(className);
        
        if (clazz == null) {
            // A name never registered by push throws ClassNotFoundException with no message.
            throw new ClassNotFoundException();
        }
        
        HandleCache.invokeSetter(clazz, target, fieldName, value);
    }
    
    /**
     * Picks out the cached entry whose field name equals fieldName; if no entry matches, the call
     * returns without writing or throwing.
     */
    public static void invokeSetter(Class<?> clazz, Object target, String fieldName, Object value) throws Exception {
        List<HandleReflectionMetadata> metadataList = METADATA.get(clazz);
        if (CollectionUtil.isEmpty(metadataList)) {
            // An empty cached list means there are no fields to write, so the call fails with
            // NoSuchMethodException.
            throw new NoSuchMethodException();
        }
        
        for (HandleReflectionMetadata metadata : metadataList) {
            Field field = metadata.getField();
            if (metadata.isHasSetter() && field.getName().equals(fieldName)) {
                field.setAccessible(true);
                field.set(target, value);
                return;
            } else if (field.getName().equals(fieldName)) {
                metadata.write(target, value);
            }
        }
    } 
    
    public static Object invokeGetter(String className, Object target, String fieldName) throws Exception {
        Class<?> clazz = CLASSES.get(className);
        
        if (clazz == null) {
            throw new ClassNotFoundException();
        }
        
        return HandleCache.invokeGetter(clazz, target, fieldName);
    }
    
    public static Object invokeGetter(Class<?> clazz, Object target, String fieldName) throws Exception {
        List<HandleReflectionMetadata> metadataList = METADATA.get(clazz);
        if (CollectionUtil.isEmpty(metadataList)) {
            throw new NoSuchMethodException();
        }
        
        // The first entry whose field name equals fieldName decides the returned value.
        for (HandleReflectionMetadata metadata : metadataList) {
            Field field = metadata.getField();
            if (metadata.isHasSetter() && field.getName().equals(fieldName)) {
                field.setAccessible(true);
                return field.get(target);
            } else if (field.getName().equals(fieldName)) {
                return metadata.read(target);
            }
        }
        // Reached when no cached field has that name, including fields that push skipped, such as
        // final ones.
        throw new IllegalStateException();
    }   
}
