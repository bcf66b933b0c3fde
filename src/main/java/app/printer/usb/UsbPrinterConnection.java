/*
 * Drives one USB link to a printer matched by a fixed vendor id. connectUsb picks the interface
 * and its two endpoints, opens and claims the device, sets state to 1, tests the vendor control
 * reads and then reads the printer id. The constructor starts two threads that share state,
 * rxEndpoint and lastActivity with the methods: a reader that appends bulk-in data to
 * receiveBuffer, and a keep-alive writer. Bulk queries run pause, write, readInto, restore under
 * printerLock, while control queries go through the synchronized controlRead under interfaceLock.
 * disconnect sets state to 2, which ends both threads, and they are started only in the
 * constructor.
 */
package app.printer.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import logging.Logger;
import printer.command.ByteUtils;
import util.Config;

import java.util.Arrays;
import java.util.HashMap;

public class UsbPrinterConnection extends PrinterConnection {
    public final static String USB_PERMISSION_ACTION = "it.custom.printer.api.android.communication.USB_PERMISSION";
    public static final int UNSUPPORTED_ERROR_CODE = CustomException.ERR_DEVICENOTRECOGNIZED;
    public static final int VENDOR_ID = 3540;
    public static final int FF_STATUS = 255;

    /**
     * Makes two passes over the device map. The first counts matches to size the array, and the
     * second fills it in the same iteration order. Returns null rather than an empty array when no
     * device has VENDOR_ID.
     */
    public static UsbDevice[] findUsbDevices(Context context) throws CustomException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap< String, UsbDevice > deviceList = usbManager.getDeviceList();
        int counter = 0;
        for ( UsbDevice usbDevice : deviceList.values() ) {
            if (usbDevice.getVendorId() == VENDOR_ID) {
                counter++;
            }
        }
        if (counter == 0) {
            return null;
        }
        UsbDevice[] devices = new UsbDevice[counter];
        counter = 0;
        for ( UsbDevice usbDevice : deviceList.values() ) {
            if (usbDevice.getVendorId() == VENDOR_ID) {
                devices[counter] = usbDevice;
                counter++;
            }
        }
        return devices;
    }

    public final int RETRY_COUNT = 5;
    /**
     * printerLock guards bulk command/reply pairs and interfaceLock guards groups of control
     * reads. These are different monitors, but bulkWrite and controlRead both also synchronize on
     * this, so individual transfers still exclude each other.
     */
    public String printerLock = "lock";
    public String interfaceLock = "lockI0";

    public UsbManager usbManager = null;
    public UsbInterface usbInterface = null;
    public UsbEndpoint txEndpoint = null;
    public UsbEndpoint rxEndpoint = null;
    public UsbDeviceConnection usbConnection = null;
    /**
     * Passed to claimInterface in connectUsb. True lets Android detach a kernel driver that holds
     * the interface.
     */
    public boolean forceClaim = true;
    public String osRelease = android.os.Build.VERSION.RELEASE;

    public UsbPrinterConnection() {
        open = false;
        secondInterface = true;

        // Polls every 50 ms while state is 0 or no rx endpoint is set. Otherwise it blocks in
        // bulkTransfer for up to readTimeout per pass. Only state 2 ends the loop, because an
        // interrupt during sleep is swallowed.
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A reply longer than 512 bytes arrives over several passes.
                byte[] inBuffer = new byte[512];
                int len = 0;
                while (true) {
                    // 2: connection closed
                    if (state == 2) {
                        return;
                    }
                    // 0: reading disabled
                    if (state == 0 || rxEndpoint == null) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception excp) {
                        }
                        continue;
                    }
                    try {
                        // A thrown exception becomes -1, and like a timeout or empty read it adds
                        // nothing to the buffer.
                        len = usbConnection.bulkTransfer(rxEndpoint, inBuffer, inBuffer.length, readTimeout);
                    } catch (Exception excp) {
                        len = -1;
                    }
                    if (len > 0) {
                        // Anything that reads receiveBuffer must lock the same object, so that it
                        // never sees a half-appended chunk.
                        synchronized (receiveBuffer) {
                            int k = 0;
                            while (k < len) {
                                receiveBuffer.add(inBuffer[k]);
                                k++;
                            }
                        }
                    }
                }
            }
        });//READ THREAD

        readThread.start();

        // keep-alive: sends a CAN byte after 20 s without activity
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] outBuffer = new byte[]{0x18};

                // Resetting lastActivity while reading is disabled makes the 20 s count start only
                // once state leaves 0.
                lastActivity = System.currentTimeMillis();
                while (true) {
                    if (state == 2) {
                        break;
                    }
                    if (state == 0 || rxEndpoint == null) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception excp) {
                        }
                        lastActivity = System.currentTimeMillis();
                        continue;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception excp) {
                    }
                    // Checked once per second, so with a last write at t=0 the first check past
                    // 20000 ms fires at about t=21 s. bulkWrite refreshes lastActivity on every
                    // chunk, so printing postpones this.
                    if ((lastActivity + 20000) < System.currentTimeMillis()) {
                        pause();
                        try {
                            write(outBuffer);
                        } catch (Exception excp) {
                        }
                        // Reset even when the write failed, so the next attempt waits another full
                        // 20 s.
                        lastActivity = System.currentTimeMillis();
                        restore();
                    }
                }
            }
        });//WRITE THREAD

        writeThread.start();
    }//   PUBLIC UsbPrinterConnection()

    @Override
    public void finalize() throws Throwable {
        // A repeated disconnect finds the threads and connection already null, and its try blocks
        // and null check absorb that.
        this.disconnect();
        super.finalize();
    }

    /**
     * When active is set, the first length bytes are copied into the transaction queue and nothing
     * is sent. Otherwise the data goes out in chunks of the tx endpoint's max packet size through
     * one reused buffer, each chunk with retryDelay as its timeout. For example, with a 64-byte
     * packet and length 150, the chunks are 64, 64 and 22. Every exception, including one from a
     * null connection, is turned into ERR_PRINTERCOMMUNICATIONERROR.
     */
    synchronized public void bulkWrite(byte[] object, int length) throws CustomException {
        if (active) {
            Logger.info(object.length + " Bytes will be add to TransactionPrint Buffer");
            this.queueBytes(Arrays.copyOfRange(object, 0, length));
            return;
        }
        int counter = 0;
        int toWrite = txEndpoint.getMaxPacketSize();
        byte[] outBuffer = new byte[toWrite];
        int stuckCounter = 0;
        int total = 0;
        try {
            do {

                // Refreshing this on every chunk keeps the keep-alive thread from firing in the
                // middle of a long write.
                lastActivity = System.currentTimeMillis();
                if (total + toWrite > length) {
                    counter = length - total;
                } else {
                    counter = toWrite;
                }
                for (int i = 0; i < counter; i++) {
                    outBuffer[i] = object[i + total];
                }
                // A partial transfer advances total only by the bytes accepted, so the next pass
                // resumes from there.
                counter = usbConnection.bulkTransfer(txEndpoint, outBuffer, counter, retryDelay);
                if (counter == -1 || counter == 0) {
                    stuckCounter++;
                    // Five empty transfers in a row end the write through the catch below, which
                    // throws code 4 to the caller.
                    if (stuckCounter < RETRY_COUNT) {
                        // In a do-while, continue jumps to the total < length test, so the same
                        // chunk is sent again.
                        continue;
                    } else {
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    }
                } else {
                    stuckCounter = 0;
                }
                total += counter;
            } while (total < length);
        } catch (Exception excp) {
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
        }
    }

    @Override
    synchronized public void write(byte[] object) throws CustomException {
        bulkWrite(object, object.length);
    }

    @Override
    public void clearReceiveBuffer() throws CustomException {
        super.clearReceiveBuffer();

        if (osRelease.compareToIgnoreCase("4.1") > 0) {
        }
    }

    @Override
    public void disconnect() throws CustomException {
        // Setting state to 2 first makes both threads leave their loops at their next check. The
        // interrupt only shortens a sleep; the reader may still sit in bulkTransfer until
        // readTimeout.
        state = 2;
        open = false;

        try {
            // The interface is released before the connection is closed.
            usbConnection.releaseInterface(usbInterface);
        } catch (Exception excp) {
        }

        try {
            readThread.interrupt();
            readThread = null;
            writeThread.interrupt();
            writeThread = null;
        } catch (Exception excp) {
        }

        open = false;

        try {
            if (usbConnection != null) {
                usbConnection.close();
                usbConnection = null;
            }
            Logger.info("Connection closed");
        } catch (Exception excp) {
            Logger.info("Connection closed ERROR");
        }
    }

    @Override
    public int getCommPortType() {
        return CustomPrinter.COMMTYPE_USB;
    }

    /**
     * arg is {request, value, index}; at least three elements are needed. Returns null on a failed
     * transfer or a closed link, an empty array on a zero-length reply, and otherwise a copy
     * trimmed to the reply length, at most 1024 bytes.
     */
    synchronized public byte[] controlRead(int[] arg) {
        if (usbConnection == null) {
            return null;
        }
        byte[] inBuffer = new byte[1024];
        // 0xC1: device-to-host, vendor request, interface recipient
        int len = usbConnection.controlTransfer(0xC1, arg[0], arg[1], arg[2], inBuffer, inBuffer.length, readTimeout);
        if (len < 0) {
            return null;
        }
        if (len == 0) {
            return new byte[0];
        }
        return Arrays.copyOf(inBuffer, len);
    }

    /**
     * Two paths: a control read when secondInterface is true, which verifyInterface sets, and otherwise
     * commands over bulk with the reply read back. Returns -1 on any reply that is not exactly one
     * byte.
     */
    public int readPrinterId(Boolean useEscX1) throws CustomException {
        int id = 0;
        byte[] result;
        byte[] inBuffer = new byte[1024];

        if (usbConnection == null) {
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
        }

        // On this path a null or empty control reply throws, whereas the bulk path below returns
        // -1 when no bytes came back.
        if (hasSecondInterface()) {
            synchronized (interfaceLock) {
                result = this.controlRead(PrinterCommands.USB_PRINTER_ID);
                if ((result == null) || (result.length <= 0)) {
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                if (result.length != 1) {
                    return -1;
                }
                id = ByteUtils.toUnsigned(result[0]);
                // A value of 255 means the one-byte id did not settle it, and the two-byte
                // extended id is returned instead. interfaceLock is reentrant, so the fallback can
                // take it again.
                if (id == FF_STATUS) {
                    id = readPrinterIdFallback();
                }
                return id;
            }
        }

        // Exceptions here are logged and leave len at 0 rather than being thrown. The receive
        // buffer is not cleared before the query.
        synchronized (this.printerLock) {
            int len = 0;
            try {
                pause();
                write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
                write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_MODEL));

                len = readInto(inBuffer);
                restore();
            } catch (Exception excp) {
                restore();
                Logger.error("getPrinterId Error " + excp.getMessage());
            }
            // With useEscX1, an empty first reply causes one retry, which first sends the cancel
            // value and then repeats the query.
            if ((len == 0) && (useEscX1)) {
                try {
                    pause();
                    write(ByteUtils.toBytes(PrinterCommands.CANCEL_CODE));
                    write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
                    write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_MODEL));

                    len = readInto(inBuffer);
                    restore();
                } catch (Exception excp) {
                    restore();
                    Logger.error("getPrinterId Error " + excp.getMessage());
                }
            }

            if (len != 1) {
                return -1;
            }

            id = ByteUtils.toUnsigned(inBuffer[0]);
            // Same fallback as the control path. printerLock is already held, and monitors in Java
            // are reentrant, so the nested synchronized block does not deadlock.
            if (id == FF_STATUS) {
                id = readPrinterIdFallback();
            }

            return id;
        }
    }

    /**
     * Always allows the retry on an empty bulk reply.
     */
    @Override
    public int getDeviceInfo() throws CustomException {
        return readPrinterId(true);
    }

    /**
     * Always uses the bulk path, with no retry, and rethrows communication errors. A one-byte
     * reply is returned as is, and a two-byte reply is combined big-endian, so 0x12 0x34 gives
     * 0x1200 | 0x34 = 4660. Any other length gives -1.
     */
    @Override
    public int getDeviceState() throws CustomException {
        int id = 0;
        byte[] inBuffer = new byte[1024];
        int len = 0;

        if (usbConnection == null) {
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
        }

        synchronized (this.printerLock) {
            try {
                pause();
                write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
                write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_TYPE_53));

                len = readInto(inBuffer);
                restore();
            } catch (Exception excp) {
                restore();
                Logger.error("getPrinterId Error " + excp.getMessage());
                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
            }

            if (len != 1) {
                if (len == 2) {
                    id = (ByteUtils.toUnsigned(inBuffer[0]) << 8) | ByteUtils.toUnsigned(inBuffer[1]);
                    return id;
                }
                return -1;
            }
        }

        return ByteUtils.toUnsigned(inBuffer[0]);
    }

    /**
     * All three control replies must have the expected length: 4, 1 and 6 bytes. The first and
     * third must also start with fixed bytes. Any mismatch returns false, and connectUsb stores
     * the result in secondInterface.
     */
    public Boolean verifyInterface() throws CustomException {
        if (usbConnection == null) {
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
        }

        synchronized (this.interfaceLock) {
            byte[] result = this.controlRead(PrinterCommands.VERSION_QUERY);
            if ((result == null) || (result.length != 4)) {
                Logger.error("USB Interface 0 Check 1a Fails");
                return false;
            }
            // Java bytes are signed, but every expected value is below 0x80, so a direct
            // comparison with the int literals is exact.
            if ((result[0] != 0x43) || (result[1] != 0x2e) || (result[2] != 0x45) || (result[3] != 0x2e)) {
                Logger.error("USB Interface 0 Check 1b Fails");
                return false;
            }
            result = this.controlRead(PrinterCommands.USB_PRINTER_ID);
            if ((result == null) || (result.length != 1)) {
                Logger.error("USB Interface 0 Check 2 Fails");
                return false;
            }
            result = this.controlRead(PrinterCommands.USB_FULL_STATUS);
            if ((result == null) || (result.length != 6)) {
                Logger.error("USB Interface 0 Check 3a Fails");
                return false;
            }
            if ((result[0] != 0x10) || (result[1] != 0x0f)) {
                Logger.error("USB Interface 0 Check 3b Fails");
                return false;
            }
        }
        Logger.info("USB Interface 0 Supported");
        return true;

    }

    /**
     * Clears receiveBuffer before writing, so bytes left over from earlier traffic are not taken
     * as the reply. Returns null when nothing arrives; otherwise it returns a new array holding
     * the bytes readBytes gave back.
     */
    @Override
    public byte[] sendAndReceive(byte[] object, int length) throws CustomException {

        int bytesProcessed = 0;

        if ((length < 1) || (length > 1024)) {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Invalid readSize. It must be between 1-1024");
        }

        clearReceiveBuffer();

        pause();
        try {
            this.write(object);
            restore();
        } catch (Exception excp) {
            // restore runs on both paths, so a failed write does not leave the connection paused.
            restore();
            throw excp;
        }

        byte[] result = this.readBytes(length);
        bytesProcessed = (result != null) ? result.length : 0;

        if (bytesProcessed != 0) {
            byte dest[] = new byte[bytesProcessed];
            for (int i = 0; i < bytesProcessed; i++) {
                dest[i] = result[i];
            }
            return dest;
        } else {
            return null;
        }
    }

    /**
     * A null device and a foreign vendor are rejected with different codes before anything is
     * opened. Any earlier connection is closed first.
     */
    @Override
    public int connectUsb(int interfaceClass, UsbDevice usbDevice, Context context) throws CustomException {
        PendingIntent mPermissionIntent;
        if (usbDevice == null) {
            throw new CustomException(CustomException.ERR_DEVICENOTSUPPORTED);
        }

        if (usbDevice.getVendorId() != VENDOR_ID) {
            throw new CustomException(UNSUPPORTED_ERROR_CODE);
        }

        try {
            if (usbConnection != null) {
                usbConnection.close();
                usbConnection = null;
            }

            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Uses the first interface whose class equals interfaceClass. It needs at least two
            // endpoints.
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                usbInterface = usbDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() != interfaceClass) {
                    continue;
                }

                txEndpoint = usbInterface.getEndpoint(0);
                // 0 is the OUT direction, so endpoint 0 becomes tx when it is OUT; otherwise the
                // two endpoints are swapped.
                if (txEndpoint.getDirection() == 0) {
                    rxEndpoint = usbInterface.getEndpoint(1);
                } else {
                    rxEndpoint = txEndpoint;
                    txEndpoint = usbInterface.getEndpoint(1);
                }

                // requestPermission returns at once, and the user's answer arrives later as a
                // broadcast for USB_PERMISSION_ACTION. The code does not wait for it before
                // opening.
                if (!usbManager.hasPermission(usbDevice)) {
                    mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), PendingIntent.FLAG_IMMUTABLE);
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                }

                usbConnection = usbManager.openDevice(usbDevice);
                usbConnection.close();
                usbConnection = usbManager.openDevice(usbDevice);
                try {
                    // A failed claim is ignored, and the connection continues with the interface
                    // possibly unclaimed.
                    usbConnection.claimInterface(usbInterface, forceClaim);
                } catch (Exception excp) {
                }

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // In a USB standard request, type 0x02 with request 1 and value 0 is
                    // CLEAR_FEATURE with ENDPOINT_HALT. Each endpoint's halt is cleared, but only
                    // on SDK levels above JELLY_BEAN.
                    usbConnection.controlTransfer(0x02, 0x01, 0, txEndpoint.getAddress(), null, 0, 0);
                    usbConnection.controlTransfer(0x02, 0x01, 0, rxEndpoint.getAddress(), null, 0, 0);
                }


                open = true;

                Logger.info("Usb device SN:" + usbConnection.getSerial());
                Logger.info("Usb device TX Packet Size:" + txEndpoint.getMaxPacketSize());
                Logger.info("Usb device RX Packet Size:" + rxEndpoint.getMaxPacketSize());

                address = "VID:" + ByteUtils.toHex(usbDevice.getVendorId()) + " PID:" + ByteUtils.toHex(usbDevice.getProductId()) + " SN:" + usbConnection.getSerial();

                // The buffer is cleared before state becomes 1, because at 1 the reader thread
                // starts filling it.
                clearReceiveBuffer();

                state = 1;

                if (Config.sleepMsAfterOpenPort > 0) {
                    Thread.sleep(Config.sleepMsAfterOpenPort);
                }
                // secondInterface decides whether later id queries use control reads or bulk commands.
                if (checkSecondInterface) {
                    secondInterface = verifyInterface();
                } else {
                    Logger.info("USB Interface 0 Forced UnSupported");
                    secondInterface = false;
                }
                return readPrinterId(true);
            }

            Logger.info("Interface " + interfaceClass + " Not found");
            throw new CustomException(UNSUPPORTED_ERROR_CODE);
        } catch (Exception excp) {
            Logger.error("USBConnect Error " + excp.getMessage());
            // disconnect sets state to 2, so a failed connect also ends both background threads.
            // The not-found case thrown above reaches here too and keeps its unsupported code.
            disconnect();
            if (excp instanceof CustomException && ((CustomException) excp).GetErrorCode() == UNSUPPORTED_ERROR_CODE) {
                throw (CustomException) excp;
            }
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED, "Connection Error");
        }
    }

    /**
     * The control path needs exactly two reply bytes, and the bulk path clears receiveBuffer first
     * and sends the query without EPOS_ENTER. Both combine the bytes big-endian, so 0x01 0x2C
     * gives 256 + 44 = 300. Other lengths return -1, and communication failures are thrown.
     */
    public final int readPrinterIdFallback() throws CustomException {
        int id = 0;
        byte[] inBuffer = new byte[1024];

        if (usbConnection == null) {
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
        }

        if (hasSecondInterface()) {
            synchronized (interfaceLock) {
                byte[] result = this.controlRead(PrinterCommands.USB_EXTENDED_ID);
                if ((result == null) || (result.length <= 0)) {
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                if (result.length != 2) {
                    return -1;
                }
                id = (ByteUtils.toUnsigned(result[0]) << 8) | ByteUtils.toUnsigned(result[1]);
                return id;
            }
        }

        clearReceiveBuffer();

        synchronized (this.printerLock) {
            int len = 0;
            try {
                pause();
                write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_EXTENDED));

                len = readInto(inBuffer);
                restore();
            } catch (Exception excp) {
                restore();
                Logger.error("getPrinterIdFF Error " + excp.getMessage());
                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
            }

            if (len != 2) {
                return -1;
            }

            id = (ByteUtils.toUnsigned(inBuffer[0]) << 8) | ByteUtils.toUnsigned(inBuffer[1]);
        }
        return id;
    }
}
