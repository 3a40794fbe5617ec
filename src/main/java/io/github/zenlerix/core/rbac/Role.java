/*
 * Carries the grants of one role as a map from class name to permitted method names; the map is
 * stored and returned as given.
 */
package io.github.zenlerix.core.rbac;

import java.util.List;
import java.util.Map;

/**
 * 角色：可访问的类（规范类名）与其方法名
 */
public class Role {

    private Map<String, List<String>> allowAccessMap;

    public Map<String, List<String>> getAllowAccessMap() {
        return allowAccessMap;
    }

    public void setAllowAccessMap(Map<String, List<String>> allowAccessMap) {
        this.allowAccessMap = allowAccessMap;
    }
}
