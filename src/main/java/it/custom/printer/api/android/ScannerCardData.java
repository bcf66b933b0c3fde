/*
 * Strips the 3-byte header from a card answer and keeps a copy of the data bytes the header
 * announces. The length is checked first, so the copy never reads past the end of the answer.
 */
package it.custom.printer.api.android;

/**
 * The data read from a card.
 * <p>
 * Built from the card answer with its 3-byte header: byte 0 is a non-zero answer code (not kept),
 * bytes 1..2 are the data length L, little-endian (0x10 0x01 gives 272), and the L data bytes
 * follow from byte 3. Bytes after 3 + L are ignored. The constructor throws
 * IllegalArgumentException when the answer is null, shorter than 3 bytes or shorter than 3 + L.
 */
public class ScannerCardData {
    /**
     * The L card data bytes, without the header. The field is public and only read by the
     * callers.
     */
    public byte[] data;

    /**
     * Instantiates a new Scanner card data.
     *
     * @param answer the card answer, header included
     */
    public ScannerCardData(byte[] answer)
    {
        if (answer == null || answer.length < 3) {
            throw new IllegalArgumentException("Card answer too short");
        }

        // Example: header bytes 05 10 01 give 0x0110 = 272. The largest possible length is 65535,
        // so 3 + dataLength cannot overflow. A length of 0 gives an empty array.
        int dataLength = (answer[1] & 0xFF) | ((answer[2] & 0xFF) << 8);

        if (answer.length < 3 + dataLength) {
            throw new IllegalArgumentException("Card answer shorter than its length " + dataLength);
        }

        this.data = new byte[dataLength];
        System.arraycopy(answer, 3, this.data, 0, dataLength);
    }
}
