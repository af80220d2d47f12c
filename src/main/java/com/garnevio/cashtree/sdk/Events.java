/*
 * Each constant carries the lower-case label that forms its tracking path.
 */
package com.garnevio.cashtree.sdk;

/**
 * Events tracked under "/track/" + label.
 */
public enum Events {
    Launch("launch"),
    Custom("custom"),
    PurchaseFailed("purchase_failed");

    private final String label;

    Events(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
