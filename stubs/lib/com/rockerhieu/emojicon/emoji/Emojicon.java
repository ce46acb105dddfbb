package com.rockerhieu.emojicon.emoji;

/**
 * Stand-in for emojicon's Emojicon: one emoji as text.
 */
public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * The emoji itself, which is what the grid's adapter shows.
     */
    @Override
    public String toString() {
        return emoji;
    }
}
