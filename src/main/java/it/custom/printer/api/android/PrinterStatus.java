/*
 * Turns a packed 32-bit printer status into an object that holds the raw value and two decoded
 * flags. FillPrinterStatusFromPrinterFullStatus builds a new instance on every call, so no
 * instance is shared or reused and callers only read its public fields.
 */
package it.custom.printer.api.android;

/**
 * The printer status decoded from its four status bytes s0 s1 s2 s3. The printer sends them after
 * the header 10 0F, both in reply to REAL_TIME_STATUS (10 04 14) and in the six-byte answer of
 * the USB and Ethernet status side queries. ByteUtils.bytesToLong packs them with byte 0 as the
 * most significant byte of the 32-bit value:
 * fullStatus = (s0 &lt;&lt; 24) | (s1 &lt;&lt; 16) | (s2 &lt;&lt; 8) | s3.
 * <p>
 * Decoded flags:
 * <ul>
 * <li>stsSPOOLING: byte 1 (s1), bit 0 (0x01), mask 0x00010000 in fullStatus.</li>
 * <li>stsPAPERROLLING: byte 1 (s1), bit 1 (0x02), mask 0x00020000 in fullStatus.</li>
 * </ul>
 * Every other bit is left undecoded and is read from fullStatus. SPrintPrinter builds its four
 * bytes with byte 0 bit 0 (0x01000000) for no paper, byte 2 bit 0 (0x00000100) for roll out and
 * byte 2 bit 3 (0x00000800) for cover open; none of these sets a decoded flag.
 * <p>
 * For example, the reply 10 0F 00 03 00 00 gives fullStatus 0x00030000, with both flags set.
 */
public class PrinterStatus {

    /**
     * The four status bytes as packed by ByteUtils.bytesToLong, byte 0 the most significant.
     */
    public long fullStatus = 0;

    /**
     * The printer holds received data it has not printed yet.
     */
    public boolean stsSPOOLING = false;

    /**
     * The paper is moving.
     */
    public boolean stsPAPERROLLING = false;

    /**
     * Decodes the four status bytes packed by ByteUtils.bytesToLong. Only the low 32 bits of
     * status are used.
     */
    public static PrinterStatus FillPrinterStatusFromPrinterFullStatus(long status) {

        PrinterStatus printerStatus = new PrinterStatus();

        // The mask drops every bit above 31, so a wider long still keeps only the four status
        // bytes: 0x100030000 gives 0x00030000.
        printerStatus.fullStatus = status & 0xFFFFFFFFL;
        // Both flags are tested on the unmasked value. Both masks lie inside the low 32 bits, so
        // the result is the same as testing fullStatus.
        printerStatus.stsSPOOLING = (status & 0x00010000L) != 0;
        printerStatus.stsPAPERROLLING = (status & 0x00020000L) != 0;

        return printerStatus;
    }
}
