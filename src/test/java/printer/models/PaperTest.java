package printer.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.UsbStandIn;

public class PaperTest extends UsbStandIn {

    /** ESC ! 0, GS ! 0, ESC 3 64: sent before each paper move. */
    static final String RESETS = "1b2100" + "1d2100" + "1b3340";

    @Test
    public void paperMovesAndDrawerAsEachModelHasThem() throws Exception {
        open(0x58); // KPM216H: presenter and ejector
        driver.feed(2);
        driver.cut(CustomPrinter.CUT_TOTAL);
        driver.present(20);
        driver.eject(CustomPrinter.EJ_EJECT);
        driver.eject(CustomPrinter.EJ_RETRACT);
        driver.align(CustomPrinter.PALIGN_PRINT);
        driver.align(CustomPrinter.PALIGN_CUT);
        // feed(2) is two bare 0a with no reset before it. Cut, present and both ejects each follow
        // RESETS, and the two aligns add 1df6 and 1df8 with no reset.
        assertEquals("0a0a" + RESETS + "1b69" + RESETS + "1d650303" + RESETS + "1d6505" + RESETS + "1d6502"
                + "1df6" + "1df8", taken());
        open(583); // Flex-TT: the same two paper alignments
        driver.align(CustomPrinter.PALIGN_PRINT);
        driver.align(CustomPrinter.PALIGN_CUT);
        assertEquals("1df6" + "1df8", taken());

        open(0x5f); // KUBE: partial cut and drawers
        driver.cut(CustomPrinter.CUT_PARTIAL);
        driver.openCashDrawer(CustomPrinter.CASH_DRAWER_2, 200, 101);
        // Drawer times are halved and rounded down: 200 and 101 give 0x64 (100) and 0x32 (50)
        // after ESC p 1. The partial cut follows four 0a.
        assertEquals(RESETS + "0a0a0a0a1cc0321cc030" + "1b70016432", taken());
    }

    @Test
    public void pageWidthAndRollModeShapeTheNextImage() throws Exception {
        open(0x5f);
        driver.setPageWidth(384);
        driver.setPageModeToRoll(true);
        Bitmap black = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        assertTrue(driver.printImage(black));
        // the page opens with ESC & l 400 R: 384 rows and the top margin, roll alignment
        assertTrue(hex(printer.printed()).contains("1b266c" + "343030" + "52"));
        // The 8 x 8 square spans 0 to 383 across and 16 to 399 down. It is scaled to the 384-dot
        // width and starts below the 16-row margin.
        assertArrayEquals(new int[]{0, 16, 383, 399}, blackBox(pages(384).get(0)));
    }

    @Test
    public void unsupportedOrOutOfRangePaperCallsAreRefused() throws Exception {
        open(0x58);
        // Code 9 is a feature this model lacks; code 2 below is an argument out of range.
        assertCode(9, () -> driver.cut(CustomPrinter.CUT_PARTIAL));
        assertCode(9, () -> driver.openCashDrawer(CustomPrinter.CASH_DRAWER_1, 100, 100));
        assertCode(2, () -> driver.feed(0));
        assertCode(2, () -> driver.present(0));
        assertCode(2, () -> driver.present(2041));
        assertCode(2, () -> driver.eject(2));
        assertCode(2, () -> driver.align(2));
        assertCode(2, () -> driver.setPageWidth(4201));
        open(0x5f);
        assertCode(9, () -> driver.present(20));
        assertCode(9, () -> driver.eject(CustomPrinter.EJ_EJECT));
        assertCode(2, () -> driver.openCashDrawer(2, 100, 100));
        assertCode(2, () -> driver.openCashDrawer(CustomPrinter.CASH_DRAWER_1, 511, 100));
        // None of the refused calls sent a byte.
        assertEquals("", taken());
    }
}
