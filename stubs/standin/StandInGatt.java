/*
 * STAND-IN BLUETOOTH LE LINK. Puts the stand-in printer (StandInPrinter) behind a GATT
 * connection for the BLE link's tests. advertise() turns the adapter on and adds a scan result
 * (a named device with manufacturer data) to Robolectric's LE scanner; a device advertised with a
 * printer answers connectGatt (through ShadowBluetoothDevice's connection interceptor). This
 * shadow of android.bluetooth.BluetoothGatt keeps Robolectric's ShadowBluetoothGatt and adds what
 * it lacks: the printer's service (tx and rx characteristics, rx with its 0x2902 client
 * configuration descriptor), callbacks that come from another thread once the caller waits for
 * them (Robolectric's come at once, inside the call, so the caller's timed waits would run out),
 * writes to tx fed to the printer, and the printer's answers sent as rx notifications once the
 * host has written ENABLE_NOTIFICATION_VALUE to the descriptor. A connection to any other device
 * keeps Robolectric's behaviour. robolectric.properties registers this shadow.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class StandInGatt extends ShadowBluetoothGatt {

    public static final UUID SERVICE = UUID.fromString("43555354-5352-5643-3031-435553544F4D");
    public static final UUID TX = UUID.fromString("43555354-4348-4152-3131-435553544F4D");
    public static final UUID RX = UUID.fromString("43555354-4348-4152-3132-435553544F4D");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt gatt;
    private volatile StandInPrinter printer;
    private volatile BluetoothGattService service;
    private volatile boolean notifying, closed;
    private volatile boolean discovered;
    private volatile int mtu = 23;

    /**
     * Turns the adapter on and lets a scan hear a device: its name and one manufacturer record
     * (id, no data). With a printer, connecting to it reaches that printer.
     */
    public static BluetoothDevice advertise(String address, String name, int manufacturerId, StandInPrinter printer) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06, 3, (byte) 0xff, (byte) manufacturerId, (byte) (manufacturerId >> 8),
                (byte) (n.length + 1), 0x09}, 0, 9);
        adv.write(n, 0, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, System.nanoTime());
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        if (printer != null) {
            Shadows.shadowOf(device).setGattConnectionInterceptor(
                    gatt -> ((StandInGatt) Shadow.extract(gatt)).connect(printer, address));
        }
        return device;
    }

    private void connect(StandInPrinter p, String address) {
        printer = p;
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(tx);
        s.addCharacteristic(rx);
        service = s;
        allowCharacteristicNotification(rx);
        later(() -> notifyConnection(address));
        Thread notifier = new Thread(() -> sendAnswers(rx), "stand-in gatt notifications");
        notifier.setDaemon(true);
        notifier.start();
    }

    /** The printer's answers, as rx notifications of up to mtu - 3 bytes, while notifying. */
    private void sendAnswers(BluetoothGattCharacteristic rx) {
        while (!closed) {
            if (!notifying) {
                pause(10);
                continue;
            }
            byte[] answer = printer.takeReply(mtu - 3, 50);
            if (answer.length > 0) {
                rx.setValue(answer);
                callback().onCharacteristicChanged(gatt, rx, answer);
            }
        }
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (service == null) return super.discoverServices();
        discovered = true;
        later(() -> callback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        if (service == null) return super.getServices();
        return discovered ? Collections.singletonList(service) : Collections.emptyList();
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        if (service == null) return super.getService(uuid);
        return discovered && SERVICE.equals(uuid) ? service : null;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int requested) {
        if (service == null) return super.requestMtu(requested);
        mtu = Math.min(requested, 247);
        later(() -> callback().onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (service == null) return super.writeDescriptor(descriptor);
        if (CLIENT_CONFIG.equals(descriptor.getUuid()) && RX.equals(descriptor.getCharacteristic().getUuid())) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        later(() -> callback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (service == null) return super.writeCharacteristic(characteristic);
        // Android's BluetoothGatt returns false while an earlier request is still pending. This
        // stub takes every write to tx at once, even before the previous onCharacteristicWrite has
        // arrived.
        if (closed || !TX.equals(characteristic.getUuid())) return false;
        printer.receive(characteristic.getValue());
        later(() -> callback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected void close() {
        closed = true;
        super.close();
    }

    private BluetoothGattCallback callback() {
        return getGattCallback();
    }

    /**
     * Runs r on another thread once the calling thread waits (for the callback r delivers), as
     * the Bluetooth stack's callbacks come; after 3 s it runs r anyway.
     */
    private static void later(Runnable r) {
        Thread caller = Thread.currentThread();
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 3000;
            while (caller.getState() != Thread.State.TIMED_WAITING && caller.getState() != Thread.State.WAITING
                    && System.currentTimeMillis() < end) {
                pause(1);
            }
            r.run();
        }, "stand-in gatt callback");
        t.setDaemon(true);
        t.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
