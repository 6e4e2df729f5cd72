package toast;

/**
 * Stand-in for the colour slots of a toast library that cannot be identified: the one the app sets.
 */
public enum ToastColor {
    BACKGROUND
}
