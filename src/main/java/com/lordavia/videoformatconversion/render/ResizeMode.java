/*
 * Lists three resize choices; nothing here attaches behaviour to them.
 */
package com.lordavia.videoformatconversion.render;

public enum ResizeMode {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT,
    RESIZE_NONE
}
