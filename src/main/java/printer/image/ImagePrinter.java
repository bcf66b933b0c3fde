package printer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import logging.Logger;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;

/**
 * Class providing methods to print image data to printer
 * */
public class ImagePrinter {

    /**
     * Used as the top margin when a negative one is passed, and added to the page width sent with
     * the GAM block command.
     */
    public static final int DEFAULT_MARGIN = 16;

    public static final int ZERO_MARGIN = 0;

    /**
     * Flush threshold for queued command bytes (204800); it is checked after a row is appended, so
     * one chunk can exceed it by up to one row.
     */
    public static final int MAX_BUFFER_SIZE = 200 * 1024;

    // ------ Constant for general use ------

    // 18h	CMD_CANCEL_LINE
    public static final int CMD_CANCEL_LINE[] = {24};

    // Set motion units
    public static final int CMD_MOTION_UNITS[] = {29, 80, 0, 0};

    // ------ Constant for GAM bitmap print ------

    // Bitmap setup                                                   [requires mode value]
    public static final int CMD_BITMAP_SETUP[] = {0x1b, 0x2a, 0x74};

    // Select character variant
    public static final int CMD_SELECT_CHARSET[] = {0x52};

    // ----- GAM Page size commands ------

    // Set GAM raster page dimensions + Open [requires height value]
    public static final int CMD_GAM_PAGE_OPEN[] = {0x1b, 0x26, 0x6c};

    // Align page to left
    public static final int CMD_PAGE_ALIGN_LEFT[] = {0x50};

    // Align page
    public static final int CMD_PAGE_ALIGN_ALT[] = {0x52};

    // GAM Block Open + Block Value (Page width) [requires width]
    public static final int CMD_GAM_BLOCK_OPEN[] = {0x1b, 0x26, 0x6c};

    // GAM Block End
    public static final int CMD_PAGE_END_BLOCK[] = {0x54};

    // End Page
    public static final int CMD_GAM_END[] = {0x1b, 0x2a, 0x62, 0x30, 0x4d};

    // Alternate End Page
    public static final int CMD_GAM_END_ALT[] = {0x1b, 0x2a, 0x62, 0x32, 0x4d};

    // Start Page [requires position vertical]
    public static final int CMD_GAM_START_PAGE[] = {0x1b, 0x2a, 0x70};

    // Alternate Start Page [requires position vertical]
    public static final int CMD_GAM_START_ALT[] = {0x1b, 0x2a, 0x70};

    // Send Page X command (Line space)
    public static final int CMD_SEND_PAGE_X[] = {0x58};

    // Send Page Y command (Line space)
    public static final int CMD_SEND_PAGE_Y[] = {0x59};

    // Data Raster Line command                                                        [requires raster length (word)]
    public static final int CMD_RASTER_HEADER[] = {0x1b, 0x2a, 0x62};

    // 57h Raw Line command
    public static final int CMD_RASTER_END[] = {0x57};

    // Blank Line
    public static final int CMD_BLANK_ROW[] = {0x1b, 0x2a, 0x62, 0x31, 0x57, 0x00};

    // 42h Data (paired with 72h)
    public static final int CMD_DATA_FINISH [] = {0x1b, 0x2a, 0x72, 0x42};

    // ------ ANK bitmap print ------

    // 41h Feed lines [requires number of lines (word)]
    public static final int CMD_FEED_LINES[] = {0x1b, 0x41};

    // Single line raster header [requires data length (byte)]
    public static final int CMD_SINGLE_LINE_HEADER[] = {0x1d, 0x57};

    /**
     * Selects the sender: NONE uses sendUncompressed, FE_RLE uses sendSkipBlankRows and
     * SINGLE_LINE uses sendSingleLine; any other value sends no image data.
     */
    public enum PrintCompression {
        NONE,
        FE_RLE,
        SINGLE_LINE
    }

    /**
     * Prints one packed row repeated on imageHeight rows, 8 pixels per byte; leftMargin takes
     * pixels or the codes 0 (left), -1 (center), -2 (right), resolved against imgWidth.
     */
    public static void print(PrinterConnection conn, PrintCompression compression, CommandBuilder bwPackBuilder,
                             int mode, int imageHeight, int leftMargin, int imgWidth, boolean gamPageWidth, int topMargin, boolean altAlign, Boolean resetMotion) throws CustomException {

        if (bwPackBuilder == null) {
            throw new CustomException(CustomException.ERR_DATABARCODE, "Data Null");
        }

        if (leftMargin == CustomPrinter.IMAGE_ALIGN_TO_LEFT) {
            leftMargin = 0;
            Logger.log("leftMargin = IMAGE_ALIGN_TO_LEFT. Forced to Left Margin: " + leftMargin);
        } else if (leftMargin == CustomPrinter.IMAGE_ALIGN_TO_CENTER) {
            // Example: imgWidth 384 and 20 packed bytes (160 pixels) give (384 - 160) / 2 = 112;
            // right alignment below gives 224.
            leftMargin = (imgWidth - bwPackBuilder.size()*8) / 2;
            Logger.log("leftMargin = IMAGE_ALIGN_TO_CENTER. Forced to Left Margin: " + leftMargin);
        } else if (leftMargin == CustomPrinter.IMAGE_ALIGN_TO_RIGHT) {
            leftMargin = imgWidth - bwPackBuilder.size()*8;
            Logger.log("leftMargin = IMAGE_ALIGN_TO_RIGHT. Forced to Left Margin: " + leftMargin);
        }
        // leftMargin must be in range [0, printWidth]

        if (leftMargin < 0 || leftMargin > (imgWidth - 1)) {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }

        int newWidth = bwPackBuilder.size()*8 + leftMargin;
        int newHeight = imageHeight;

        Logger.log("New Output Image : " + newWidth + " x " + newHeight);
        Logger.log("Left Margin: " + leftMargin);

        // toMonoImage shifts by whole bytes only, so a margin of 20 moves the row by 16 pixels.
        MonoImage image = toMonoImage(bwPackBuilder, imageHeight, leftMargin);
        Logger.log("Converted to BW");

        // The bitmap is never drawn on; the senders read only its width and height to size the
        // page and count rows.
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        Logger.log("Start send data to printer");

        if (compression == PrintCompression.NONE) {
            Logger.log("Compression : NONE");
            sendUncompressed(conn, bitmap, image, mode, gamPageWidth, topMargin, altAlign);
        } else if (compression == PrintCompression.FE_RLE) {
            Logger.log("Compression : FE-RLE");
            sendSkipBlankRows(conn, bitmap, image, mode, gamPageWidth, topMargin, altAlign);
        } else if (compression == PrintCompression.SINGLE_LINE) {
            Logger.log("Compression : NONE (SINGLE LINE)");
            sendSingleLine(conn, bitmap, image, mode, gamPageWidth, topMargin);
        }

        // Sent after the image data, so it follows the page end commands.
        if (resetMotion) {
            conn.write(ByteUtils.toBytes(CMD_MOTION_UNITS));
        }

        Logger.log("End send data to printer");
    }

    /**
     * Sends image data to printer (uncompressed)
     * @param conn       Printer connection
     * @param image      Bitmap defining the page size
     * @param monoImage  Black and white image data
     * @param mode       Printing mode
     * @param gamPageWidth  whether page width option must be use
     * @param topMargin  No. of pixels for top margin
     * @param altAlign   Whether to use the alternative alignment option
     */
    public static void sendUncompressed(PrinterConnection conn, Bitmap image, MonoImage monoImage, int mode,
                                        boolean gamPageWidth, int topMargin, boolean altAlign) throws CustomException {

        // Builds the page header, then one command per row, then the end commands; rows are
        // flushed in chunks but the header always goes first in the stream.
        int height, width, pageHeight;

        height = image.getHeight();
        width = image.getWidth();

        CommandBuilder data = new CommandBuilder();
        if (topMargin < 0) {
            topMargin = DEFAULT_MARGIN;
        }

        // The page includes the top margin: a 100-row bitmap with topMargin -1 becomes 100 + 16 =
        // 116.
        pageHeight = height + topMargin;

        // Initialize EPOS PAGE
        data.append(PrinterCommands.EPOS_ENTER);

        // setup bitmap (mode dependent)
        data.append(CMD_BITMAP_SETUP);
        data.appendWord(mode);
        data.append(CMD_SELECT_CHARSET);

        // Set size and alignment
        // header
        data.append(CMD_GAM_PAGE_OPEN);
        data.appendWord(pageHeight);
        // align
        data.append(altAlign ? CMD_PAGE_ALIGN_ALT : CMD_PAGE_ALIGN_LEFT);
        // set width command
        if (gamPageWidth) {
            data.append(CMD_GAM_BLOCK_OPEN);
            // The page width gets DEFAULT_MARGIN added, e.g. a 384-pixel bitmap sends 400.
            data.appendWord(width + DEFAULT_MARGIN);
            data.append(CMD_PAGE_END_BLOCK);
        }

        // close command
        data.append(CMD_GAM_END);
        data.append(CMD_GAM_START_ALT);
        // The top margin is the starting Y position; X starts at 0 because the left margin is
        // already inside the image data.
        data.appendWord(topMargin);
        data.append(CMD_SEND_PAGE_Y);
        data.append(CMD_GAM_START_PAGE);
        data.appendWord(0);
        data.append(CMD_SEND_PAGE_X);

        //Print data
        Logger.log("Send GAM Page");
        // send print image data
        for (int r = 0; r < image.getHeight(); r++) {
            //Print row
            CommandBuilder rowData = encodeRow(monoImage, r);
            // Blank rows still emit a fixed blank command, so every bitmap row advances the page
            // by one line.
            if (rowData == null) {
                // Blank row
                data.append(CMD_BLANK_ROW);
            } else {
                // Add row data
                data.append(rowData);

                // Flushes only after a data row; the rest plus the end commands goes out in the
                // final write.
                if (data.size() >= MAX_BUFFER_SIZE) {
                    conn.write(data.toByteArray());
                    data.reset();
                }
            }
        }

        Logger.log("Send GAM Page End");

        data.append(CMD_GAM_END);
        data.append(CMD_DATA_FINISH);
        conn.write(data.toByteArray());
    }

    /**
     * Convert a pixel to its gray level
     * @param rByte first color byte of the pixel
     * @param gByte second color byte of the pixel
     * @param bByte third color byte of the pixel
     * @return gray level from 0 to 255
     */
    public static int toGray(byte rByte, byte gByte, byte bByte) {

        // Each channel byte is read as 0..255 before mixing.
        int b = ByteUtils.toUnsigned(bByte);
        int g = ByteUtils.toUnsigned(gByte);
        int r = ByteUtils.toUnsigned(rByte);

        int grayLevel;
        // Equal channels are returned as they are, keeping exact 0 and 255; the weights add up to
        // 1.0, so the mixed result also stays within 0..255.
        if (b == g && g == r) {
            // gray image
            grayLevel = r;
        } else {
            // convert color image with weighted sum of the levels
            grayLevel = (int) ((0.3 * r) + (0.59 * g) + (0.11 * b));
        }
        return grayLevel;
    }

    /**
     * Encode one row of an image into printer's
     * binary code, without RLE compression
     *
     * @param image The image to encode
     * @param row The row of the image to encode
     * @return A command object with the set the commands and data to
     * send to the printer, null if the row is blank
     */
    public static CommandBuilder encodeRow(MonoImage image, int row) {
        CommandBuilder data = new CommandBuilder();
        CommandBuilder rowData = new CommandBuilder();

        // lastIndex is -1 only when no non-zero byte was written to the row.
        int lastIndex = image.rows[row].lastIndex;

        // Row with all zeros data
        if (lastIndex == -1) {
            return null;
        }

        // Trailing zero bytes are not sent: a row with lastIndex 4 sends 5 bytes even if it holds
        // 48.
        int length = lastIndex + 1;

        for (int p = 0; p < length; p++) {
            rowData.appendByte(image.rows[row].data[p]);
        }

        data.append(CMD_RASTER_HEADER);
        // The word after the header is the count of data bytes that follow.
        data.appendWord(rowData.size());
        data.append(CMD_RASTER_END);
        data.append(rowData);

        return data;
    }

    /**
     * Compress a bitmap with the given format and decode it again
     *
     * @param bitmap  The bitmap to compress
     * @param format  The compression format
     * @param quality The compression quality
     * @return The decoded bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // Round trip through an encoded image; lossy formats change pixels, and decodeByteArray
        // returns null when the bytes cannot be decoded.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        byte[] bytes = stream.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Convert packed row data to a MonoImage image (so, black and white)
     * by repeating it on every row, shifted to the right.
     *
     * @param packedRow packed pixel data of a single row
     * @param height The number of rows of the image
     * @param deltaX Shift the image along the x axis
     * @return The converted image
     * @throws OutOfMemoryError insufficient memory to convert the image
     * */
    public static MonoImage toMonoImage(CommandBuilder packedRow, int height, int deltaX) {
        // Row bytes are rounded up from this width, so there are at least packedRow.size() + deltaX / 8
        // entries: 20 bytes with deltaX 20 give 180 pixels, 23 bytes, highest written index 21.
        int newWidth = packedRow.size() * 8 + deltaX;

        // Create costumed image
        Logger.log("Create imageOutColors");
        MonoImage monoImage = new MonoImage(newWidth, height);
        Logger.log("Create imageOutColors End");

        Logger.log("Start Dithering Barcode");

        // Margin in whole bytes; the remaining deltaX % 8 bits are dropped.
        int marginBytes = deltaX / 8;

        for (int x = 0; x < packedRow.size(); x++) {
            // The value is a packed byte of 8 pixels, stored unchanged on every row; zero bytes
            // leave lastIndex alone.
            int grayLevel = ByteUtils.toUnsigned(packedRow.byteAt(x));

            for (int y = 0; y < height; y++) {
                monoImage.setByte(x + marginBytes, y, grayLevel);
            }
        }

        Logger.log("End Dithering Barcode");

        return monoImage;
    }

    /**
     * Process up the Monochrome bitmap with error diffusion dithering method
     *
     * @param b         The bitmap to be converted
     * @param skipBlank Ignoring the blank image will return null when there's no
     *                  to print
     * @return An optimized version for the printer of the image
     * @throws OutOfMemoryError insufficient memory to dither the image
     */
    public static MonoImage ditherErrorDiffusion(Bitmap b, boolean skipBlank) {
        // Pixels at or below 128 become black, and each pixel's error spreads 7/16 right, 3/16
        // down-left, 5/16 down and 1/16 down-right. Pixels are read as 4 bytes each, so the bitmap
        // must be ARGB_8888, as printBitmap creates.
        int w = b.getWidth();
        int h = b.getHeight();
        Logger.log("Create imageOutColors");
        MonoImage monoImage = new MonoImage(w, h);
        Logger.log("Create imageOutColors End");

        Logger.log("Create dErr");
        // dErr[x][0] holds error for the current row and dErr[x][1] for the next; they are rotated
        // at the start of each row.
        int[][] dErr = new int[w][2];

        for (int x = 0; x < w; x++) {
            dErr[x][0] = 0;
            dErr[x][1] = 0;
        }
        Logger.log("Create dErr End");

        final int threshold = 128;
        Logger.log("Threshold: " + threshold);

        int mcByte = 0;
        int wbByte = 0;

        // Rows may be padded, so offsets use getRowBytes instead of w * 4; the buffer holds all
        // rows exactly.
        ByteBuffer buffer = ByteBuffer.allocate(b.getRowBytes() * h);
        b.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();

        Logger.log("Start Dithering");

        boolean isImageBlack = false;

        for (int y = 0; y < h; y++) {
            int bx = b.getRowBytes() * y;

            for (int j = 0; j < w; j++) {
                dErr[j][0] = dErr[j][1];
                dErr[j][1] = 0;
            }
            mcByte = 0;
            wbByte = 0;
            int wbMask = 0x80;

            for (int x = 0; x < w; x++) {
                int pos = bx + (x * 4);
                // The fourth byte of each pixel is not read.
                int lum = toGray(data[pos], data[pos + 1], data[pos + 2]);

                // Pure black and pure white pixels take no diffused error, so solid areas stay
                // solid.
                if ((lum != 0) && (lum != 255)) {
                    lum = lum + dErr[x][0];
                }

                // A black pixel leaves lum as its error; a white one leaves lum - 255, e.g. 200
                // gives -55.
                if (lum <= threshold) {
                    mcByte |= wbMask;
                    isImageBlack = true;
                } else {
                    lum = lum - 255;
                }

                // Bits fill from 0x80 down, so the leftmost pixel is the highest bit. All-zero
                // bytes are not stored but wbByte still advances, keeping later bytes at their
                // right index.
                wbMask >>= 1;
                if (wbMask == 0) {
                    if (mcByte != 0) {
                        monoImage.setByte(wbByte++, y, mcByte);
                    } else {
                        wbByte++;
                    }
                    mcByte = 0;
                    wbMask = 0x80;
                }

                // spread the error to the neighbour pixels
                if (x < (w - 1)) {
                    // >> 4 divides by 16 rounding toward negative infinity: an error of -55 gives
                    // (-385) >> 4 = -25 for the right neighbour.
                    dErr[x + 1][0] = dErr[x + 1][0] + ((lum * 7) >> 4);
                }

                // Spreads to the next row are skipped on the last row, which has no next row.
                if ((x > 0) && (y < (h - 1))) {
                    dErr[x - 1][1] = dErr[x - 1][1] + ((lum * 3) >> 4);
                }

                if (y < (h - 1)) {
                    dErr[x][1] = dErr[x][1] + ((lum * 5) >> 4);
                }

                if ((x < (w - 1)) && (y < (h - 1))) {
                    dErr[x + 1][1] = dErr[x + 1][1] + (lum >> 4);
                }

            }
            // Stores a partial last byte whose unused low bits stay 0 (white): with w 20 the third
            // byte holds 4 pixels in its upper half. When w is a multiple of 8, mcByte is already
            // 0 here.
            if (mcByte != 0) {
                monoImage.setByte(wbByte++, y, mcByte);
            } else {
                wbByte++;
            }
        }

        Logger.log("End Dithering");

        System.gc();

        // isImageBlack is set by any black pixel; with skipBlank an all-white result returns null
        // instead of an image.
        if (skipBlank) {
            if (!isImageBlack) {
                return null;
            }
        }

        return monoImage;

    }

    /**
     * Dither by using a threshold: every pixel whose gray level is not
     * above the threshold becomes black
     *
     * @param b         The bitmap to be converted
     * @param skipBlank Ignoring the blank image will return null when there's no
     *                  to print
     * @param threshold The threshold which separates the colors
     * @return An optimized version for the printer of the image
     * @throws OutOfMemoryError insufficient memory to dither the image
     */
    public static MonoImage ditherThreshold(Bitmap b, boolean skipBlank, final int threshold) {
        int w = b.getWidth();
        int h = b.getHeight();
        Logger.log("Create imageOutColors");
        MonoImage monoImage = new MonoImage(w, h);
        Logger.log("Create imageOutColors End");

        Logger.log("Threshold: " + threshold);

        int mcByte = 0;
        int wbByte = 0;

        boolean isImageBlack = false;

        ByteBuffer buffer = ByteBuffer.allocate(b.getRowBytes() * h);
        b.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();

        Logger.log("Start Dithering Threshold");

        // Same packing as ditherErrorDiffusion with no error spreading.
        for (int y = 0; y < h; y++) {
            int bx = b.getRowBytes() * y;

            mcByte = 0;
            wbByte = 0;
            int wbMask = 0x80;

            for (int x = 0; x < w; x++) {
                int pos = bx + (x * 4);
                int gray = toGray(data[pos], data[pos + 1], data[pos + 2]);

                // Gray levels are 0..255, so a threshold of 255 or more turns every pixel black
                // and a negative one leaves all white.
                if (gray <= threshold) {
                    mcByte |= wbMask;
                    isImageBlack = true;
                }

                wbMask >>= 1;
                if (wbMask == 0) {
                    if (mcByte != 0) {
                        monoImage.setByte(wbByte++, y, mcByte);
                    } else {
                        wbByte++;
                    }
                    mcByte = 0;
                    wbMask = 0x80;
                }
            }
            if (mcByte != 0) {
                monoImage.setByte(wbByte++, y, mcByte);
            } else {
                wbByte++;
            }
        }

        Logger.log("End Dithering Threshold");

        System.gc();

        if (skipBlank) {
            if (!isImageBlack) {
                return null;
            }
        }

        return monoImage;

    }

    // PRINT COMPRESSION

    /**
     * Encode one row of an image into printer's
     * binary code, with RLE compression
     *
     * @param image The image to encode
     * @param row The row of the image to encode
     * @return A command object with the set the commands and data to
     * send to the printer, null if the row is blank
     */
    public static CommandBuilder encodeRleRow(MonoImage image, int row) {
        // A byte seen once is sent once; a run of n >= 2 is sent as byte, byte, n. Example: 00 00
        // 00 FF encodes as 00 00 03 FF, rleLen 4.
        CommandBuilder data = new CommandBuilder();
        CommandBuilder rledata = new CommandBuilder();

        int lastIndex = image.rows[row].lastIndex;

        // Row with all zeros data
        if (lastIndex == -1) {
            return null;
        }

        int rleLen = 0;
        // prev -1 marks no pending byte; entries written by this class are 0..255, so it never
        // matches a real byte.
        int num = 1;
        int prev = -1;

        int length = lastIndex + 1;

        for (int p = 0; p < length; p++) {
            int buf = image.rows[row].data[p];

            if (prev == -1) {
                prev = buf;
            } else {
                // Runs are capped at 0xfa (250); a longer run is split, e.g. 300 equal bytes
                // become a run of 250 and one of 50.
                if ((prev == buf) && (num < 0xfa)) {
                    num++;
                } else {
                    rledata.appendByte(prev);
                    if (num == 1) {
                        rleLen++;
                    } else {
                        rledata.appendByte(prev);
                        rledata.appendByte(num);
                        rleLen = rleLen + 3;
                    }
                    prev = buf;
                    num = 1;
                }
            }
        }

        // Flushes the pending run; lastIndex >= 0 means at least one byte was read, so prev is
        // set.
        rledata.appendByte(prev);
        if (num == 1) {
            rleLen++;
        } else {
            rledata.appendByte(prev);
            rledata.appendByte(num);
            rleLen = rleLen + 3;
        }

        // Row header with encoded length
        data.append(CMD_RASTER_HEADER);
        // rleLen counts the encoded bytes and equals rledata.size().
        data.appendWord(rleLen);
        data.append(CMD_RASTER_END);
        data.append(rledata);

        return data;
    }

    /**
     * Print bitmap image with specified options to device
     *
     * @param conn            The printer communication interface
     * @param compression     The compression used to send the rows
     * @param image           The bitmap to print
     * @param mode            The printer operating mode for the image.
     * @param leftMargin      set print horizontal align mode: fixed left margin (>0) or
     *                        0 (align to left), -1 (align to center), -2 (align to right)
     * @param scaleMode       set printer horizontal paper width:
     *                        0    Keep the bitmap width
     *                        1    Scale to the paper width right of the left margin
     *                        2    Use imgWidth param instead of bitmap width
     * @param imgWidth        set printable image width (for multicolumn label printing).
     *                        Must be used with scale mode 2.
     *                        Ignored in other paper modes. Printable range [0, printWidth]
     * @param printWidth      printer paper pixel width
     * @param gamPageWidth    whether gam grid page width is to be sent (GAM ONLY).
     * @param topMargin       Blank lines skipped before printing data (GAM ONLY)
     * @param skipIfBlank     Does not print the picture if it is totally white
     * @param dither          0 for error diffusion dithering, -1 for threshold dithering
     * @param thresholdValues parameters for the dither functions (first value is the threshold)
     * @param altAlign        alternative alignment page bitmap instruction
     * @param resetMotion     whether motion units are reset after printing
     * @return height in dots of the printed image, -1 if the image was totally white and skipped
     * @throws CustomException generic exceptions class for parameters and processing functions
     */
    public static int printBitmap(PrinterConnection conn, PrintCompression compression, Bitmap image, int mode, int leftMargin, int scaleMode,
                                  int imgWidth, int printWidth, boolean gamPageWidth, int topMargin, boolean skipIfBlank, int dither, int[] thresholdValues,
                                  boolean altAlign, boolean resetMotion) throws CustomException {

        if (image != null) {

            // check parameters coherency for pixel width
            if (scaleMode < CustomPrinter.IMAGE_SCALE_NONE || scaleMode > CustomPrinter.IMAGE_SCALE_TO_WIDTH) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }
            
            // In scale mode 2 a width of 0 or less means the full bitmap width, which must then
            // fit in [1, printWidth].
            if (scaleMode == CustomPrinter.IMAGE_SCALE_TO_WIDTH) {

                if (imgWidth <= 0) {
                    imgWidth = image.getWidth(); // use full image
                    Logger.log("imgWidth = 0. Forced to Image Width: " + imgWidth);
                }

                if (imgWidth < 1 || imgWidth > printWidth) {
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
                }
            }

            if (leftMargin == CustomPrinter.IMAGE_ALIGN_TO_LEFT) {
                leftMargin = 0;
                Logger.log("leftMargin = IMAGE_ALIGN_TO_LEFT. Forced to Left Margin: " + leftMargin);
            } else if (leftMargin == CustomPrinter.IMAGE_ALIGN_TO_CENTER) {
                // Centering uses the bitmap width in mode 0 and imgWidth in mode 2; mode 1 fills
                // the width, so it starts at 0. Example: printWidth 384 and a 200-pixel bitmap
                // give 92.
                if (scaleMode == CustomPrinter.IMAGE_SCALE_NONE) {
                    // align to center if paper printing width
                    leftMargin = (printWidth - image.getWidth()) / 2;
                } else if (scaleMode == CustomPrinter.IMAGE_SCALE_TO_FIT) {
                    //align to left
                    leftMargin = 0;
                } else if (scaleMode == CustomPrinter.IMAGE_SCALE_TO_WIDTH) {
                    // align as requested
                    leftMargin = (printWidth - imgWidth) / 2;
                }
                Logger.log("leftMargin = IMAGE_ALIGN_TO_CENTER. Forced to Left Margin: " + leftMargin);
            } else if (leftMargin == CustomPrinter.IMAGE_ALIGN_TO_RIGHT) {
                if (scaleMode == CustomPrinter.IMAGE_SCALE_NONE) {
                    // align to right if paper printing width
                    leftMargin = printWidth - image.getWidth();
                } else if (scaleMode == CustomPrinter.IMAGE_SCALE_TO_FIT) {
                    //align to left
                    leftMargin = 0;
                } else if (scaleMode == CustomPrinter.IMAGE_SCALE_TO_WIDTH) {
                    // align as requested
                    leftMargin = printWidth - imgWidth;
                }
                Logger.log("leftMargin = IMAGE_ALIGN_TO_RIGHT. Forced to Left Margin: " + leftMargin);
            }

            // leftMargin must be in range [0, printWidth]
            if (leftMargin < 0 || leftMargin > (printWidth - 1)) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }

            // leftMargin + imgWidth must be in range [0, printWidth] to fit image inside
            if (scaleMode == CustomPrinter.IMAGE_SCALE_TO_WIDTH && (leftMargin + imgWidth) > printWidth) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }

            int newWidth, newHeight;

            newWidth = image.getWidth();
            newHeight = image.getHeight();

            Bitmap newImage = null;

            // resize image
            switch (scaleMode) {
                // Height keeps the aspect ratio with integer truncation: a 192x100 bitmap scaled
                // to 384 becomes 384x200.
                case CustomPrinter.IMAGE_SCALE_TO_FIT:       // Scale to the paper width right of the left margin
                    // resize to fit all available space
                    newWidth = printWidth - leftMargin;
                    newHeight = (newWidth * image.getHeight()) / image.getWidth();
                    // Every case draws onto a printWidth-wide canvas filled white first; untouched
                    // pixels of a new ARGB_8888 bitmap are 0 and would read as black.
                    newImage = Bitmap.createBitmap(printWidth, newHeight, Bitmap.Config.ARGB_8888);
                    Canvas cFull = new Canvas(newImage);
                    cFull.drawARGB(255, 255, 255, 255);
                    // Scaling without filtering keeps hard edges; the scaled copy is recycled once
                    // drawn.
                    Bitmap iImg = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
                    // add printer border
                    cFull.drawBitmap(iImg, leftMargin, 0, null);
                    iImg.recycle();
                    break;
                case CustomPrinter.IMAGE_SCALE_NONE:        // Copy the bitmap without resize
                    newImage = Bitmap.createBitmap(printWidth, newHeight, Bitmap.Config.ARGB_8888);
                    Canvas cFree = new Canvas(newImage);
                    cFree.drawARGB(255, 255, 255, 255);
                    // Mode 0 draws at full size; anything past printWidth is cut off by the
                    // canvas.
                    cFree.drawBitmap(image, leftMargin, 0, null);
                    break;
                case CustomPrinter.IMAGE_SCALE_TO_WIDTH:       // Use imgWidth param instead of bitmap width
                    newWidth = imgWidth;
                    // Height follows imgWidth with the same aspect ratio rule as mode 1.
                    newHeight = (newWidth * image.getHeight()) / image.getWidth();
                    if (newWidth > printWidth) {
                        newWidth = printWidth;
                    }
                    newImage = Bitmap.createBitmap(printWidth, newHeight, Bitmap.Config.ARGB_8888);
                    Canvas cFixed = new Canvas(newImage);
                    cFixed.drawARGB(255, 255, 255, 255);
                    Bitmap fImg = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
                    // add printer border
                    cFixed.drawBitmap(fImg, leftMargin, 0, null);
                    fImg.recycle();
                    break;
                default:
                    newHeight = 0;
            }
            Logger.log("New Output Image : " + newImage.getWidth() + " x " + newImage.getHeight());
            Logger.log("Left Margin: " + leftMargin);

            MonoImage monoImage;
            // Apply dithering and transform to black and white
            if (dither == CustomPrinter.IMAGE_GRMODE_DITHERING) {
                // error-diffusion dither
                monoImage = ditherErrorDiffusion(newImage, skipIfBlank);
            } else if (dither == CustomPrinter.IMAGE_GRMODE_THRESHOLD) {
                // threshold dither
                monoImage = ditherThreshold(newImage, skipIfBlank, thresholdValues[0]);
            } else {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }
            Logger.log("Converted to BW");

            // If no data to print
            if (skipIfBlank && monoImage == null) {
                Logger.log("Image totally white");
                return -1;
            }

            Logger.log("Start send data to printer");

            if (compression == PrintCompression.NONE) {
                Logger.log("Compression : NONE");
                sendUncompressed(conn, newImage, monoImage, mode, gamPageWidth, topMargin, altAlign);
            } else if (compression == PrintCompression.FE_RLE) {
                Logger.log("Compression : FE-RLE");
                sendSkipBlankRows(conn, newImage, monoImage, mode, gamPageWidth, topMargin, altAlign);
            } else if (compression == PrintCompression.SINGLE_LINE) {
                Logger.log("Compression : NONE (SINGLE LINE)");
                sendSingleLine(conn, newImage, monoImage, mode, gamPageWidth, topMargin);
            }

            if (resetMotion) {
                conn.write(ByteUtils.toBytes(CMD_MOTION_UNITS));
            }

            // Recycled only after all sends, since the senders read its size.
            newImage.recycle();

            Logger.log("End send data to printer");

            // Returns the height after scaling, without topMargin.
            return newHeight;

        } else {
            throw new CustomException(CustomException.ERR_WRONGPICTURE, "image Null");
        }
    }

    /**
     * Sends image data to printer with RLE compressed rows.
     * The blank (with all 0) rows of the bitmap are not sent:
     * before the next printed row only the command setting
     * the vertical position is sent
     *
     * @param conn       Printer connection
     * @param image      Bitmap defining the page size
     * @param monoImage  Black and white image data
     * @param mode       Printing mode
     * @param gamPageWidth  whether page width option must be use
     * @param topMargin  No. of pixels for top margin
     * @param altAlign   Whether to use the alternative alignment option
     */
    public static void sendSkipBlankRows(PrinterConnection conn, Bitmap image, MonoImage monoImage, int mode,
                                         boolean gamPageWidth, int topMargin, boolean altAlign) throws CustomException {

        // Same header as sendUncompressed except CMD_GAM_END_ALT; rows are RLE encoded and blank
        // rows are left out.
        int height, pageHeight, width;

        height = image.getHeight();
        width = image.getWidth();

        CommandBuilder data = new CommandBuilder();
        if (topMargin < 0) {
            topMargin = DEFAULT_MARGIN;
        }

        pageHeight = height + topMargin;

        // Initialize EPOS PAGE
        data.append(PrinterCommands.EPOS_ENTER);

        // setup bitmap (mode dependent)
        data.append(CMD_BITMAP_SETUP);
        data.appendWord(mode);
        data.append(CMD_SELECT_CHARSET);

        // Set size and alignment
        // header
        data.append(CMD_GAM_PAGE_OPEN);
        data.appendWord(pageHeight);
        // align
        data.append(altAlign ? CMD_PAGE_ALIGN_ALT : CMD_PAGE_ALIGN_LEFT);
        // set width command
        if (gamPageWidth) {
            data.append(CMD_GAM_BLOCK_OPEN);
            data.appendWord(width + DEFAULT_MARGIN);
            data.append(CMD_PAGE_END_BLOCK);
        }

        // close command
        data.append(CMD_GAM_END_ALT);
        data.append(CMD_GAM_START_ALT);
        data.appendWord(topMargin);
        data.append(CMD_SEND_PAGE_Y);
        data.append(CMD_GAM_START_PAGE);
        data.appendWord(0);
        data.append(CMD_SEND_PAGE_X);

        //Print data
        Logger.log("Send GAM Page");

        // Only whether it is non-zero matters: a run of blank rows is replaced by one Y position
        // before the next printed row.
        int emptyRows = 0;

        for (int r = 0; r < image.getHeight(); r++) {

            //Print row
            CommandBuilder rowData = encodeRleRow(monoImage, r);
            if (rowData == null) {
                // Blank row
                emptyRows++;
            } else {
                // Send Y command if needed
                if (emptyRows != 0) {
                    data.append(CMD_GAM_START_ALT);
                    // The position is absolute and includes the top margin: with topMargin 16 and
                    // rows 3 to 9 blank, row 10 is placed at 26.
                    data.appendWord(r + topMargin);
                    data.append(CMD_SEND_PAGE_Y);
                    emptyRows = 0;
                }

                // Add row data
                data.append(rowData);

                if (data.size() >= MAX_BUFFER_SIZE) {
                    conn.write(data.toByteArray());
                    data.reset();
                }
            }
        }

        // Trailing blank rows send nothing; the page height in the header already covers them.
        Logger.log("Send GAM Page End");

        data.append(CMD_GAM_END);
        data.append(CMD_DATA_FINISH);
        conn.write(data.toByteArray());
    }

    /**
     * Sends image data to printer (uncompressed), one line at a time
     *
     * @param conn       Printer connection
     * @param image      Bitmap defining the page size
     * @param monoImage  Black and white image data
     * @param mode       Printing mode
     * @param gamPageWidth  Not used in this mode
     * @param topMargin  No. of pixels for top margin
     */
    public static void sendSingleLine(PrinterConnection conn, Bitmap image, MonoImage monoImage, int mode,
                                      boolean gamPageWidth, int topMargin) throws CustomException {

        // Uncompressed only

        CommandBuilder data = new CommandBuilder();

        // No page setup here: the top margin and blank runs become feed commands, and each row is
        // its own command.
        if (topMargin < 0) {
            topMargin = DEFAULT_MARGIN;
        }

        // Initialize print
        data.append(CMD_CANCEL_LINE);
        // setup bitmap (mode dependent)
        data.append(CMD_BITMAP_SETUP);
        data.appendWord(mode);
        data.append(CMD_SELECT_CHARSET);

        // Feed page
        data.append(CMD_FEED_LINES);
        // Feed counts go high byte first, so 300 is sent as 0x01, 0x2C; only the low 16 bits are
        // sent.
        data.appendByte((topMargin >> 8) & 0xFF);
        data.appendByte((topMargin) & 0xFF);

        int blankRows = 0;

        //Print data
        Logger.log("Send Data");

        // send print image data
        for (int r = 0; r < image.getHeight(); r++) {
            // Print row
            CommandBuilder rowData = encodeRowSingleLine(monoImage, r);
            if (rowData == null) {
                // Blank row
                blankRows++;
            } else {
                // Add feeding if needed
                if (blankRows != 0) {
                    // Accumulated blank rows become one feed before the next printed row; trailing
                    // blank rows are not fed.
                    data.append(CMD_FEED_LINES);
                    data.appendByte((blankRows >> 8) & 0xFF);
                    data.appendByte((blankRows) & 0xFF);

                    blankRows = 0;
                }
                // Add row data
                data.append(rowData);

                if (data.size() >= MAX_BUFFER_SIZE) {
                    conn.write(data.toByteArray());
                    data.reset();
                }
            }
        }

        Logger.log("Send Data End");

        // No end command follows; this write carries whatever is left.
        conn.write(data.toByteArray());
    }

    /**
     * Encode a row of a single line and store
     * it in a command object
     *
     * @param image The image object
     * @param row The row number to print
     * @return A command object with that row, null if the row is blank
     */
    public static CommandBuilder encodeRowSingleLine(MonoImage image, int row) {
        CommandBuilder data = new CommandBuilder();
        CommandBuilder rowData = new CommandBuilder();

        int lastIndex = image.rows[row].lastIndex;

        if (lastIndex == -1) {
            // Row with all zeros data
            return null;
        } else {
            for (int p = 0; p < lastIndex + 1; p++) {
                rowData.appendByte(image.rows[row].data[p]);
            }
            // header with data length
            data.append(CMD_SINGLE_LINE_HEADER);
            // The length goes out as a single byte, e.g. 48 for a 384-dot row whose last byte is
            // set.
            data.appendByte(rowData.size());
            data.append(rowData);
        }

        return data;
    }

}
