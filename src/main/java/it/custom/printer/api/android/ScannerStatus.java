/*
 * Decodes the packed scanner status into five booleans, all taken from its top status byte. Each
 * call builds a new object, so a status read earlier is never changed by a later decode and no
 * state is shared between calls.
 */
package it.custom.printer.api.android;

/**
 * The scanner status, decoded from the 4 status bytes of the scanner status answer.
 * <p>
 * The device answers the scanner status query (10 01 01) with 6 bytes. The first two are not
 * inspected; bytes 2..5 of the answer are the status bytes S0..S3, which
 * ByteUtils.bytesToLong packs with S0 the most significant:
 * {@code status = (S0 << 24) | (S1 << 16) | (S2 << 8) | S3}.
 * <p>
 * All the flags are in S0 (answer byte 2, bits 24..31 of the long), a set bit meaning true:
 * <ul>
 * <li>S0 bit 0 (0x01, long mask 0x01000000): stsSCANNERSEARCHING, the scanner is still searching.</li>
 * <li>S0 bit 1 (0x02, long mask 0x02000000): stsSCANNERBARCODEFOUND, a barcode was found.</li>
 * <li>S0 bit 2 (0x04, long mask 0x04000000): stsSCANNERCARDFOUND, a card was found.</li>
 * <li>S0 bit 3 (0x08, long mask 0x08000000): stsSCANNERGRAYCREATED, a gray image was created.</li>
 * <li>S0 bit 4 (0x10, long mask 0x10000000): stsSCANNERBWCREATED, a black and white image was
 * created.</li>
 * </ul>
 * S0 bits 5..7 and the bytes S1..S3 are ignored. For example the answer 10 0F 1A 00 00 00 gives
 * 0x1A000000: barcode found, gray image and black and white image created, not searching, no
 * card.
 */
public class ScannerStatus {
    /**
     * The fields are public and only read by the callers; they are set by
     * FillScannerStatusFromScannerFullStatus.
     */
    public boolean stsSCANNERSEARCHING;
    public boolean stsSCANNERBARCODEFOUND;
    public boolean stsSCANNERCARDFOUND;
    public boolean stsSCANNERGRAYCREATED;
    public boolean stsSCANNERBWCREATED;

    /**
     * Decodes the packed scanner status.
     *
     * @param status the 4 status bytes packed by ByteUtils.bytesToLong
     * @return the decoded status
     */
    public static ScannerStatus FillScannerStatusFromScannerFullStatus(long status)
    {
        // S0 is the top byte of the 32-bit value; anything above bit 31 is ignored.
        int s0 = (int) ((status >> 24) & 0xFF);

        // A new object on every call, with all flags starting false before the tests below set
        // them.
        ScannerStatus scannerStatus = new ScannerStatus();
        // Each flag tests one bit of s0 on its own, so any mix can be set at once. For example, s0
        // = 0x05 gives searching and card found, and nothing else.
        scannerStatus.stsSCANNERSEARCHING = (s0 & 0x01) != 0;
        scannerStatus.stsSCANNERBARCODEFOUND = (s0 & 0x02) != 0;
        scannerStatus.stsSCANNERCARDFOUND = (s0 & 0x04) != 0;
        scannerStatus.stsSCANNERGRAYCREATED = (s0 & 0x08) != 0;
        // 0x10 is the highest bit read. An s0 with only bits 5..7 set, such as 0xE0, decodes to
        // all flags false.
        scannerStatus.stsSCANNERBWCREATED = (s0 & 0x10) != 0;
        return scannerStatus;
    }
}
