/*
 * Callback contract that a container calls after its contents change.
 */
package com.belvilin.utils.collection;

/**
 * 观察者接口
 */
public interface NotifyDataSetChanged {
    void OnDataSetChanged();
}
