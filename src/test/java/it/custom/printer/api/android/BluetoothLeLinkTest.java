package it.custom.printer.api.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static it.custom.printer.api.android.UsbStandIn.assertCode;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.printer.usb.BluetoothPrinter;
import printer.models.My3Printer;
import standin.StandInGatt;
import standin.StandInPrinter;

/** L6: Bluetooth LE, the stand-in printer behind a GATT connection (StandInGatt). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeLinkTest {

    @Test
    public void scanFindsThePrinterWhichPrintsOverGattAndRefusesPrintingAfterClose() throws Exception {
        StandInPrinter standIn = new StandInPrinter(0xa1);
        // Status byte 1 is set to 0x02 so the full status read below reports the paper rolling.
        standIn.status = new byte[]{0, 0x02, 0, 0};
        BluetoothDevice device = StandInGatt.advertise("00:01:02:03:04:0A", "Stand-in LE printer", 0x0DD4, standIn);
        // Advertised with another number and no printer, so the scan must leave it out.
        StandInGatt.advertise("00:01:02:03:04:0B", "Watch", 0x004C, null);
        assertArrayEquals(new BluetoothDevice[]{device}, CustomAndroidAPI.EnumBluetoothLeDevices(100));

        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverBLE(device, RuntimeEnvironment.getApplication());
        // Model 0xa1 gets the My3Printer driver.
        assertTrue(printer instanceof My3Printer);
        printer.printTextLF("Over GATT");
        assertTrue(printer.getPrinterFullStatus().stsPAPERROLLING);
        printer.close();
        assertTrue(standIn.printedText(), standIn.printedText().contains("Over GATT\n"));
        try {
            printer.printTextLF("After close");
            fail("printed after close");
        } catch (CustomException e) {
            // A closed printer refuses further printing with ERR_PRINTERNOTCONNECTED.
            assertEquals(CustomException.ERR_PRINTERNOTCONNECTED, e.GetErrorCode());
        }
    }

    @Test
    public void aPrinterOutOfRangeEndsInCode3AndItsClientIsClosed() throws Exception {
        // No printer stands behind this device, so connecting fails with code 3.
        BluetoothDevice device = StandInGatt.advertise("00:01:02:03:04:0C", "Stand-in LE printer", 0x0DD4, null);
        assertCode(3, () -> new BluetoothPrinter().connectBluetoothDeviceContext(device, RuntimeEnvironment.getApplication()));
        BluetoothGatt client = Shadows.shadowOf(device).getBluetoothGatts().get(0);
        // The GATT client opened for the failed attempt must have been closed.
        assertTrue(((ShadowBluetoothGatt) Shadow.extract(client)).isClosed());
    }

    @Test
    public void writesAfterTheLinkDropsEndInCode4() throws Exception {
        BluetoothDevice device = StandInGatt.advertise("00:01:02:03:04:0D", "Stand-in LE printer", 0x0DD4, new StandInPrinter(0xa1));
        CustomAndroidAPI api = new CustomAndroidAPI();
        CustomPrinter printer = api.getPrinterDriverBLE(device, RuntimeEnvironment.getApplication());
        ((BluetoothPrinter) api.printerDriver).gatt.close(); // the printer's writes now fail
        assertCode(4, () -> printer.writeData(new byte[]{'a'}));
        // 600 bytes take more than one write, and the failure still ends in code 4.
        assertCode(4, () -> printer.writeData(new byte[600])); // in chunks of 512
        printer.close();
    }
}
