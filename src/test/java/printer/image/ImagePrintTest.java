package printer.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.UsbStandIn;

public class ImagePrintTest extends UsbStandIn {

    /** A w x h picture of one color, its left half black when halfBlack. */
    static Bitmap picture(int w, int h, int color, boolean halfBlack) {
        // An ARGB_8888 picture filled with one color; when halfBlack is set, columns 0 to w/2 - 1
        // are painted black.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        for (int y = 0; halfBlack && y < h; y++)
            for (int x = 0; x < w / 2; x++) b.setPixel(x, y, Color.BLACK);
        return b;
    }

    @Test
    public void printImageAlignsAndScales() throws Exception {
        open(0x5f); // 608 dots
        Bitmap b = picture(40, 20, Color.WHITE, true);
        driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, new int[]{128});
        // Aligned right, the 40-dot picture spans columns 568 to 607, so its black left half
        // covers 568 to 587, in rows 16 to 35.
        assertTrue(driver.printImage(b, CustomPrinter.IMAGE_ALIGN_TO_RIGHT, CustomPrinter.IMAGE_SCALE_NONE, 0));
        // pages start with a 16-dot top margin
        assertArrayEquals(new int[]{568, 16, 587, 35}, blackBox(pages(608).get(0)));

        assertTrue(driver.printImage(b, CustomPrinter.IMAGE_ALIGN_TO_CENTER, CustomPrinter.IMAGE_SCALE_TO_WIDTH, 100));
        // Scaled to 100 dots wide, the picture grows 2.5 times to 100 by 50. Centered, it starts
        // at (608 - 100) / 2 = 254, so the black half covers columns 254 to 303 and rows 16 to 65.
        assertArrayEquals(new int[]{254, 16, 303, 65}, blackBox(pages(608).get(0)));

        assertTrue(driver.printImage(b));
        // With no further arguments the picture is scaled to the full 608 dots and placed at the
        // left. That is 15.2 times, so the black half covers columns 0 to 303, and the 20 rows
        // become 304, from row 16 to row 319.
        assertArrayEquals(new int[]{0, 16, 303, 319}, blackBox(pages(608).get(0)));
    }

    @Test
    public void thresholdSplitsByGrayLevelAndDitheringMixes() throws Exception {
        // red weighs 0.3, green 0.59, blue 0.11: orange is 76.5 + 75.52 = 152
        assertEquals(152, ImagePrinter.toGray((byte) 255, (byte) 128, (byte) 0));
        open(0x5f);
        // a gray picture: the host's pixel byte order (BGRA here, RGBA on a device) does not matter
        Bitmap gray = picture(16, 8, Color.rgb(100, 100, 100), false);
        driver.ignoreWhiteImages(true);
        driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, new int[]{100});
        // With ignoreWhiteImages on, printImage reports whether anything black is left. At
        // threshold 100 the gray-100 picture prints all black, 16 by 8 dots from row 16.
        assertTrue(driver.printImage(gray, 0, 0, 0));
        assertArrayEquals(new int[]{0, 16, 15, 23}, blackBox(pages(608).get(0)));

        driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, new int[]{99});
        // At 99 every dot comes out white, so the image is skipped: printImage returns false and
        // no page is sent.
        assertFalse(driver.printImage(gray, 0, 0, 0));
        assertEquals(0, pages(608).size());

        driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_DITHERING, null);
        assertTrue(driver.printImage(gray, 0, 0, 0));
        boolean[][] page = pages(608).get(0);
        int black = 0;
        for (int y = 16; y < 24; y++) for (int x = 0; x < 16; x++) black += page[y][x] ? 1 : 0;
        // Dithering of gray 100 must give a mix: more than 16 and fewer than 112 of the 128 dots
        // are black.
        assertTrue("black dots: " + black, black > 16 && black < 112);
    }

    @Test
    public void imagesOutsideThePageOrWithWrongSettingsAreRefused() throws Exception {
        open(0x5f);
        Bitmap wide = picture(700, 4, Color.BLACK, false);
        // A null image gives code 1, every other bad argument gives code 2, and no page is
        // printed.
        assertCode(1, () -> driver.printImage(null));
        // 700 dots do not fit the 608-dot page without scaling; scaling to width 0 and scale mode
        // 3 are refused as well.
        assertCode(2, () -> driver.printImage(wide, CustomPrinter.IMAGE_ALIGN_TO_RIGHT, CustomPrinter.IMAGE_SCALE_NONE, 0));
        assertCode(2, () -> driver.printImage(wide, 0, CustomPrinter.IMAGE_SCALE_TO_WIDTH, 0));
        assertCode(2, () -> driver.printImage(wide, 0, 3, 0));
        assertEquals(0, pages(608).size());
        // Threshold mode needs exactly one value, below 256, and mode 1 is refused.
        assertCode(2, () -> driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, null));
        assertCode(2, () -> driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, new int[]{1, 2}));
        assertCode(2, () -> driver.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, new int[]{256}));
        assertCode(2, () -> driver.setGrModeToBlackWhite(1, new int[]{128}));
        // a refused mode leaves the one set before
        assertTrue(driver.printImage(picture(8, 4, Color.BLACK, false), 0, 0, 0));
    }

    @Test
    public void aRowShiftedRightIsWhiteWhereItMovedFromAndEndsInsideItself() {
        // A width of 32 dots makes 4 bytes per row; bytes 0 and 2 are set.
        MonoImage image = new MonoImage(32, 1);
        image.setByte(0, 0, 0xff);
        image.setByte(2, 0, 0x0f);
        // Shifting by 8 dots moves each byte one place right and leaves byte 0 white; lastIndex
        // stays at the last byte, 3.
        image.shiftRows(8);
        assertArrayEquals(new int[]{0, 0xff, 0, 0x0f}, image.getRowData(0));
        assertEquals(3, image.rows[0].lastIndex);
        // Shifting by 16 more dots moves 0xff from byte 1 to byte 3 and pushes 0x0f past the end,
        // where it is dropped.
        image.shiftRows(16);
        assertArrayEquals(new int[]{0, 0, 0, 0xff}, image.getRowData(0));
        assertEquals(3, image.rows[0].lastIndex);
    }
}
