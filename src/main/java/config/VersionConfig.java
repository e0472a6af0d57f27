package config;

/**
 * The charger's firmware version and the versions from which its frames change layout.
 */
public class VersionConfig {
    /**
     * Main control software version from the settings reply (command 2); 0 until that reply
     * arrives, so the older layouts are used before it.
     */
    public static int version = 0;

    /**
     * From this version on, configuration replies (0x04, 0x05, 0x10, 0x11, 0x16) carry a success
     * flag in payload byte 1 and their values after it.
     */
    public static final int minVersion = 3;

    /** From this version on, state reports (0x06) use the long layout with box state and phases. */
    public static final int stateVersion = 4;

    /** Below this version the charger takes time zones offset by 12 (0 to 24). */
    public static final int requiredVersion = 3;
}
