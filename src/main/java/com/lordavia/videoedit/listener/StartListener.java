/*
 * Single-method callback, onStart, taking no arguments and returning nothing.
 */
package com.lordavia.videoedit.listener;

public interface StartListener {
    void onStart();
}
