/*
 * Checks what a USB driver reports about the printer behind it: the status bytes and their flags,
 * the firmware, model id, name and USB identity, device and battery information on models that
 * have them, and resolution and page width from the features byte. It also checks that status is
 * cached for 500 ms and which error codes come back for queries a model does not support or does
 * not answer.
 */
package it.custom.printer.api.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.StandInPrinter;
import standin.StandInUsbConnection;

public class StatusIdentityTest extends UsbStandIn {

    @Test
    public void statusFirmwareAndNamesComeFromThePrinter() throws Exception {
        StandInPrinter p = new StandInPrinter(0x5f);
        p.status = new byte[]{0x40, 0x03, 0x00, 0x01};
        p.firmware = "2.05";
        open(p);
        assertArrayEquals(p.status, driver.getPrinterFullStatusBuffer());
        PrinterStatus status = driver.getPrinterFullStatus();
        // The status bytes 40 03 00 01 joined big-endian give 0x40030001, and byte 1 set to 0x03
        // sets both spooling and paper rolling.
        assertEquals(0x40030001L, status.fullStatus);
        assertTrue(status.stsSPOOLING && status.stsPAPERROLLING);
        assertTrue(driver.isPrinterOnline());
        assertEquals("2.05", driver.getFirmwareVersion());
        assertEquals(0x5f, driver.getPrinterId());
        assertEquals("Custom KUBE", driver.getPrinterName());
        // Hex DD4 is 3540, the vendor that UsbLinkTest filters on.
        assertEquals("VID:DD4 PID:100 SN:SI0000000001", driver.getPrinterInfo());
    }

    @Test
    public void deviceBatteryAndFeaturesWhereTheModelHasThem() throws Exception {
        StandInPrinter ranger = new StandInPrinter(0x269);
        ranger.batteryInfo = true;
        open(ranger);
        // the 16 characters come as the printer pads them
        assertEquals("SI0000000001\0\0\0\0", driver.getDeviceInformation(CustomPrinter.DINFO_SERIAL_NUMBER));
        // The battery state comes back because batteryInfo is set; the same model without it
        // answers NAK, as a later test shows.
        assertEquals("C80", driver.getBatteryInformation(CustomPrinter.BINFO_BATTERY_STATE));

        StandInPrinter kpm180 = new StandInPrinter(520);
        kpm180.features = 0x04; // high resolution
        open(kpm180);
        // With the features byte set, model 520 reports 300 dpi and a page 976 dots wide.
        assertEquals(300, driver.getResolution());
        assertEquals(976, driver.getPageWidth());
    }

    @Test
    public void statusIsReadAgainOnlyAfter500ms() throws Exception {
        StandInPrinter p = new StandInPrinter(0x5f);
        open(p);
        assertEquals(0L, driver.getPrinterFullStatus().fullStatus);
        p.status = new byte[]{0, 1, 0, 0};
        assertEquals(0L, driver.getPrinterFullStatus().fullStatus);
        // After 510 ms the 500 ms limit has passed, so this call reads the printer again and sees
        // byte 1 set, which gives 0x10000.
        Thread.sleep(510);
        assertEquals(0x10000L, driver.getPrinterFullStatus().fullStatus);
    }

    @Test
    public void unsupportedOrUnansweredInformationIsRefused() throws Exception {
        open(0x5f);
        // Model 0x5f has neither kind of information, so both queries give code 9.
        assertCode(9, () -> driver.getDeviceInformation(CustomPrinter.DINFO_SERIAL_NUMBER));
        assertCode(9, () -> driver.getBatteryInformation(CustomPrinter.BINFO_BATTERY_STATE));
        open(0x269); // answers NAK to battery queries
        // Selectors 1 and 24 give code 2, while a valid selector that the printer answers with NAK
        // gives code 9.
        assertCode(2, () -> driver.getDeviceInformation(1));
        assertCode(2, () -> driver.getBatteryInformation(24));
        assertCode(9, () -> driver.getBatteryInformation(CustomPrinter.BINFO_BATTERY_NUMBER_RECHARGE));
    }

    @Test
    public void aPrinterThatStopsAnsweringIsOffline() throws Exception {
        open(0x5f);
        StandInUsbConnection.detach(printer);
        assertCode(4, () -> driver.getPrinterFullStatus());
        assertFalse(driver.isPrinterOnline());
        assertCode(4, () -> driver.getFirmwareVersion());
    }
}
