/*
 * STAND-IN USB LINK. A Robolectric shadow of android.hardware.usb.UsbDeviceConnection that joins
 * the connection to the stand-in printer attached with attach() as the device it was opened on
 * (each attach is a device of its own path): OUT bulk transfers go to it, IN bulk transfers
 * return its answers (waiting up to the timeout), control reads (request type c1) return its
 * control answers, getSerial its serial text. Robolectric's own shadow of this class can't play a
 * printer. robolectric.properties registers this shadow.
 */
package standin;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(UsbDeviceConnection.class)
public class StandInUsbConnection {

    /** The stand-ins attached, by device path. */
    private static final Map<String, StandInPrinter> printers = new ConcurrentHashMap<>();
    private static final AtomicInteger lastAddress = new AtomicInteger(1);

    @RealObject
    private UsbDeviceConnection realConnection;

    /**
     * Attaches the stand-in as a USB printer: vendor 3540, an interface of class 7 with one OUT
     * and one IN bulk endpoint of 64-byte packets, at a device path of its own.
     */
    public static UsbDevice attach(Context context, StandInPrinter standIn) {
        String path = String.format("/dev/bus/usb/001/%03d", lastAddress.incrementAndGet());
        printers.put(path, standIn);
        UsbEndpoint out = new UsbEndpoint(0x01, 2, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(path, 3540, 0x0100, 0, 0, 0,
                "Stand-in", "Stand-in printer", "1.0", new UsbConfiguration[]{configuration},
                standIn.serial, false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Pulls that printer's plug: its transfers fail from now on. */
    public static void detach(StandInPrinter standIn) {
        printers.values().remove(standIn);
    }

    /** The stand-in of the device this connection was opened on, or null once unplugged. */
    private StandInPrinter printer() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return printers.get(device.getDeviceName());
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected String getSerial() {
        StandInPrinter p = printer();
        return p == null ? null : p.serial;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInPrinter p = printer();
        if (p == null) {
            return -1;
        }
        if (endpoint.getDirection() == 0) {
            p.receive(buffer, offset, length);
            return length;
        }
        byte[] reply = p.takeReply(length, Math.max(timeout, 1));
        System.arraycopy(reply, 0, buffer, offset, reply.length);
        return reply.length;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        StandInPrinter p = printer();
        if (p == null) {
            return -1;
        }
        if (requestType != 0xC1) {
            return 0;
        }
        byte[] reply = p.controlReply(request);
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        return n;
    }
}
