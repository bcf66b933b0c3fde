package printer.image;

import java.util.Arrays;

/**
 * Class representing a row of a MonoImage image.
 * 1 bit of the row corresponds to 1 pixel of the image,
 * being the image black and white each pixel needs just one bit,
 * therefore a value of 1 means a black pixel, a value of 0 means a white pixel.
 * The data are organized in a array and 8 bits are packed into one entry
 * */
public class ImageRow {

    /**
     * Raw row data
     * */
    public int[] data = null;

    /**
     * Last non-zero byte used in data
     * */
    public int lastIndex = -1;

    /**
     * The argument is a count of packed bytes, not pixels; every entry starts at 0, so a new row
     * is all white and lastIndex stays -1.
     */
    public ImageRow(int byteCount) {
        // Allocate the memory
        data = new int[byteCount];
        // Initialize row data
        Arrays.fill(data, 0);
    }

    /**
     * Shift the row to the right.
     * Only whole bytes are shifted: in case that a number of bits
     * not multiple of 8 is selected, the remaining bits are ignored.
     *
     * @param pixels The number of pixels to shift the image
     */
    public void shiftRight(int pixels) {
        // Only bytes moves data and both branches do the same, so 20 pixels moves the row by 2
        // bytes and drops 4 bits.
        int bytes = pixels / 8;
        int shift = pixels % 8;
        if (shift == 0) {
            // Copies from the end backwards so each source byte is read before it is overwritten.
            for (int b = 0; b < data.length - bytes; b++) {
                data[data.length - 1 - b] = data[data.length - 1 - b - bytes];
            }
            // The bytes the row moved away from are white.
            Arrays.fill(data, 0, Math.min(bytes, data.length), 0);
            // update last index
            if (lastIndex != -1) {
                // An all-white row keeps -1 so the encoders still skip it. Bytes shifted past the
                // end are gone, so the index stops at the last byte.
                lastIndex = Math.min(lastIndex + bytes, data.length - 1);
            }
        } else {
            for (int b = 0; b < data.length - bytes; b++) {
                data[data.length - 1 - b] = data[data.length - 1 - b - bytes]; // bit remainder is not applied
            }
            Arrays.fill(data, 0, Math.min(bytes, data.length), 0);
            // update last index
            if (lastIndex != -1) {
                lastIndex = Math.min(lastIndex + bytes, data.length - 1);
            }
        }
    }
}
