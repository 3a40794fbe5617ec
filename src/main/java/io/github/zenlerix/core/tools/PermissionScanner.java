package io.github.zenlerix.core.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公开访问的方法
 */
public class PermissionScanner {

    /**
     * Canonical class name to the names of its methods that everyone may call; the application
     * fills it.
     */
    public static final Map<String, List<String>> ACCESS_MAP = new HashMap<String, List<String>>();
}
