/*
 * Receives a property name and parameter map when PropertyEventDispatcher reports a set or delete.
 */
package com.dratatec.utils;

import java.util.Map;

/**
 * property事件监听器
 * 
 *
 */
public interface PropertyEventListener {
    public void propertySet(String property, Map<String, Object> params);
    public void propertyDeleted(String property, Map<String, Object> params);
}
