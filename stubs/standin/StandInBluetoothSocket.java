/*
 * STAND-IN BLUETOOTH LINK. A Robolectric shadow of android.bluetooth.BluetoothSocket that joins
 * an RFCOMM socket to the stand-in printer bonded at the socket's device address with bond():
 * connect() succeeds only where a printer is bonded and switched on (else IOException, as with a
 * device out of range), the output stream feeds the printer, the input stream gives its answers.
 * Robolectric's own shadow of this class only offers pipes the test must serve. Each connect is
 * logged in connections ("channel 1" or "service record <uuid>"), the way the socket was made.
 * robolectric.properties registers this shadow.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothSocket.class)
public class StandInBluetoothSocket {

    private static final Map<String, StandInPrinter> printers = new ConcurrentHashMap<>();
    /** How each connected socket was made, in order. */
    public static final List<String> connections = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private BluetoothSocket real;
    private volatile StandInPrinter printer;
    private volatile boolean closed;
    private byte[] pending = new byte[0];
    private int next;

    /**
     * Turns the adapter on and bonds a device of this address and name; printer null bonds one
     * that is switched off.
     */
    public static BluetoothDevice bond(String address, String name, StandInPrinter printer) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadows.shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        Shadows.shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        if (printer != null) printers.put(address, printer);
        return device;
    }

    /** Forgets the bonded printers and the connection log (call it before each test). */
    public static void reset() {
        printers.clear();
        connections.clear();
    }

    @Implementation
    protected void connect() throws IOException {
        StandInPrinter p = printers.get(real.getRemoteDevice().getAddress());
        if (p == null || closed) {
            throw new IOException("no answer from " + real.getRemoteDevice().getAddress());
        }
        ParcelUuid uuid = ReflectionHelpers.getField(real, "mUuid");
        int port = ReflectionHelpers.getField(real, "mPort");
        boolean record = uuid != null && !uuid.getUuid().equals(new UUID(0, 0));
        connections.add(record ? "service record " + uuid : "channel " + port);
        printer = p;
    }

    @Implementation
    protected boolean isConnected() {
        return printer != null && !closed;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                live().receive(b, off, len);
            }
        };
    }

    @Implementation
    protected InputStream getInputStream() {
        // Each call makes a new stream object. Android's BluetoothSocket instead hands out the one
        // stream it made with the socket. Here all streams still share the buffered reply through
        // pending and next.
        return new InputStream() {
            @Override
            public int available() throws IOException {
                synchronized (StandInBluetoothSocket.this) {
                    if (next == pending.length) {
                        pending = live().takeReply(1024, 0);
                        next = 0;
                    }
                    return pending.length - next;
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (StandInBluetoothSocket.this) {
                    while (next == pending.length) {
                        pending = live().takeReply(1024, 50);
                        next = 0;
                    }
                    int n = Math.min(len, pending.length - next);
                    System.arraycopy(pending, next, b, off, n);
                    next += n;
                    return n;
                }
            }
        };
    }

    private StandInPrinter live() throws IOException {
        StandInPrinter p = printer;
        if (p == null || closed) throw new IOException("socket closed");
        return p;
    }
}
