/*
 * Checks the start of a BMP file against a few header rules. If they hold, it keeps the decoded
 * Bitmap together with the size, depth and resolution read from that header. The header is checked
 * before the image, so a bad header is reported even when the Bitmap is also null. readInt reads
 * every 4-byte field, and nothing is stored until all checks pass.
 */
package it.custom.printer.api.android;

import android.graphics.Bitmap;

/**
 * A scanned image with what its file header says.
 * <p>
 * The scanner sends the image as a BMP file, which BitmapFactory decodes; the header passed here
 * is the start of that file (BasePrinter passes its first 50 bytes). All numbers are little-endian:
 * <ul>
 * <li>bytes 0..1: 'B' 'M' (0x42 0x4D)</li>
 * <li>bytes 2..5: file size; bytes 6..9: reserved; bytes 10..13: offset of the pixel data (not
 * read)</li>
 * <li>bytes 14..17: size of the info header, at least 40 (BITMAPINFOHEADER or later)</li>
 * <li>bytes 18..21: width in pixels, signed, must be greater than 0</li>
 * <li>bytes 22..25: height in pixels, signed, must not be 0; negative means top-down rows</li>
 * <li>bytes 26..27: planes (not read)</li>
 * <li>bytes 28..29: bits per pixel, one of 1, 4, 8, 16, 24, 32</li>
 * <li>bytes 30..37: compression and image size (not read)</li>
 * <li>bytes 38..41 and 42..45: horizontal and vertical resolution in pixels per meter</li>
 * </ul>
 * The constructor throws IllegalArgumentException when the header is missing or shorter than 46
 * bytes, breaks any rule above, or when the image is null (the file could not be decoded).
 */
public class ScannerImage {
    /**
     * The fields are public and only read by the callers; they are set by the constructor.
     */
    public Bitmap image;
    /**
     * Width in pixels, from the header.
     */
    public int width;
    /**
     * Height in pixels, from the header, always positive.
     */
    public int height;
    /**
     * Bits per pixel, from the header: 8 for a gray image, 1 for a black and white one.
     */
    public int bitsPerPixel;
    /**
     * Horizontal resolution in pixels per meter, from the header (0 when not given).
     */
    public int xPixelsPerMeter;
    /**
     * Vertical resolution in pixels per meter, from the header (0 when not given).
     */
    public int yPixelsPerMeter;

    /**
     * Instantiates a new Scanner image.
     *
     * @param image  the decoded image
     * @param header the start of the BMP file, at least 46 bytes
     */
    public ScannerImage(Bitmap image, byte[] header)
    {
        // 46 bytes reach the end of the vertical resolution field at 42..45, the last field read.
        if (header == null || header.length < 46) {
            throw new IllegalArgumentException("Image header too short");
        }
        // Comparing a signed byte with a char works here because 'B' and 'M' are below 0x80, so
        // their signed and unsigned values agree.
        if (header[0] != 'B' || header[1] != 'M') {
            throw new IllegalArgumentException("Image header is not BMP");
        }
        // The 12-byte core header of the BMP format keeps 16-bit sizes at other offsets, so
        // requiring 40 or more keeps the offsets used below valid. A size read as negative fails
        // this check too.
        if (readInt(header, 14) < 40) {
            throw new IllegalArgumentException("BMP info header not supported");
        }

        int w = readInt(header, 18);
        int h = readInt(header, 22);
        // Two bytes little-endian: 18 00 gives 24.
        int bpp = (header[28] & 0xFF) | ((header[29] & 0xFF) << 8);

        if (w <= 0) {
            throw new IllegalArgumentException("Wrong image width: " + w);
        }
        // Integer.MIN_VALUE is refused because Math.abs of it stays negative, which would break
        // the rule that the stored height is positive.
        if (h == 0 || h == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Wrong image height: " + h);
        }
        if (bpp != 1 && bpp != 4 && bpp != 8 && bpp != 16 && bpp != 24 && bpp != 32) {
            throw new IllegalArgumentException("Wrong bits per pixel: " + bpp);
        }
        if (image == null) {
            throw new IllegalArgumentException("Image not decoded");
        }

        this.image = image;
        this.width = w;
        // Example: h = -480 (top-down rows) is stored as 480. Only the size is kept, not the row
        // order.
        this.height = Math.abs(h);
        this.bitsPerPixel = bpp;
        // Example: 13 0B 00 00 gives 2835 pixels per meter, about 72 pixels per inch.
        this.xPixelsPerMeter = readInt(header, 38);
        this.yPixelsPerMeter = readInt(header, 42);
    }

    /**
     * 4 bytes little-endian from offset: 0x80 0x02 0x00 0x00 gives 640.
     */
    private static int readInt(byte[] b, int offset)
    {
        // Each byte is masked to 0..255 before shifting, so sign extension cannot spill ones into
        // the higher bytes. If the last byte is 0x80 or more, the result is negative.
        return (b[offset] & 0xFF)
                | ((b[offset + 1] & 0xFF) << 8)
                | ((b[offset + 2] & 0xFF) << 16)
                | ((b[offset + 3] & 0xFF) << 24);
    }
}
