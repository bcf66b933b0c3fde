/*
 * Static helpers that convert between signed Java bytes and 0..255 values, format numbers as hex,
 * and pack big-endian status bytes into numbers. None of them keeps state.
 */
package printer.command;

/**
 * Conversions between the int command tables of PrinterCommands and the bytes the connections
 * send and receive.
 */
public class ByteUtils {

    private ByteUtils() {}

    /**
     * Each int value becomes one byte (its low 8 bits): {0x1d, 0x49, 0xff} gives 1d 49 ff.
     */
    public static byte[] toBytes(int[] values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low 8 bits, so 0x1ff gives ff and -1 gives ff.
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * A received byte as 0..255.
     */
    public static int toUnsigned(byte value) {
        return value & 0xff;
    }

    public static byte toByte(int value) {
        return (byte) value;
    }

    /**
     * Two upper-case hex digits.
     */
    public static String byteToHex(byte value) {
        return String.format("%02X", value & 0xff);
    }

    /**
     * Upper-case hex, at least two digits.
     */
    public static String toHex(int value) {
        // A value over 0xFF prints more digits, and a negative int prints eight: -1 gives
        // FFFFFFFF.
        return String.format("%02X", value);
    }

    public static String toHexString(long value) {
        return String.format("%08X", value);
    }

    /**
     * The first length bytes as text, one char per byte (ISO-8859-1).
     */
    public static String toAscii(byte[] data, int length) {
        return new String(data, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * The four status bytes packed into a long, the first byte the most significant:
     * 12 34 56 78 gives 0x12345678.
     */
    public static long bytesToLong(byte[] data) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Only data[0..3] are read. An array shorter than 4 throws
            // ArrayIndexOutOfBoundsException.
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    /**
     * A four-byte size, the first byte the most significant.
     */
    public static int bytesToInt(byte[] data) {
        // The cast keeps all 32 bits, so 80 00 00 00 gives Integer.MIN_VALUE.
        return (int) bytesToLong(data);
    }
}
