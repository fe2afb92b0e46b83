/*
 * Lists nine overlay anchor points, each with a config id and a display label. next cycles through
 * them in declaration order, wrapping from BOTTOM_RIGHT back to TOP_LEFT.
 */
package io.github.galsario.restmode;

public enum OverlayPosition {
    TOP_LEFT("top_left", "Top left"),
    TOP_CENTER("top_center", "Top center"),
    TOP_RIGHT("top_right", "Top right"),
    CENTER_LEFT("center_left", "Center left"),
    CENTER("center", "Center"),
    CENTER_RIGHT("center_right", "Center right"),
    BOTTOM_LEFT("bottom_left", "Bottom left"),
    BOTTOM_CENTER("bottom_center", "Bottom center"),
    BOTTOM_RIGHT("bottom_right", "Bottom right");

    public final String id;
    public final String label;

    OverlayPosition(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public OverlayPosition next() {
        OverlayPosition[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Matches the stored id exactly; an unknown string, a differently cased one or null falls back
     * to CENTER.
     */
    public static OverlayPosition fromConfig(String value) {
        for (OverlayPosition position : values()) {
            if (position.id.equals(value)) {
                return position;
            }
        }
        return CENTER;
    }
}
