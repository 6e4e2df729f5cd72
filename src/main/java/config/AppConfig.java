package config;

/**
 * isPremium is a compile-time constant, so any code reading it keeps the value it was compiled
 * with.
 */
public final class AppConfig {
    /**
     * Purchase flag: the app is never unlocked.
     */
    public static final boolean isPremium = false;
}
