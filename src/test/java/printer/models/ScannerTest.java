package printer.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.ScannerImage;
import it.custom.printer.api.android.ScannerStatus;
import it.custom.printer.api.android.UsbStandIn;
import standin.StandInPrinter;

public class ScannerTest extends UsbStandIn {

    /**
     * VERIPRINT and VOID are bits for StandInPrinter.features. SEARCHING, BARCODE, CARD and GRAY
     * are bits of status byte 0.
     */
    static final int KUBE_SCANNER = 0x83, VERIPRINT = 0x01, VOID = 0x02;
    static final int SEARCHING = 0x01, BARCODE = 0x02, CARD = 0x04, GRAY = 0x08;

    /** A black w x h BMP file of 24 bits per pixel. */
    static byte[] bmp(int w, int h) {
        // Rows are padded to a multiple of 4 bytes: w = 5 gives 15 + 3 = 18, and 18 & ~3 = 16.
        // bmp(4, 2) is 54 + 12 * 2 = 78 bytes, where 54 is the 14-byte file header plus the
        // 40-byte info header.
        int row = (w * 3 + 3) & ~3, size = 54 + row * h;
        // The fields in order are file size, reserved 0, pixel offset 54, info size 40, width,
        // height, 1 plane, 24 bits, no compression, pixel bytes, and 2835 pixels per metre each
        // way. The pixel bytes stay zero, which is black.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{'B', 'M'})
                .putInt(size).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
                .putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h).putInt(2835).putInt(2835)
                .array();
    }

    /**
     * Sets only status byte 0, which is where all the status bits used here live.
     */
    StandInPrinter scanner(int features, int status) {
        StandInPrinter p = new StandInPrinter(KUBE_SCANNER);
        p.features = features;
        p.scannerStatus[0] = (byte) status;
        return p;
    }

    /** Makes the next scanner status read go to the device instead of the 500 ms cache. */
    void statusNow(int status) {
        printer.scannerStatus[0] = (byte) status;
        ((BasePrinter) driver).lastScannerStatusTime = 0;
    }

    @Test
    public void scannerSettingsGoToTheScanner() throws Exception {
        open(KUBE_SCANNER);
        driver.scannerSetSearchType(CustomPrinter.SCANNER_SEARCH_TYPE_CARD_AND_BARCODE, true);
        driver.scannerSetEndScanMovement(CustomPrinter.SCANNER_AUTOM_EJECT);
        driver.scannerFeeder(CustomPrinter.SCANNER_FEEDER_ENABLE);
        driver.scannerEject(CustomPrinter.SCANNER_EJ_RETRACT);
        driver.scannerCleanBuffers();
        // Each setting goes out at once as one 1f command, in call order, with no reset or status
        // query between them.
        assertEquals("1f415703" + "1f4532" + "1f4600" + "1f5731" + "1f48", taken());
        driver.scannerSetThresholds(100, 128);
        assertArrayEquals(new int[]{100, 128}, driver.scannerGetThresholds());
    }

    @Test
    public void scannerReadsTheBarcodeCardAndImages() throws Exception {
        StandInPrinter p = scanner(VERIPRINT, BARCODE | CARD | GRAY);
        p.barcode = "TK-42".getBytes();
        p.cardData = new byte[]{7, 8, 9};
        p.imageId = 0x1234;
        p.images[1] = bmp(4, 2);
        p.veriprintImage = bmp(3, 5);
        open(p);
        ScannerStatus status = driver.scannerGetFullStatus();
        // Both found bits are set and SEARCHING is clear, which the reads below need.
        assertTrue(status.stsSCANNERBARCODEFOUND && status.stsSCANNERCARDFOUND && !status.stsSCANNERSEARCHING);
        assertArrayEquals("TK-42".getBytes(), driver.scannerGetBarcode());
        assertArrayEquals(new byte[]{7, 8, 9}, driver.scannerGetCardData().data);
        assertEquals(0x1234, driver.scannerGetImageScannedID());
        // The gray image comes from images[1]: 4 wide and 2 high. The 24 bits per pixel is the
        // BMP's own depth.
        ScannerImage image = driver.scannerGetImage(CustomPrinter.SCANNER_IMAGE_GRAY_256, false);
        assertEquals(4, image.image.getWidth());
        assertEquals(2, image.height);
        assertEquals(24, image.bitsPerPixel);
        assertEquals(5, driver.scannerGetImageVeriprint().getHeight());
    }

    @Test
    public void ticketsVoidsAndVerifiedBarcodes() throws Exception {
        StandInPrinter p = scanner(VERIPRINT | VOID, BARCODE);
        open(p);
        assertTrue(driver.scannerProgramTickets(new byte[]{9, 8, 7}, false));
        assertArrayEquals(new byte[]{9, 8, 7}, p.ticketFile);

        Bitmap mark = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.BLACK);
        driver.scannerVoidTicket(mark, 10);
        String voided = taken();
        // PARAM_Q with 10 * 8 dots, PARAM_P, the picture, PARAM_P_LOWER
        assertTrue(voided, voided.startsWith("1f515000" + "1f50") && voided.endsWith("1f70"));
        driver.scannerVoidBarcode(mark);
        voided = taken();
        // The barcode void starts with 1f49 where the ticket void had its PARAM_Q size.
        assertTrue(voided, voided.startsWith("1f49" + "1f50") && voided.endsWith("1f70"));

        assertTrue(driver.scannerPrintBarcodeAndVerify("ABC", CustomPrinter.BARCODE_TYPE_CODE39,
                CustomPrinter.BARCODE_HRI_BOTTOM, CustomPrinter.BARCODE_ALIGN_TO_CENTER, 2, 50));
        // height, width, justification, text position, then the barcode with its length
        assertEquals("1d6832" + "1d7702" + "1b6101" + "1d4802" + "1f6b4503414243", taken());
        p.verifyReads = false;
        assertFalse(driver.scannerPrintBarcodeAndVerify("ABC", CustomPrinter.BARCODE_TYPE_CODE39, 0, 0, 2, 50));
    }

    @Test
    public void readsRefuseWhileSearchingOrWhenNothingWasFound() throws Exception {
        open(scanner(0, SEARCHING));
        printer.cardData = new byte[]{1}; // held, but not found by the scan
        // While SEARCHING is set, reads give 1 even though card data is held.
        assertCode(1, () -> driver.scannerGetBarcode());
        assertCode(1, () -> driver.scannerGetCardData());
        // Without clearing the cache, the old SEARCHING status would still be read and these calls
        // would give 1.
        statusNow(0);
        assertCode(11, () -> driver.scannerGetBarcode());
        assertCode(11, () -> driver.scannerGetCardData());
        // Images give 1 rather than 11 without GRAY, whatever imageId holds, and also while
        // SEARCHING is set.
        assertCode(1, () -> driver.scannerGetImage(CustomPrinter.SCANNER_IMAGE_BW, false));
        printer.imageId = 5;
        assertCode(1, () -> driver.scannerGetImage(CustomPrinter.SCANNER_IMAGE_BW, false));
        statusNow(GRAY | SEARCHING);
        assertCode(1, () -> driver.scannerGetImage(CustomPrinter.SCANNER_IMAGE_BW, false));
        statusNow(GRAY);
        // Only with GRAY set and SEARCHING clear does the call get past the status, so the bad
        // type 3 is what gives 2.
        assertCode(2, () -> driver.scannerGetImage(3, false));
    }

    @Test
    public void scannerArgumentsAndFeaturesAreChecked() throws Exception {
        open(KUBE_SCANNER); // no veriprint, no void
        // Thresholds must lie in 0..255.
        assertCode(2, () -> driver.scannerSetThresholds(256, 0));
        assertCode(2, () -> driver.scannerSetThresholds(0, -1));
        assertCode(2, () -> driver.scannerEject(CustomPrinter.EJ_EJECT));
        assertCode(2, () -> driver.scannerSetEndScanMovement(2));
        assertCode(2, () -> driver.scannerFeeder(2));
        assertCode(2, () -> driver.scannerProgramTickets(new byte[0], false));
        assertCode(9, () -> driver.scannerGetImageVeriprint());
        assertCode(9, () -> driver.scannerPrintBarcodeAndVerify("ABC", CustomPrinter.BARCODE_TYPE_CODE39, 0, 0, 2, 50));
        // The VOID feature is checked before the bitmap, so a null mark still gives 9.
        assertCode(9, () -> driver.scannerVoidTicket(null, 0));
        // None of these refusals sent a byte.
        assertEquals("", taken());
        open(scanner(VERIPRINT, 0));
        // With VERIPRINT present, three characters for EAN13 fail as an argument.
        assertCode(2, () -> driver.scannerPrintBarcodeAndVerify("123", CustomPrinter.BARCODE_TYPE_EAN13, 0, 0, 2, 50));
        open(0x5f); // no scanner
        // On a model without a scanner, even the status read is refused with 9.
        assertCode(9, () -> driver.scannerGetFullStatus());
    }
}
