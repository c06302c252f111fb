/*
 * Two-field holder for a provider's display name and size; only the name can be read back.
 */
package com.lordavia.common.entry;

/**
 * The display name and size that a content Uri's provider gives for it.
 */
public class OpenableInfo {

    private String name;
    /**
     * Kept as text rather than a number, so an absent size is an empty string, not zero.
     */
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The size column as text, empty when the provider gives none. */
    public void setSize(String size) {
        this.size = size;
    }
}
