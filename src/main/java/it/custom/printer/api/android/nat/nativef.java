/*
 * Gives Java callers a guarded way to ask a native library about font widths. isLoaded tries the
 * load once and keeps the answer in two static flags, guarded by the class lock.
 * IsFontWidthSupported calls the native method only after that check and turns any link failure
 * into false.
 */
package it.custom.printer.api.android.nat;

/**
 * Stand-in Java face for the printer's native library, which is not part of this build. The
 * library is looked up once under the name "nativef" (libnativef.so). It is absent here, so isLoaded
 * returns false and every feature that depends on it stays off: bidirectional code pages are
 * refused with code 12 and the native glyph sizes are never used by printFormattedText.
 */
public class nativef {

    private static boolean loadTried = false;
    private static boolean loaded = false;

    /**
     * Tells whether the native library is loaded. The first call tries System.loadLibrary and
     * every later call returns the same answer without trying again.
     */
    public static synchronized boolean isLoaded() {
        if (!loadTried) {
            // Set before the attempt, so even a failed load is never tried again.
            loadTried = true;
            try {
                System.loadLibrary("nativef");
                loaded = true;
            } catch (UnsatisfiedLinkError | SecurityException e) {
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * False whenever the native library is not loaded. Once loaded, the answer comes from the
     * library, and a library without the fontWidthSupported entry point also gives false.
     */
    public static boolean IsFontWidthSupported(int width) {
        if (!isLoaded()) {
            return false;
        }
        try {
            return fontWidthSupported(width);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Entry point a libnativef.so must export as
     * Java_it_custom_printer_api_android_nat_nativef_fontWidthSupported.
     */
    private static native boolean fontWidthSupported(int width);
}
