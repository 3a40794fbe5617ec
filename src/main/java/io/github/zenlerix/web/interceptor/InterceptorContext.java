/*
 * Holds the process-wide, ordered lists of before and after interceptors that InitServlet walks on
 * each request. Adding appends to the end, so the order of the add calls is the order the
 * interceptors run. An add is ignored when an interceptor of the same runtime class is already in
 * that list. The getters hand out the live lists, and the setters replace an entry in place.
 */
package io.github.zenlerix.web.interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖管
 * 
 */
public class InterceptorContext {

    private static final List<HandleRequestInterceptor> BEFORE_INTERCEPTORS = new ArrayList<HandleRequestInterceptor>();

    private static final List<AfterHandleInterceptor> AFTER_INTERCEPTORS = new ArrayList<AfterHandleInterceptor>();

    /**
     * Synchronized on the class so that two concurrent registrations cannot both pass the contains
     * check and add the same class twice; the getters and setters are not synchronized.
     */
    public static synchronized void addBeforeInterceptors(HandleRequestInterceptor interceptor) {
        if (!contains(interceptor)) {
            BEFORE_INTERCEPTORS.add(interceptor);
        }
    }

    public static synchronized void addAfterInterceptors(AfterHandleInterceptor interceptor) {
        if (!contains(interceptor)) {
            AFTER_INTERCEPTORS.add(interceptor);
        }
    }

    public static List<HandleRequestInterceptor> getBeforeInterceptors() {
        return BEFORE_INTERCEPTORS;
    }

    public static List<AfterHandleInterceptor> getAfterInterceptors() {
        return AFTER_INTERCEPTORS;
    }

    /**
     * index must already exist (0 to size-1), since ArrayList.set throws IndexOutOfBoundsException
     * otherwise; this path skips the duplicate-class check.
     */
    public static void setBeforeInterceptors(int index, HandleRequestInterceptor interceptor) {
        BEFORE_INTERCEPTORS.set(index, interceptor);
    }

    public static void setAfterInterceptors(int index, AfterHandleInterceptor interceptor) {
        AFTER_INTERCEPTORS.set(index, interceptor);
    }

    private static boolean contains(HandleRequestInterceptor interceptor) {
        boolean isContain = false;
        for (HandleRequestInterceptor in : BEFORE_INTERCEPTORS) {
            // Compares exact runtime classes, so a subclass of a registered interceptor still
            // counts as new, while two differently configured instances of one class count as
            // duplicates.
            if (in.getClass() == interceptor.getClass()) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    private static boolean contains(AfterHandleInterceptor interceptor) {
        boolean isContain = false;
        for (AfterHandleInterceptor in : AFTER_INTERCEPTORS) {
            if (in.getClass() == interceptor.getClass()) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
}
