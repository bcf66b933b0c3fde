package app.printer.usb;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import it.custom.printer.api.android.CustomException;

import logging.Logger;
import printer.command.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PrinterConnection
{
    // Connection Properties
    public static Boolean checkSecondInterface = true;
    /**
     * Read timeout in milliseconds, used by readInto and readBytes.
     */
    public int readTimeout = 1000;
    public int retryDelay = 500;

    // Cached Printer Properties
    public String address = "";

    // Connection and Data Transmission Properties
    public Boolean open = false;
    public int state = 0;
    /**
     * Readers lock this vector itself while copying and clearing it, so each copy-then-clear step
     * is atomic.
     */
    public Vector<Byte> receiveBuffer = new Vector<Byte>();
    public Thread readThread = null;
    public long lastActivity = System.currentTimeMillis();
    public Thread writeThread = null;

    // Data queuing for sending on next write
    public List<Byte> sendBuffer;

    // Set when the second interface (USB control reads or UDP) is used for queries
    public Boolean secondInterface = false;

    // Flag for active printers
    public Boolean active = false;

    // Flag for resetting active state
    public Boolean savedActive = false;

    /**
     * Check if queries go through the second interface
     * @return Boolean true/false
     */
    public Boolean hasSecondInterface()
    {
        return secondInterface;
    }

    public PrinterConnection()
    {
        // Create new sendBuffer
        sendBuffer = new ArrayList<Byte>();
    }

    public int connectBluetoothDevice(BluetoothDevice device) throws CustomException
    {
        return 0;
    }

    public int connectBluetoothDeviceContext(BluetoothDevice device, Context context) throws  CustomException
    {
        return 0;
    }

    // Open a serial device file
    public int connectSerial(String path) throws CustomException
    {
        return 0;
    }

    // Connect to TCP Server on a port
    public int connectTcpPort(String ipAddress, int port) throws CustomException {
        return 0;
    }

    // Connect To USB Device
    public int connectUsb(int interfaceClass, UsbDevice device, Context context) throws CustomException {
        return 0;
    }

    // Reset the queued bytes
    public void clearSendBuffer()
    {
        // Replaces the list rather than emptying it. A list taken earlier through the public field
        // is left untouched.
        sendBuffer = new ArrayList<Byte>();
    }

    // Queue Byte Array
    public void queueBytes(byte[] m)
    {
        for (byte o : m)
        {
            sendBuffer.add(o);
        }
    }

    // Queue Int Array of Bytes
    public void queueEncodedBytes(int[] m)
    {
        for (int o : m)
        {
            sendBuffer.add(ByteUtils.toByte(o));
        }
    }

    // Queue Single Byte
    public void queueByte(byte m)
    {
        sendBuffer.add(m);
    }

    // Queue Byte From Int
    public void queueByteFromInt(int m)
    {
        sendBuffer.add(ByteUtils.toByte(m));
    }

    public int getPendingCount()
    {
        return sendBuffer.size();
    }

    public byte[] getPendingBytes()
    {
        // Copies the queue without removing anything. Call clearSendBuffer to empty it.
        byte[] t = new byte[sendBuffer.size()];
        for(int i=0; i < sendBuffer.size(); i++)
        {
            t[i] = sendBuffer.get(i).byteValue();
        }
        return t;
    }

    // Write Data to Connection
    public synchronized void write(byte[] data) throws CustomException
    {
    }

    // Read Data from Connection
    public synchronized int readInto(byte[] buffer) throws CustomException
    {
        // Busy-polls without sleeping until data arrives or readTimeout ms pass. All buffered
        // bytes are taken at once, so buffer must be at least that large or the copy throws.
        long startTime = System.currentTimeMillis();
        long now = 0;

        while (true)
        {
            Byte[] tmp;
            synchronized (receiveBuffer)
            {
                tmp = new Byte[receiveBuffer.size()];
                tmp = receiveBuffer.toArray(tmp);
                receiveBuffer.clear();
            }
            if (tmp.length != 0)
            {
                for (int i = 0; i < tmp.length; i++)
                {
                    buffer[i] = tmp[i];
                }
                return tmp.length;
            }
            now = System.currentTimeMillis();
            // No data within readTimeout gives CustomException code 4.
            if (startTime + readTimeout < now)
            {
                Logger.error("Read Data Timeout");
                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
            }
        }
    }

    // Read All Data From Connection
    public synchronized byte[] readAll() throws CustomException
    {
        // Drains everything buffered. With nothing received the result is an empty array.
        synchronized(receiveBuffer)
        {
            if(receiveBuffer.size() >= 0)
            {
                byte[] data = new byte[receiveBuffer.size()];
                Byte[] temp = new Byte[data.length];
                temp = receiveBuffer.toArray(temp);
                for(int i=0; i<data.length; i++)
                    data[i] = temp[i];
                receiveBuffer.removeAllElements();
                return data;
            }
        }
        return null;
    }

    // Read Bytes From Connection
    public synchronized byte[] readBytes(int x) throws CustomException
    {
        long startTime = System.currentTimeMillis();
        long now = 0;

        for(;;)
        {
            synchronized(receiveBuffer)
            {
                // Waits for at least x bytes. For example, with 7 buffered and x = 4, bytes 3 to 6
                // are returned and bytes 0 to 2 are discarded. x = 0 returns an empty array at
                // once.
                if(receiveBuffer.size() >= (x))
                {
                    Byte[] temp = new Byte[receiveBuffer.size()];
                    temp = receiveBuffer.toArray(temp);
                    receiveBuffer.removeAllElements();
                    // Only the last x received bytes are returned
                    byte[] buffer = new byte[x];
                    for(int i=0; i<x; i++)
                    {
                        buffer[i] = temp[temp.length - x + i];
                    }
                    return buffer;
                }
            }
            now = System.currentTimeMillis();
            // On timeout, fewer than x bytes remain buffered and are kept for the next read.
            if(startTime+readTimeout < now)
            {
                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
            }
        }
    }

    // Write Data to connection then read back required number of bytes
    public byte[] sendAndReceive(byte[] data, int bytes) throws CustomException
    {
        return null;
    }

    public void pause()
    {
        // pause and resume both save the current flag first. restore therefore returns to the
        // state before whichever of them ran last.
        savedActive = active;
        active = false;
    }

    public void resume()
    {
        savedActive = active;
        active = true;
    }

    public void restore()
    {
        active = savedActive;
    }

    public boolean getActive()
    {
        return this.active;
    }

    public void setActive(boolean activeState) {
        // Sets both flags, so a later restore keeps this value.
        this.active = activeState;
        this.savedActive = activeState;
    }

    public void clearReceiveBuffer() throws CustomException
    {
        synchronized(receiveBuffer)
        {
            if(receiveBuffer.size() > 0)
            {
                receiveBuffer.removeAllElements();
            }
        }
    }

    // Disconnect From Device
    public void disconnect() throws CustomException
    {
    }

    // Get the CustomPrinter.COMMTYPE_ value of this link
    public int getCommPortType()
    {
        return 0;
    }

    // Get Printer Device Information
    public int getDeviceInfo() throws CustomException
    {
        return 0;
    }

    public int getDeviceState() throws CustomException
    {
        return 0;
    }

    // Get Printer Address2
    public String getAddress2()
    {
        return address;
    }

    // Get Connection Status
    public boolean isClosed()
    {
        // Reflects only the open flag, not whether a connection was ever made.
        return !open;
    }
}
