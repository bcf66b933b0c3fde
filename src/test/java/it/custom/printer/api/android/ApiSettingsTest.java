package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import util.Config;

public class ApiSettingsTest extends UsbStandIn {

    @Test
    public void settingsLoggingSecondInterfaceAndVersion() throws Exception {
        assertEquals("3.09", CustomAndroidAPI.getAPIVersion());
        // Set before open, so open must take at least 300 ms.
        assertTrue(api.SetVariable("SLEEP_MS_AFTER_OPEN_PORT", 300));
        long start = System.currentTimeMillis();
        open(0x5f);
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals("3.09", driver.getAPIVersion());
        // GetVariable refuses this name with code 2.
        assertCode(2, () -> api.GetVariable("SLEEP_MS_AFTER_OPEN_PORT"));

        CustomAndroidAPI.EnableLogAPI(false);
        ShadowLog.clear();
        // Constructing a CustomException alone is enough to log under CustomAndroidAPI when
        // logging is enabled.
        new CustomException(4);
        assertTrue(ShadowLog.getLogsForTag("CustomAndroidAPI").isEmpty());
        CustomAndroidAPI.EnableLogAPI(true);
        new CustomException(4);
        assertFalse(ShadowLog.getLogsForTag("CustomAndroidAPI").isEmpty());

        // the printer answers on the second interface, but it is not asked
        CustomAndroidAPI.ForceCheck2ndInterfaceAvailable(false);
        open(0x5f);
        driver.clearPrinterQueue();
        assertEquals(List.of("clear inband"), printer.events);
    }

    /** Shows spooling from 100 ms from now for ms milliseconds; the flag is set as it ends. */
    AtomicBoolean printsFor(long ms) {
        // Timeline: 100 ms idle, then status byte 1 is set to 1 for ms milliseconds, then cleared.
        // done is set before the status clears, so a call that returns only after the clear finds
        // it true, while one returning earlier finds it false.
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            try {
                Thread.sleep(100);
                synchronized (printer) { printer.status = new byte[]{0, 1, 0, 0}; }
                Thread.sleep(ms);
                done.set(true);
                synchronized (printer) { printer.status = new byte[4]; }
            } catch (InterruptedException ignored) {
            }
        }).start();
        return done;
    }

    @Test
    public void syncSettingsMakeBigPrintsWaitUntilPrinted() throws Exception {
        open(0x5f);
        Bitmap tall = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); // 608 x 456 dots printed
        tall.eraseColor(Color.BLACK);
        assertTrue(api.SetVariable("PRINT_IMAGE_SYNC", true));
        AtomicBoolean printed = printsFor(900);
        // Returns only after spooling ends, which is why printed is already true.
        driver.printImage(tall);
        assertTrue(printed.get());

        assertTrue(api.SetVariable("PRINT_BARCODE_SYNC", true));
        printed = printsFor(300);
        // Height 320 makes the barcode tall enough for PRINT_BARCODE_SYNC to wait the same way.
        driver.printBarcode("{B1", CustomPrinter.BARCODE_TYPE_CODE128, 0, 0, 2, 320);
        assertTrue(printed.get());
    }

    @Test
    public void wrongTypesAndUnknownNamesAreRefused() throws Exception {
        // Each setting demands its own type, boolean for the sync flags and int for the sleep;
        // null values, unknown names and a null name are refused with code 2.
        assertCode(2, () -> api.SetVariable("PRINT_IMAGE_SYNC", 1));
        assertCode(2, () -> api.SetVariable("PRINT_BARCODE_SYNC", null));
        assertCode(2, () -> api.SetVariable("SLEEP_MS_AFTER_OPEN_PORT", "300"));
        assertCode(2, () -> api.SetVariable("NO_SUCH_SETTING", true));
        assertCode(2, () -> api.SetVariable(null, true));
        // The refused calls left every setting at its default.
        assertFalse(Config.printImageSync || Config.printBarcodeSync);
        assertEquals(0, Config.sleepMsAfterOpenPort);
    }
}
