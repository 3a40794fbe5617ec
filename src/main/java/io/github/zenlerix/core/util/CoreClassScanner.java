/*
 * Finds the classes on the class path that bear a given annotation. Spring's candidate scanner
 * reads class files as resources through ClassResolver, which drops anything under META-INF. It
 * then keeps classes that pass an AnnotationTypeFilter, and the class names of the resulting bean
 * definitions are loaded with the same class loader.
 */
package io.github.zenlerix.core.util;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 类路径扫描
 */
public class CoreClassScanner {

    /**
     * The classes on the class path that carry the annotation.
     */
    public List<Class<?>> scanByAnnotation(Class<? extends Annotation> annotationType) {
        ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
        // false turns off the default filters for Spring's stereotype annotations, so only the
        // annotation filter added below selects classes.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        // The scanner reads class files through this resolver, so its META-INF filtering applies
        // to every resource the scan visits.
        provider.setResourceLoader(new ClassResolver(classLoader));
        provider.addIncludeFilter(new AnnotationTypeFilter(annotationType));
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // An empty base package makes the scan cover every package on the class path.
        for (BeanDefinition definition : provider.findCandidateComponents("")) {
            // resolveClassName throws IllegalArgumentException when a found class cannot be loaded
            // by this class loader.
            classes.add(ClassUtils.resolveClassName(definition.getBeanClassName(), classLoader));
        }
        return classes;
    }

    /**
     * Leaves out what lies under META-INF, such as the classes a multi-release jar keeps for
     * newer Java versions, which are no handlers and may not be readable here.
     */
    private static class ClassResolver extends PathMatchingResourcePatternResolver {

        ClassResolver(ClassLoader classLoader) {
            super(classLoader);
        }

        @Override
        public Resource[] getResources(String locationPattern) throws IOException {
            List<Resource> resources = new ArrayList<Resource>();
            for (Resource resource : super.getResources(locationPattern)) {
                // Filtering on the URL text drops a jar entry such as
                // jar:file:/lib/x.jar!/META-INF/x/B.class, because it contains "/META-INF/", while
                // a.b.C.class in the same jar stays.
                if (!resource.getURL().toString().contains("/META-INF/")) {
                    resources.add(resource);
                }
            }
            return resources.toArray(new Resource[0]);
        }
    }
}
