package printer.image;

/**
* Class representing a black and white image with 1 bit per pixel
 * In particular, pixels are stored as byte like:
 * 1 means black pixel
 * 0 means white pixel
 * Being the image black and white each pixel needs just one bit,
 * therefore a byte may represent 8 adjacent pixels
* */
public class MonoImage {
    /**
     * Width of the image
     * */
    public int width;

    /**
     * Height of the image
     * */
    public int height;

    /**
     * Rows of the image
     * */
    public ImageRow[] rows = null;

    /**
     * Initialize the object according to specified width and height
     *
     * @param width  The image width
     * @param height The image height
     * @throws OutOfMemoryError
     */
    public MonoImage(int width, int height) {
        // width and height must be set before allocateRows, which reads both to size each row.
        this.width = width;
        this.height = height;
        rows = new ImageRow[height];
        allocateRows();
    }

    /**
     * Allocate memory to store the image data
     *
     */
    public void allocateRows() {
        // Bytes per row are rounded up so a partial last byte still has room: a width of 20 needs
        // 3 bytes, the last holding 4 pixels.
        int bytesPerRow = width / 8;
        if ((width % 8) != 0) {
            bytesPerRow++;
        }

        // Allocate the memory
        for (int r = 0; r < height; r++) {
            rows[r] = new ImageRow(bytesPerRow);
        }
    }

    /**
     * Gets pixel row data
     *
     * @param row Row number
     * @return Pixel row color data as an array
     */
    public int[] getRowData(int row) {
        // Returns the row's own array, so writes through it change the image but do not update
        // lastIndex.
        return (rows[row].data);
    }

    /**
     * Change a byte in the internal buffer
     *
     * @param p    Position in the buffer
     * @param r    Row number
     * @param data The new byte data
     */
    public void setByte(int p, int r, int data) {
        // 1 bit = 1 pixel
        ImageRow row = rows[r];
        row.data[p] = data;
        // lastIndex marks the last non-zero byte only when bytes are written left to right;
        // writing zero never lowers it.
        if (data != 0) row.lastIndex = p;
    }

    /**
     * Shift to the right the image
     * @param pixels Number of bits to shift
     * */
    public void shiftRows(int pixels) {
        // Zero or negative shifts leave the image unchanged.
        if (pixels <= 0) {
            return;
        }

        // shift right
        for (int r = 0; r < height; r++) {
            rows[r].shiftRight(pixels);
        }
    }
}
