/*
 * Connects to a printer through a serial device file, writing through a FileOutputStream and
 * reading through a FileInputStream opened on the same path. As in the TCP connection, the
 * constructor starts a reader thread that copies available bytes into receiveBuffer and a
 * keep-alive thread that writes one byte after 20 seconds without writes. The state field gates
 * both threads: 0 idles them, 1 runs them, and 2, set by disconnect, ends them. connectSerial
 * opens the streams and identifies the device. Every query uses the streams under commandLock,
 * with no UDP path.
 */
package app.printer.usb;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import logging.Logger;
import printer.command.ByteUtils;
import util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class SerialConnection extends PrinterConnection {

	/**
	 * The literal is interned, so this monitor is the same object as EthernetConnection's
	 * commandLock.
	 */
	public String commandLock = "lock";

	public File portFile;
	public FileOutputStream portOut = null;
	public FileInputStream portIn = null;

	public static final ByteBuffer buffer = ByteBuffer.allocate(4096 );

	/**
	 * Threads start before any port is opened and wait for state 1 and a non-null portIn.
	 * disconnect stops them for good, and connectSerial does not restart them.
	 */
	public SerialConnection() {
		portFile = null;
		open = false;

		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int l;
				final int RD_LEN = 1024;
				byte[]  readbuf = new byte[RD_LEN];
				while (true)
				{
					if (state == 2) break;
					if (state == 0 || portIn == null) {
						try {
							Thread.sleep(50);
						}
						catch (Exception exc) {
						}
						continue;
					}

					l = 0;
					try {
						// The available() check keeps read from blocking, so a state change to 2
						// is noticed on the next pass.
						if (portIn.available() > 0) {
							l = portIn.read(readbuf);
						}
					}
					catch (Exception exc) {}

					if (l > 0) {
						synchronized (receiveBuffer) {
							for (int i=0; i<l; i++) { receiveBuffer.add(readbuf[i]); }
						}
					}

				}
			}
		});

		readThread.start();


		writeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// keep-alive byte sent after 20 seconds without activity
				byte[] kaByte = new byte[1];
				kaByte[0] = 24;

				while (true)
				{
					// Reset whenever the inner loop is re-entered after idling, so the 20-second
					// count starts fresh.
					lastActivity = System.currentTimeMillis();
					while (true)
					{
						if (state == 2) return;

						if (state == 0 || portIn == null) {
							try {
								Thread.sleep(100);
							}
							catch (Exception exc) {
							}
							break;
						}

						try {
							Thread.sleep(1000);
						}
						catch (Exception exc) {
						}

						// Example: lastActivity 5000 and now 25001 gives 25000 < 25001, so the
						// keep-alive byte is written.
						if (lastActivity+20000 < System.currentTimeMillis()) {
							pause();

							try { write(kaByte); }
							catch (Exception exc) {}

							lastActivity = System.currentTimeMillis();

							restore();
						}
					}
				}
			}
		});

		writeThread.start();
	}

	@Override
	public void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	@Override
	public int connectSerial(String path) throws CustomException {
		try {
			portFile = new File(path);
			portOut = new FileOutputStream(portFile);
			portIn = new FileInputStream(portFile);
			this.address = "DEVPORT:"+path;
			// The device queries refuse to run unless open is true, so it must be set before
			// getDeviceInfo below.
			open = true;
			state = 1;
			if (Config.sleepMsAfterOpenPort > 0) {
				Thread.sleep(Config.sleepMsAfterOpenPort);
			}

			return getDeviceInfo();
		}
		catch (Exception e) {
			Logger.error("COMConnect Error " + e.getMessage());
			disconnect();
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED, "Connection Error");
		}
	}

	@Override
	public synchronized void write(byte[] writeData) throws CustomException {
		if (active) {
			// in transaction mode the data is buffered instead of sent
			lastActivity = System.currentTimeMillis();

			Logger.info( writeData.length + " Bytes will be add to TransactionPrint Buffer" );

			queueBytes(writeData );
			return;
		}

		try {
			lastActivity = System.currentTimeMillis();
			portOut.write(writeData);
			portOut.flush();
		} catch (Exception e) {
			throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
		}
	}

	@Override
	public byte[] sendAndReceive(byte[] data, int readSize) throws CustomException {
		if (readSize < 1 || readSize > 1024) {
			throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Invalid readSize. It must be between 1-1024");
		}

		int ptr;

		clearReceiveBuffer();
		pause();


		try {
			write(data);
			restore();
		} catch (Exception e) {
			restore();
			throw e;
		}

		byte[] rc = readBytes(readSize);
		int len = 0;
		if ( rc != null ) {
			len = rc.length;
		}
		if (len != 0) {
			byte[] rcData = new byte[len];
			for (ptr = 0; ptr < len; ptr++) rcData[ptr] = rc[ptr];
			return rcData;
		} else {
			return null;
		}
	}

	@Override
	public void clearReceiveBuffer() throws CustomException {
		super.clearReceiveBuffer();
	}

	@Override
	public void disconnect() throws CustomException {
		state = 2;

		try { readThread.interrupt(); readThread = null; writeThread.interrupt(); writeThread = null; open = false; } catch (Exception e) {}

		try {
			portFile = null;
			open = false;
			if (portOut != null) {
				try {	portOut.close(); } catch (Exception e) {}
				portOut = null;
			}
			if (portIn != null) {
				try { portIn.close(); } catch (Exception e) {}
				portIn = null;
			}
			Logger.info("Connection closed");
		} catch (Exception e) {
			Logger.info("Connection closed ERROR");
		} finally {
			portFile = null;
			portIn = null;
			portOut = null;
		}
	}

	@Override
	public int getCommPortType() {
		return CustomPrinter.COMMTYPE_COM;
	}

	@Override
	public int getDeviceInfo() throws CustomException {
		int nRead, info;
		byte[] readBuffer = new byte[1024];

		if (portIn == null || !open) {
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		clearReceiveBuffer();
		synchronized (commandLock) {
			try {
				pause();
				write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
				write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_MODEL));
				nRead = readInto(readBuffer);
				restore();
			} catch (Exception e) {
				restore();
				Logger.error("getPrinterId Error " + e.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
			}

			if (nRead == 1) { // one-byte printer id
				info = ByteUtils.toUnsigned(readBuffer[0]);
				if (info == 0xFF) {
					return getPrinterIdFF();
				}
				else {
					return info;
				}
			}
		}
		return -1;
	}

	@Override
	public int getDeviceState() throws CustomException {
		int nRead;
		byte[] readBuffer = new byte[1024];

		if (portIn == null || !open) {
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		clearReceiveBuffer();
		synchronized (commandLock) {
			try {
				pause();
				write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
				write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_TYPE_53));
				nRead = readInto(readBuffer);
				restore();
			} catch (Exception e) {
				restore();
				Logger.error("getPrinterId Error " + e.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
			}

			if (nRead == 1) { // one-byte answer
				return ByteUtils.toUnsigned(readBuffer[0]);
			}
			if (nRead == 2) { // two-byte answer
				return (ByteUtils.toUnsigned(readBuffer[0]) << 8 | ByteUtils.toUnsigned(readBuffer[1]));
			}
		}
		return -1;
	}

	/**
	 * Sends only the extended id query, without EPOS_ENTER, and combines two reply bytes high byte
	 * first, for example 0x01, 0x00 giving 256.
	 */
	public final int getPrinterIdFF() throws CustomException {
		int nRead;
		byte[] readBuffer = new byte[1024];

		if (portIn == null || !open) {
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		clearReceiveBuffer();
		synchronized (commandLock) {
			try {
				pause();
				write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_EXTENDED));
				nRead = readInto(readBuffer);
				restore();
			} catch (Exception e) {
				restore();
				Logger.error("getPrinterIdFF Error " + e.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
			}
			if (nRead == 2) { // two-byte extended printer id
				return (ByteUtils.toUnsigned(readBuffer[0]) << 8 | ByteUtils.toUnsigned(readBuffer[1]));
			}
		}
		return -1;
	}
}
