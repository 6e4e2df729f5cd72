package toast;

/**
 * Stand-in for the style constants of a toast library that cannot be identified: the one the app
 * passes to AppToast.setStyle.
 */
public enum AdConstants {
    DEFAULT
}
