package barcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.UsbStandIn;

public class BarcodePrintTest extends UsbStandIn {

    /** Per page: B for bars (equal rows, as many as the bar height), T for text. */
    static String kinds(List<boolean[][]> pages, int height) {
        StringBuilder s = new StringBuilder();
        for (boolean[][] page : pages) {
            List<String> rows = new ArrayList<>();
            for (boolean[] row : page) {
                StringBuilder r = new StringBuilder();
                for (boolean dot : row) r.append(dot ? '1' : '0');
                // Blank rows are dropped, so white space above and below the bars does not count
                // toward the height.
                if (r.indexOf("1") >= 0) rows.add(r.toString());
            }
            // A page counts as bars only with exactly height inked rows that are all identical, as
            // vertical bars make every row the same. E.g. a 60-dot EAN-13 gives 60 copies of one
            // row, while text rows differ from each other.
            boolean bars = rows.size() == height && rows.stream().distinct().count() == 1;
            s.append(bars ? 'B' : 'T');
        }
        return s.toString();
    }

    @Test
    public void printBarcodeWithTextAboveAndBelow() throws Exception {
        open(0x5f);
        driver.printBarcode("400638133393", CustomPrinter.BARCODE_TYPE_EAN13,
                CustomPrinter.BARCODE_HRI_TOPBOTTOM, CustomPrinter.BARCODE_ALIGN_TO_CENTER, 2, 60);
        List<boolean[][]> pages = pages(608);
        // Human-readable text requested top and bottom gives a text page, the bars, then another
        // text page.
        assertEquals("TBT", kinds(pages, 60));
        // The scanner reports 13 digits, the 12 given plus the check digit 1 that the printer
        // adds.
        assertEquals("EAN_13 4006381333931", scan(pages.get(1)));
    }

    @Test
    public void textGoesAboveOrBelowAsAsked() throws Exception {
        open(0x5f);
        driver.printBarcode("{B12", CustomPrinter.BARCODE_TYPE_CODE128, CustomPrinter.BARCODE_HRI_TOP, 0, 2, 30);
        assertEquals("TB", kinds(pages(608), 30));
        driver.printBarcode("{B12", CustomPrinter.BARCODE_TYPE_CODE128, CustomPrinter.BARCODE_HRI_BOTTOM, 0, 2, 30);
        assertEquals("BT", kinds(pages(608), 30));
    }

    @Test
    public void code128EncodesTheBackquote() throws Exception {
        open(0x5f);
        driver.printBarcode("{BAb`9", CustomPrinter.BARCODE_TYPE_CODE128, CustomPrinter.BARCODE_HRI_NONE,
                CustomPrinter.BARCODE_ALIGN_TO_LEFT, 2, 40);
        // The decoded text lacks the {B prefix, so the prefix only selects the code set and the
        // backquote itself survives encoding.
        assertEquals("CODE_128 Ab`9", scan(pages(608).get(0)));
    }

    @Test
    public void barcodesTooWideOrWithWrongDataAreRefused() throws Exception {
        open(0x5f);
        // Code 2 for a symbol that is too wide: 19 characters at module width 4 do not fit the
        // page.
        assertCode(2, () -> driver.printBarcode("{B0123456789012345678", CustomPrinter.BARCODE_TYPE_CODE128, 0, 0, 4, 40));
        // Code 10 for data the symbology cannot encode, here letters in an EAN-13.
        assertCode(10, () -> driver.printBarcode("ABC", CustomPrinter.BARCODE_TYPE_EAN13, 0, 0, 2, 40));
        // UPC-E drops the product digits 6 to 9 of this number, and one of them is not 0
        assertCode(10, () -> driver.printBarcode("01234500067", CustomPrinter.BARCODE_TYPE_UPCE, 0, 0, 2, 40));
        // An unknown type and null data both give code 2.
        assertCode(2, () -> driver.printBarcode("123", -50, 0, 0, 2, 40));
        assertCode(2, () -> driver.printBarcode((byte[]) null, 0, CustomPrinter.BARCODE_TYPE_CODE128, 0, 0, 2, 40));
        // An empty capture proves that no refused call wrote a byte.
        assertEquals("", taken());
    }

    @Test
    public void printBarcode2DPrintsEachSymbology() throws Exception {
        open(0x5f);
        int[] types = {CustomPrinter.BARCODE_TYPE_QRCODE, CustomPrinter.BARCODE_TYPE_PDF417,
                CustomPrinter.BARCODE_TYPE_DATAMATRIX, CustomPrinter.BARCODE_TYPE_AZTEC};
        String[] names = {"QR_CODE", "PDF_417", "DATA_MATRIX", "AZTEC"};
        for (int i = 0; i < types.length; i++) {
            driver.printBarcode2D("Ticket A-042", types[i], CustomPrinter.BARCODE_ALIGN_TO_CENTER, 300);
            assertEquals(names[i] + " Ticket A-042", scan(pages(608).get(0)));
        }
        // The byte overload with length 4 encodes only the first four bytes, so the trailing X
        // characters never reach the symbol.
        driver.printBarcode2D("A017XXXXXXXX".getBytes(), 4, CustomPrinter.BARCODE_TYPE_QRCODE, 0, 300);
        assertEquals("QR_CODE A017", scan(pages(608).get(0)));
    }

    @Test
    public void barcodes2DTooWideOrUnknownAreRefused() throws Exception {
        open(0x5f);
        // 700 dots exceed the 608-dot page; a 1D type and null text are refused the same way.
        assertCode(2, () -> driver.printBarcode2D("Ticket A-042", CustomPrinter.BARCODE_TYPE_QRCODE, 0, 700));
        assertCode(2, () -> driver.printBarcode2D("Ticket A-042", CustomPrinter.BARCODE_TYPE_CODE128, 0, 300));
        assertCode(2, () -> driver.printBarcode2D((String) null, CustomPrinter.BARCODE_TYPE_QRCODE, 0, 300));
        assertEquals("", taken());
    }
}
