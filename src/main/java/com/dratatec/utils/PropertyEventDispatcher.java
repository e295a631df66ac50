/*
 * Sends property set and delete events to a static registry of listeners. It cannot be
 * instantiated. Listeners register through addListener, and dispatchEvent calls the method that
 * matches the event type on each one.
 */
package com.dratatec.utils;

import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 属性修改事件和删除事件的分发程序。PropertyEventDispatcher负责通知所有监听这些事件的监听器。
 * 
 *
 */
public class PropertyEventDispatcher {

    public enum EventType {
        property_set, property_deleted,
    }

    private PropertyEventDispatcher() {
    }
    /**
     * Copy-on-write lets listeners add or remove themselves during dispatch. A loop that is
     * already running keeps the snapshot it started with.
     */
    private static Set<PropertyEventListener> listeners = new CopyOnWriteArraySet<PropertyEventListener>();

    public static void addListener(PropertyEventListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        // A listener that is already registered is not added twice, so it gets each event once.
        listeners.add(listener);
    }

    public static void removeListener(PropertyEventListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchEvent(String property, EventType eventType, Map<String, Object> params) {
        for (PropertyEventListener listener : listeners) {
            try {
                switch (eventType) {
                    case property_set:
                        listener.propertySet(property, params);
                        break;
                    case property_deleted:
                        listener.propertyDeleted(property, params);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }
}
