package com.elvalia.beautylib;

/**
 * Enum to select which mode the editor is currently active
 */

public enum BeautyMode {
    NONE,
    AUTO,
    FILTER,
    SKIN,
    ACNE,
    SLIM,
    EYEBAG,
    ENLARGE,
    BRIGHTEN,
    APPLY,
    CANCEL,
    LIP,
    BLUSH,
    BASE,
    EYECOLOR,
    LANDMARK,
    TEETH;

    /**
     * Returns a copy, so callers cannot change the shared values array.
     */
    public static BeautyMode[] copyValues() {
        return values().clone();
    }
}
