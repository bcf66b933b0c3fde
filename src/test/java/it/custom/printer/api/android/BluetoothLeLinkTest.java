package it.custom.printer.api.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer.models.My3Printer;
import standin.StandInGatt;
import standin.StandInPrinter;

/** L6: Bluetooth LE, the stand-in printer behind a GATT connection (StandInGatt). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeLinkTest {

    @Test
    public void scanFindsThePrinterWhichPrintsOverGattAndRefusesPrintingAfterClose() throws Exception {
        StandInPrinter standIn = new StandInPrinter(0xa1);
        standIn.status = new byte[]{0, 0x02, 0, 0};
        BluetoothDevice device = StandInGatt.advertise("00:01:02:03:04:0A", "Stand-in LE printer", 0x0DD4, standIn);
        StandInGatt.advertise("00:01:02:03:04:0B", "Watch", 0x004C, null);
        assertArrayEquals(new BluetoothDevice[]{device}, CustomAndroidAPI.EnumBluetoothLeDevices(100));

        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverBLE(device, RuntimeEnvironment.getApplication());
        assertTrue(printer instanceof My3Printer);
        printer.printTextLF("Over GATT");
        assertTrue(printer.getPrinterFullStatus().stsPAPERROLLING);
        printer.close();
        assertTrue(standIn.printedText(), standIn.printedText().contains("Over GATT\n"));
        try {
            printer.printTextLF("After close");
            fail("printed after close");
        } catch (CustomException e) {
            assertEquals(CustomException.ERR_PRINTERNOTCONNECTED, e.GetErrorCode());
        }
    }
}
