/*
 * Supplies a value computed when it is asked for, not one fixed at setup.
 */
package com.bytedance.applog;

/**
 * Asked for a fresh value each time one is needed, as AppLogConfig.headerCallback is on each request.
 */
public interface DynamicValueCallback<T> {

    T getValue();
}
