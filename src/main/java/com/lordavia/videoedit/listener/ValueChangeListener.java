/*
 * Callback passing int start and stop values plus a float current value.
 */
package com.lordavia.videoedit.listener;

public interface ValueChangeListener {
    void onValueChanged(int startValue, int stopValue,  float currentValue);
}
