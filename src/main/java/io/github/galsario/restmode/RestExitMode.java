/*
 * Names the two ways rest can end, each with a config id and a display label; next toggles between
 * them, and fromConfig maps an id back to its mode.
 */
package io.github.galsario.restmode;

public enum RestExitMode {
    ANY_ACTIVITY("any_activity", "Any activity"),
    ESCAPE_ONLY("escape_only", "Esc only");

    public final String id;
    public final String label;

    RestExitMode(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public RestExitMode next() {
        RestExitMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Any string that matches no id, including null, gives ANY_ACTIVITY.
     */
    public static RestExitMode fromConfig(String value) {
        for (RestExitMode mode : values()) {
            if (mode.id.equals(value)) {
                return mode;
            }
        }
        return ANY_ACTIVITY;
    }
}
