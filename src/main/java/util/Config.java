/*
 * Holds mutable static settings and maps a setting's name to its Key by exact, case-sensitive
 * match on the enum constant's name; discoveryAddress has no Key, so keyFor never reaches it.
 */
package util;

/**
 * The library's settings. They are static, so one value holds for every connection and driver;
 * CustomAndroidAPI.SetVariable sets them by name.
 */
public class Config {

    /**
     * The names SetVariable takes.
     */
    public enum Key {
        PRINT_IMAGE_SYNC,
        PRINT_BARCODE_SYNC,
        SLEEP_MS_AFTER_OPEN_PORT
    }

    /**
     * After a large image is sent, wait until the printer has printed it.
     */
    public static boolean printImageSync = false;

    /**
     * After a tall barcode is sent, wait until the printer has printed it.
     */
    public static boolean printBarcodeSync = false;

    /**
     * Pause in milliseconds after a port opens, before the first query.
     */
    public static int sleepMsAfterOpenPort = 0;

    /**
     * Where Ethernet discovery sends its probe besides the local interface's broadcast.
     */
    public static String discoveryAddress = "255.255.255.255";

    /**
     * The key of that name, or null for a name that is not a key.
     */
    public static Key keyFor(String name) {
        // A linear scan of the constants; String.equals is false for null, so a null name also
        // returns null.
        for (Key key : Key.values()) {
            if (key.name().equals(name)) {
                return key;
            }
        }
        return null;
    }
}
