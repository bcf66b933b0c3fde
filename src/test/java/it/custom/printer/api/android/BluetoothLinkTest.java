/*
 * Tests the driver over classic Bluetooth. StandInBluetoothSocket keeps a static list of bonded
 * devices, each with or without a StandInPrinter behind it, and records in its connections list
 * how every socket was connected. Each test bonds devices, opens a driver with getPrinterDriverBT,
 * and checks the driver class, the connection route, the printed text or the error code. The
 * static state is reset before every test so that bonds and connection records do not carry over
 * from one test to the next.
 */
package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static it.custom.printer.api.android.UsbStandIn.assertCode;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.printer.usb.BluetoothPrinter2;
import printer.models.MyPrinter;
import printer.models.SPrintPrinter;
import standin.StandInBluetoothSocket;
import standin.StandInPrinter;

/** L5: classic Bluetooth, the stand-in printer behind the socket (StandInBluetoothSocket). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    @Before
    public void forgetEarlierPrinters() {
        // Without this reset, devices bonded by an earlier test would show up in
        // EnumBluetoothDevices, and the connections list would still hold their entries.
        StandInBluetoothSocket.reset();
    }

    @Test
    public void listsBondedDevicesAndPrintsOverChannelOne() throws Exception {
        StandInPrinter standIn = new StandInPrinter(0x99);
        // Status bytes 00 01 00 00 read back as stsSPOOLING in the check at the end of this test.
        standIn.status = new byte[]{0, 0x01, 0, 0};
        BluetoothDevice printerDevice = StandInBluetoothSocket.bond("00:01:02:03:04:05", "Stand-in printer", standIn);
        // This bond has no printer behind it, yet enumeration still lists it, so
        // EnumBluetoothDevices returns every bond and not only printers; the sets compare without
        // regard to order.
        BluetoothDevice headset = StandInBluetoothSocket.bond("00:01:02:03:04:06", "Headset", null);
        assertEquals(Set.of(printerDevice, headset), Set.of(CustomAndroidAPI.EnumBluetoothDevices()));

        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverBT(printerDevice);
        assertTrue(printer instanceof MyPrinter);
        printer.printTextLF("Over Bluetooth");
        PrinterStatus status = printer.getPrinterFullStatus();
        printer.close();
        assertTrue(status.stsSPOOLING);
        // A device whose name has no special prefix gets exactly one connection, made by channel
        // number.
        assertEquals(List.of("channel 1"), StandInBluetoothSocket.connections);
        assertTrue(standIn.printedText(), standIn.printedText().contains("Over Bluetooth\n"));
    }

    @Test
    public void aDeviceNamedSPrintBtConnectsThroughTheServiceRecord() throws Exception {
        BluetoothDevice device = StandInBluetoothSocket.bond("00:01:02:03:04:07", "S'PRINT-BT 0007", new StandInPrinter(0x50));
        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverBT(device);
        printer.close();
        assertTrue(printer instanceof SPrintPrinter);
        assertEquals(List.of("service record 00001101-0000-1000-8000-00805f9b34fb"), StandInBluetoothSocket.connections);
    }

    @Test
    public void aPrinterThatIsOffEndsAsInitCommunicationError() throws Exception {
        BluetoothDevice device = StandInBluetoothSocket.bond("00:01:02:03:04:08", "Stand-in printer", null);
        try {
            new CustomAndroidAPI().getPrinterDriverBT(device);
            fail("a printer that is off was opened");
        } catch (CustomException e) {
            assertEquals(CustomException.ERR_INITCOMMUNICATIONERROR, e.GetErrorCode());
        }
    }

    @Test
    public void writesAfterTheLinkDropsEndInCode4() throws Exception {
        BluetoothDevice device = StandInBluetoothSocket.bond("00:01:02:03:04:09", "Stand-in printer", new StandInPrinter(0x99));
        CustomAndroidAPI api = new CustomAndroidAPI();
        CustomPrinter printer = api.getPrinterDriverBT(device);
        ((BluetoothPrinter2) api.printerDriver).socket.close(); // its streams now fail
        // Once the socket under the driver is closed, a one-byte write and a longer write both
        // fail with code 4.
        assertCode(4, () -> printer.writeData(new byte[]{'a'}));
        assertCode(4, () -> printer.writeData(new byte[100])); // in pieces of 64
        printer.close();
    }
}
