package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import printer.models.KubePrinter;
import printer.models.Modus3xPrinter;
import standin.StandInPrinter;
import standin.StandInUsbConnection;

/** L1: the USB link, with the stand-in printer on the other end. */
@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void enumListsOnlyPrintersOfVendor3540() throws CustomException {
        // A device from another vendor, 0x046d, registered through the Robolectric shadow so that
        // UsbManager lists it.
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x046d, 0xc31c, 3, 0, 0,
                "Other", "Keyboard", "1.0", new UsbConfiguration[0], "K1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(keyboard, true);
        // With only the keyboard attached, the result is null rather than an empty array.
        assertNull(CustomAndroidAPI.EnumUsbDevices(context));
        UsbDevice printer = StandInUsbConnection.attach(context, new StandInPrinter(0x5f));
        // The keyboard is still attached, yet only the printer comes back.
        UsbDevice[] found = CustomAndroidAPI.EnumUsbDevices(context);
        assertEquals(1, found.length);
        assertEquals(printer.getDeviceName(), found[0].getDeviceName());
    }

    @Test
    public void theDriverIsTheReportedModelsThroughControlAndBulkReads() throws CustomException {
        // Each model is tried with the side channel on (1) and off (0), and the expected class is
        // the same in both cases.
        int[][] cases = {{KubePrinter.modelIds[0], 1}, {Modus3xPrinter.modelIds[0], 1},
                {KubePrinter.modelIds[0], 0}, {Modus3xPrinter.modelIds[0], 0}};
        for (int[] c : cases) {
            StandInPrinter standIn = new StandInPrinter(c[0]);
            standIn.sideChannel = c[1] == 1;
            UsbDevice device = StandInUsbConnection.attach(context, standIn);
            CustomPrinter driver = new CustomAndroidAPI().getPrinterDriverUSB(device, context);
            driver.close();
            // The expected class depends on the size of the id: above 255 means Modus3xPrinter,
            // otherwise KubePrinter; the message names the case that failed.
            assertEquals("id " + c[0] + " side channel " + c[1],
                    c[0] > 255 ? Modus3xPrinter.class : KubePrinter.class, driver.getClass());
        }
    }

    @Test
    public void anUnknownIdIsNotRecognized() {
        UsbDevice device = StandInUsbConnection.attach(context, new StandInPrinter(0x01));
        try {
            // Closing inside the try means that any driver the factory does return is not left
            // open.
            new CustomAndroidAPI().getPrinterDriverUSB(device, context).close();
            fail("a driver for id 1");
        } catch (CustomException e) {
            assertEquals(CustomException.ERR_DEVICENOTRECOGNIZED, e.GetErrorCode());
        }
    }
}
