/*
 * Turns a printer's feature reply into three boolean flags, so each call to parse reflects only
 * the reply it was given.
 */
package printer.protocol;

/**
 * Optional features a printer reports in its reply to FEATURES_QUERY (1C DD 01 FF 00).
 * BasePrinter.queryFeatures collects the reply until the printer has been silent for 500 ms and
 * hands every byte received to parse.
 * <p>
 * Reply layout, offsets counted from the first byte received:
 * <ul>
 * <li>byte 0: 0x06 (ACK), the header. Any other value leaves every flag false.</li>
 * <li>byte 1: the feature flags, one bit per feature:
 * <ul>
 * <li>bit 0 (0x01): veriprintAvailable</li>
 * <li>bit 1 (0x02): voidAvailable</li>
 * <li>bit 2 (0x04): highResolution</li>
 * <li>bits 3 to 7 (0xF8): reserved, ignored</li>
 * </ul>
 * </li>
 * <li>any byte after byte 1 is ignored.</li>
 * </ul>
 * For example, 06 07 reports all three features, 06 04 only high resolution and 06 00 none. A
 * reply shorter than 2 bytes leaves every flag false. A new PrinterFeatures, which is what a
 * printer without featuresSupported or without an answer gets, has every flag false.
 */
public class PrinterFeatures {

    /**
     * The printer can print a barcode and verify it with its scanner (veriprint).
     */
    public boolean veriprintAvailable = false;

    /**
     * The printer can void a barcode or a ticket.
     */
    public boolean voidAvailable = false;

    /**
     * The print head is the high resolution (300 dpi) version.
     */
    public boolean highResolution = false;

    /**
     * Sets the flags from the first length bytes of answer, laid out as described in the class
     * comment. A reply that is too short or has the wrong header leaves every flag false; nothing
     * is thrown.
     */
    public void parse(byte[] answer, int length) {

        // The flags are cleared before any check, so a bad reply after a good one undoes the flags
        // the good one set.
        veriprintAvailable = false;
        voidAvailable = false;
        highResolution = false;

        if (answer == null) {
            return;
        }

        // The shorter of length and the array is used, so a length beyond the buffer never reads
        // past its end; a zero or negative length counts as too short.
        int n = Math.min(length, answer.length);
        // 0x06 fits in a signed byte, so comparing the raw byte against it is exact.
        if (n < 2 || answer[0] != 0x06) {
            return;
        }

        // Masked to 0..255 so the bit tests see the unsigned flags byte; e.g. 0x05 sets veriprint
        // and high resolution but not void, and 0x85 gives the same because bit 7 is never tested.
        int flags = answer[1] & 0xff;
        veriprintAvailable = (flags & 0x01) != 0;
        voidAvailable = (flags & 0x02) != 0;
        highResolution = (flags & 0x04) != 0;
    }
}
