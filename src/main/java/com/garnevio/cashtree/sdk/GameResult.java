package com.garnevio.cashtree.sdk;

/**
 * A game result tracked under "/result/" + label.
 */
public class GameResult {

    private final String label;

    public GameResult(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Gives the bare label, so concatenating a GameResult into text yields just the label.
     */
    @Override
    public String toString() {
        return label;
    }
}
