/*
 * Drives a printer over a Bluetooth RFCOMM socket: it opens the link, sends command bytes, reads
 * replies and closes the link again. connectBluetoothDevice chooses one of two connect threads
 * from the device name, polls for up to 4 s until a thread sets the shared open flag, then wraps
 * the socket streams, sets state to 1 and asks for the model id. While state is nonzero, the
 * reader thread copies incoming bytes into receiveBuffer and the keep-alive thread writes a
 * two-byte command after 20 s without traffic; both threads end once disconnect sets state to 2.
 * Every send goes through the synchronized write, and the query methods hold lock and bracket
 * their exchange with pause and restore.
 */
package app.printer.usb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import logging.Logger;
import printer.command.ByteUtils;
import util.Config;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Manages a Bluetooth RFCOMM link to a printer. Two background threads are started in the
 * constructor: one moves incoming bytes into receiveBuffer, the other sends a keep-alive command.
 * After connecting, the field open is true while a socket is connected and false otherwise.
 */
public class BluetoothPrinter2 extends PrinterConnection {
	/**
	 * Returned by getSppUuid, which ServiceRecordConnectThread passes to
	 * createInsecureRfcommSocketToServiceRecord.
	 */
	public static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Monitor held by getDeviceInfo, getDeviceState and getPrinterIdFF so their command and reply
	 * exchanges cannot overlap; write synchronizes on this instance instead.
	 */
	public String lock = "lock";
	/**
	 * Set by the connect threads and cleared by closeConnection and disconnect; write refuses to
	 * run while it is null.
	 */
	public BluetoothSocket socket = null;
	public DataOutputStream outputStream = null;
	public DataInputStream inputStream = null;
	public BluetoothDevice device = null;
	/**
	 * Updated after each flushed write; closeConnection waits until 2000 ms have passed since this
	 * time before it closes the socket.
	 */
	public long lastWriteTime = System.currentTimeMillis();

	/**
	 * Connection modes chosen by connectBluetoothDevice: standard runs InsecureConnectThread,
	 * alternate runs ServiceRecordConnectThread.
	 */
	public static final int MODE_STANDARD = 0;
	public static final int MODE_ALTERNATE = 1;

	/**
	 * Throws CustomException when the platform has no default adapter or the adapter is off;
	 * otherwise copies the bonded set into an array.
	 */
	public static BluetoothDevice[] getBondedDevices()
			throws CustomException {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Logger.info("Bluetooth Not Supported");
			throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR, "Bluetooth Not Supported"); // Device
																		// does
																		// not
																		// support
																		// Bluetooth
		} else {
			Logger.info("Bluetooth Supported");
			if (!mBluetoothAdapter.isEnabled()) {
				throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR,
						"Bluetooth Not Enabled. Turn on bluetooth");
			} else {
				Logger.info("Bluetooth Enabled");
				int _c = mBluetoothAdapter.getBondedDevices().size();
				Logger.info("Bonded devices: " + _c);
				Iterator<BluetoothDevice> it = mBluetoothAdapter
						.getBondedDevices().iterator();
				BluetoothDevice[] _dev = new BluetoothDevice[_c];
				int cnt = 0;
				while (it.hasNext()) {
					_dev[cnt] = it.next();
					cnt++;
				}

				// With no bonded devices the result is null rather than an empty array, so callers
				// must check for null.
				if (cnt == 0)
					return null;
				else {
					BluetoothDevice[] dev = new BluetoothDevice[cnt];
					for (int a = 0; a < _c; a++)
						dev[a] = _dev[a];
					return dev;
				}
			}
		}
	}

	public static UUID getSppUuid() {
		return SPP_UUID;
	}

	/**
	 * Lets the inner connect threads close the enclosing instance's streams and socket.
	 */
	public static void forceClose(BluetoothPrinter2 connection) {
		connection.closeConnection();
	}

	/**
	 * Both threads start here, before any connection exists, and stay idle while state is 0; only
	 * disconnect, by setting state to 2, ends them.
	 */
	public BluetoothPrinter2() {
		open = false;

		readThread = new Thread(new Runnable() {
			public void run() {
				int toRead = 0;
				byte[] chunk = new byte[1024];
				while (true) {
					if (state == 2)
						return;
					// Idle polling every 50 ms until a connection sets state and inputStream.
					if (state == 0 || socket == null || inputStream == null) {
						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
						continue;
					}

					try {
						toRead = 0;
						// read is called only when bytes are waiting, so the thread never blocks
						// in read and sees a change of state promptly.
						if (inputStream.available() > 0)
							toRead = inputStream.read(chunk);
					} catch (Exception e) {
					    // A read error counts as no data, and the loop goes on.
					    toRead = 0;
					}

					if (toRead > 0) {
						// Each chunk is appended while holding receiveBuffer's monitor, so code
						// that holds the same monitor never sees a half-added chunk.
						synchronized (receiveBuffer) {
							for (int c = 0; c < toRead; c++)
								receiveBuffer.add(chunk[c]);
						}
					}
				}
			}
		});
		readThread.start();

		writeThread = new Thread(new Runnable() {
			public void run() {
				// Bytes sent as the keep-alive; any reply reaches receiveBuffer through the reader
				// thread like other input.
				byte batteryCmd[] = new byte[] { 0x00, 0x18 };
				lastActivity = System.currentTimeMillis();
				while (true) {
					if (state == 2)
						return;
					if (state == 0 || inputStream == null) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
						// Keeps resetting the idle clock while unconnected, so the 20 s count
						// starts when the link becomes active, not at construction.
						lastActivity = System.currentTimeMillis();
						continue;
					}
					try {
						// Checking once a second means the keep-alive goes out between 20 and
						// about 21 s after the last write.
						Thread.sleep(1000);
					} catch (Exception e) {
					}

					// keep the link alive after 20 s without traffic
					if (lastActivity + 20000 < System.currentTimeMillis()) {
						// The write error is ignored and lastActivity is reset anyway, so a
						// failing link gets one attempt every 20 s.
						pause();
						try {
							write(batteryCmd);
						} catch (Exception e) {
						}
						lastActivity = System.currentTimeMillis();
						restore();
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

	/**
	 * Accepts readSize from 1 to 1024, clears earlier input so stale bytes are not returned, sends
	 * outBuffer, then returns a copy of what readBytes gives, or null when nothing came back.
	 */
	@Override
	public byte[] sendAndReceive(byte[] outBuffer, int readSize)
			throws CustomException {
		if ((readSize < 1) || (readSize > 1024))
			throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE,
					"Invalid readSize. It must be between 1-1024");

		clearReceiveBuffer();

		pause();

		try {
			write(outBuffer);
			restore();
		} catch (Exception e) {
			// restore runs on both paths, so a failed write does not leave the connection paused.
			restore();
			throw e;
		}

		byte[] inBuffer = readBytes(readSize);
		int readLength = (inBuffer != null ? inBuffer.length : 0);
		if (readLength != 0) {
			byte[] b = new byte[readLength];
			for (int x = 0; x < readLength; x++)
				b[x] = inBuffer[x];
			return b;
		}

		return null;
	}

	/**
	 * Synchronized on this instance, so writes from callers and from the keep-alive thread never
	 * interleave on the stream.
	 */
	@Override
	public synchronized void write(byte[] outBuffer) throws CustomException {
		// The check comes before the active branch, so bytes cannot be queued without a socket
		// either.
		if (this.socket == null) {
			Logger.error("Connection closed");
			throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR, "Connection closed");
		}

		// While active is true, bytes go to queueBytes instead of the socket.
		if (active) {
			Logger.info(outBuffer.length
					+ " Bytes will be add to TransactionPrint Buffer");
			queueBytes(outBuffer);
		} else {
			if (outBuffer.length < 64) {
				try {
					// Stamping lastActivity before sending postpones the next keep-alive.
					lastActivity = System.currentTimeMillis();
					outputStream.write(outBuffer);
					outputStream.flush();
					lastWriteTime = System.currentTimeMillis();
				} catch (Exception e) {
					Logger.error("writeDataToDevice Error " + e.getMessage());
					throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
				}
			} else {
				int written = 0;
				do {
					int remain = outBuffer.length - written;
					// Pieces are at most 64 bytes: 150 bytes go out as 64, 64 and 22, and the loop
					// ends when written reaches 150.
					int toWrite = (remain >= 64) ? 64 : remain;
					try {
						lastActivity = System.currentTimeMillis();
						outputStream.write(outBuffer, written, toWrite);
					} catch (Exception e) {
						Logger.error("writeDataToDevice Error "
								+ e.getMessage());
						throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
					}

					written += toWrite;
				} while (written < outBuffer.length);

				// One flush after all pieces; lastWriteTime changes only if that flush succeeds.
				try {
					outputStream.flush();
				} catch (Exception e) {
					Logger.error("writeDataToDevice Error " + e.getMessage());
					throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
				}
				lastWriteTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void clearReceiveBuffer() throws CustomException {
		super.clearReceiveBuffer();
	}

	@Override
	public void disconnect() throws CustomException {
		// state 2 comes first so both loops exit on their next check; the interrupts cut their
		// sleeps short.
		state=2;
		try {
			readThread.interrupt();
			readThread = null;
			writeThread.interrupt();
			writeThread = null;
		} catch (Exception e) {
		}

		try {
			if (socket != null) {
				// closeConnection can sleep up to 2 s while it waits on lastWriteTime.
				closeConnection();
				// wait 200ms
				if (open) {
					Thread.sleep(200);
					open = false;
				}
				socket = null;
			}
			Logger.info("Connection closed");
		} catch (Exception e) {
			Logger.info("Connection closed ERROR");
		} finally {
			// Runs even when the sleep is interrupted, so socket always ends null.
			socket = null;
		}
	}

	@Override
	public int getCommPortType() {
		return CustomPrinter.COMMTYPE_BLUETOOTH;
	}

	/**
	 * Sends EPOS_ENTER then PRINTER_ID_MODEL and expects exactly one reply byte; any other length
	 * returns -1, and a reply of 0xFF is followed by a second query through getPrinterIdFF.
	 */
	@Override
	public int getDeviceInfo() throws CustomException {
		byte[] buffer = new byte[1024];
		int version = -1;
		// Here open means connected. Code 3 is thrown when there is no connected socket.
		if (socket == null || !open)
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED); // Printer is no connected

		clearReceiveBuffer();

		synchronized (lock) {
			int readbytes;
			try {
				pause();
				write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));

				write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_MODEL));
				readbytes = readInto(buffer);
				restore();
				// restore has already run, so this early return leaves nothing paused.
				if (readbytes != 1) // invalid response
					return -1;

				version = ByteUtils.toUnsigned(buffer[0]);
			} catch (Exception e) {
				restore();
				Logger.error("getPrinterId Error " + e.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR); // Comunication error
			}
			// getPrinterIdFF runs still holding lock, which Java monitors allow to be taken again
			// on the same thread, and it clears receiveBuffer once more.
			if (version == 0xFF)
				version = getPrinterIdFF();
		}
		return version;
	}

	@Override
	public int getDeviceState() throws CustomException {
		byte[] buffer = new byte[1024];
		// This local hides the connection's state field, so nothing here changes the value the
		// threads check.
		int state = -1;
		if (socket == null || !open)
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED); // Printer is no connected

		clearReceiveBuffer();

		synchronized (lock) {
			int readbytes;
			try {
				pause();
				write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
				write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_TYPE_53));
				readbytes = readInto(buffer);
				restore();
				// One byte is the state itself; two bytes are big-endian, so a reply of 0x01 then
				// 0x02 gives 0x0102, which is 258.
				if (readbytes == 1){
					state = ByteUtils.toUnsigned(buffer[0]);
				}else if(readbytes==2)
					state = ByteUtils.toUnsigned(buffer[1]) | (ByteUtils.toUnsigned(buffer[0]) << 8);
				else 
					return -1;
			} catch (Exception e) {
				restore();
				Logger.error("getPrinterId5 Error " + e.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR); // Comunication error
			}
		}
		return state;
	}
	/**
	 * Sends PRINTER_ID_EXTENDED without EPOS_ENTER and reads a two-byte big-endian id; a reply of
	 * any other length returns -1.
	 */
	public final int getPrinterIdFF() throws CustomException {
		byte[] buffer = new byte[1024];
		int version = -1;
		if (socket == null || !open)
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED); // Printer is no connected

		clearReceiveBuffer();

		synchronized (lock) {
			int readbytes;
			try {
				pause();
				write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_EXTENDED));
				readbytes = readInto(buffer);
				restore();
				if (readbytes != 2) // invalid response
					return -1;

				version = ByteUtils.toUnsigned(buffer[1])
						| (ByteUtils.toUnsigned(buffer[0]) << 8);
			} catch (Exception e) {
				restore();
				Logger.error("getPrinterIdFF Error " + e.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR); // Comunication error
			}
		}
		return version;

	}

	@Override
	public int connectBluetoothDevice(BluetoothDevice dv)
			throws CustomException {
		device = dv;

		int mode=MODE_STANDARD;

		String name = device.getName();
		Logger.info("BT Device name: " + name);
		// Devices whose upper-cased name contains S'PRINT-BT connect through the SDP service
		// record instead of a fixed channel. A device with no known name connects the standard way.
		if (name != null && name.toUpperCase(Locale.getDefault()).indexOf("S'PRINT-BT") >= 0) {
			Logger.info("Change the BT connection mode to Alternate...");
			mode = MODE_ALTERNATE;
		} 

		// Asks the adapter to turn on but does not wait, so the connect thread's first attempts
		// may fail and be retried.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			BluetoothAdapter.getDefaultAdapter().enable();
		}
		// An open link is flushed and closed first; a socket that is set but not open is only
		// dropped.
		try { // close the connection
			if (socket != null) {
				if (open) {
					try{
						outputStream.flush();
					}catch(Exception e){}
					closeConnection();
					// wait 200ms
					Thread.sleep(200);
					open = false;
				}
				socket = null;
			}
		} catch (Exception e) {
		}

		try {
			InsecureConnectThread connectThread=null;
			ServiceRecordConnectThread connectThreadAlternate=null;
			// Only the thread for the chosen mode exists; the other stays null, which is why the
			// cancel step below branches on mode.
			if(mode==MODE_STANDARD)
			{
				connectThread=new InsecureConnectThread();
				connectThread.start();
			}else{
				connectThreadAlternate= new ServiceRecordConnectThread();
				connectThreadAlternate.start();
			}
			
			//Wait for completion connection
			long st = System.currentTimeMillis(); // 4 second for connect
			// Polls every 25 ms for up to 4000 ms, waiting for a connect thread to set open. On
			// timeout open is forced false, which ends in the Connection Error path.
			do {
				if (st + 4000 < System.currentTimeMillis()) {
					open = false;
					Logger.error("TO exit from Bluetooth Open Socket...");
					break;
				}
				if (!open) {
					try {
						Thread.sleep(25);
					} catch (Exception e) {
					}
				}
			} while (!open);
			//terminate comunication thread
			try{
				if(mode==MODE_STANDARD)
				{
					// A thread still inside socket.connect may succeed after this; its run then
					// sees stopRequested and closes that socket instead of setting open.
					connectThread.cancel();
					connectThread.interrupt();
				}else{
					connectThreadAlternate.cancel();
					connectThreadAlternate.interrupt();
				}
			}catch(Exception exx){
				
			}

			
			if (open) {
				Logger.info("Bluetooth Open Socket...");
				outputStream = new DataOutputStream(new DataOutputStream(
						socket.getOutputStream()));
				inputStream = new DataInputStream(new DataInputStream(
						socket.getInputStream()));

				// Recorded as "ADDRESS:" plus the device address, then " NAME:" plus the device
				// name.
				address = "ADDRESS:" + device.getAddress() + " NAME:"
						+ device.getName();
				Logger.info("Bluetooth Open Socket OK");
				// Setting state to 1 puts the reader and keep-alive threads to work.
				state = 1;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				// Waits 100 ms plus Config.sleepMsAfterOpenPort before the first query. The return value
				// is the model id from getDeviceInfo, or -1 for a bad reply.
				int cd = Config.sleepMsAfterOpenPort;
				if (cd > 0)
					Thread.sleep(cd);
				return getDeviceInfo();
			} else {
				throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED, "Connection Error");
			}
		} catch (Exception e) {
			Logger.error("BTConnect Error " + e.getMessage());
			// Any failure here, including one from getDeviceInfo, sets state to 2 through
			// disconnect, which ends both background threads before the error is thrown.
			disconnect();
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED, "Connection Error");
		}
	}


	/**
	 * Retries until connected or cancelled. It first tries an insecure socket on RFCOMM channel 1,
	 * then a secure one on the same channel. Success is reported only through open = true.
	 */
	public class InsecureConnectThread extends Thread {
		/**
		 * volatile so the flag set by cancel on the caller's thread is seen by run.
		 */
		public volatile boolean stopRequested=false;
		
        public void cancel()
        {
        	stopRequested=true;
        }
		public InsecureConnectThread() {
			Logger.info("Bluetooth BTConnectStandard... ");
			// Clearing open here keeps the poll in connectBluetoothDevice from seeing an earlier
			// true.
			open = false;
		}

		public void run() {
			open = false;
			boolean success = false;

			while (!stopRequested) {
				// Cancel discovery before connecting
				if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
					try {
						BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					} catch (Exception ex) {
					}
				}

				socket = null;
				try {
					Logger.info("Bluetooth createInsecureRfcommSocket... ");

					// Builds an insecure socket on RFCOMM channel 1 through reflection; if lookup
					// or invoke fails, the error is logged and socket stays null.
					Method m = device.getClass().getMethod(
							"createInsecureRfcommSocket", new Class[] { int.class });

					m.setAccessible(true);

					socket = (BluetoothSocket) m.invoke(device, 1);

					Logger.info("Bluetooth Connecting " + socket);
				} catch (Exception e1) {
					Logger.info("Bluetooth Connect (1) Error " + e1.getMessage());
				} catch (NoSuchMethodError e1) {
					Logger.info("Bluetooth Connect (2) Error " + e1.getMessage());
				}
				if (socket != null) {
					try {
						socket.connect();
						Logger.info("Bluetooth Connect");
						success = true;
					} catch (IOException e) {
						// On a failed connect, the socket is closed and a second one is built with
						// createRfcommSocket on channel 1.
						Logger.info("Try fallback Connection...");
						try {
							socket.close();
						} catch (Exception e3) {
						}
						try {
							// fallback method
							Class<?> clazz = device.getClass();
							Class<?>[] paramTypes = new Class<?>[] { Integer.TYPE };

							Method m = clazz.getMethod("createRfcommSocket",
									paramTypes);
							m.setAccessible(true);
							socket = (BluetoothSocket) m.invoke(device, 1);
							Thread.sleep(50);
							socket.connect();
							Logger.info("Bluetooth Connect(2)");
							success = true;
						} catch (Exception e2) {
							Logger.error("Fallback failed. Cancelling "
									+ e2.getMessage());
							try {
								// Closes the enclosing instance's streams and socket as well,
								// which can wait up to 2 s because of lastWriteTime.
								forceClose(BluetoothPrinter2.this);
								Thread.sleep(200);
							} catch (Exception e3) {
							}
							socket = null;
							try {
								Thread.sleep(50);
							} catch (Exception e3) {
							}
						}
					} catch (Exception e) {
						Logger.error("Bluetooth Connect (4) Error "
								+ e.getMessage());
					} catch (NoSuchMethodError e) {
						Logger.error("Bluetooth Connect (5) Error "
								+ e.getMessage());
					}
				} else {
					Logger.info("Bluetooth Socket Null");
				}

				// A link made after cancel came too late: it is closed, not handed on.
				if (success && stopRequested) {
					forceClose(BluetoothPrinter2.this);
					break;
				}
				if (success) {
					open = true;
					break;
				}
				// After a failed attempt it waits 10 ms and tries again until cancel is called.
				socket = null;
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Connects by service record instead of a fixed channel: discovery starts once, each attempt
	 * creates an insecure socket for getSppUuid and cancels discovery just before connect, and a
	 * failed connect falls back to createRfcommSocket on channel 1 after 500 ms. A null socket is
	 * retried after 200 ms, and any other failure after 130 ms.
	 */
	public class ServiceRecordConnectThread extends Thread {
		public volatile boolean stopRequested=false;
		public void cancel()
        {
        	stopRequested=true;
        }
		public ServiceRecordConnectThread() {
			Logger.info("Bluetooth BTConnectSocketToServiceRecord... ");
			open = false;
		}

		public void run() {
			open = false;
			boolean success = false;

			try {
				BluetoothAdapter.getDefaultAdapter().startDiscovery();
			} catch (Exception ex) {
			}

			while (success == false) {
				if(stopRequested)
					break;
				socket = null;
				try {
					Logger.info("Bluetooth createInsecureRfcommSocketToServiceRecord... ");


					socket = device.createInsecureRfcommSocketToServiceRecord(getSppUuid());

					Logger.info("Bluetooth Connecting " + socket);
				} catch (Exception e1) {
					Logger.info("Bluetooth Connect (1) Error " + e1.getMessage());
				} catch (NoSuchMethodError e1) {
					Logger.info("Bluetooth Connect (2) Error " + e1.getMessage());
				}
				if (socket != null) {
					try {
						BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					} catch (Exception e) {
					}
					try {
						socket.connect();
						Logger.info("Bluetooth Connect");
						success = true;
					} catch (IOException e) {
						Logger.info("Try fallback Connection...");
						try {
							socket.close();
						} catch (Exception e3) {
						}
						try {
							// fallback method
							Class<?> clazz = device.getClass();
							Class<?>[] paramTypes = new Class<?>[] { Integer.TYPE };

							Method m = clazz.getMethod("createRfcommSocket",
									paramTypes);

							socket = (BluetoothSocket) m.invoke(device, 1);
							Thread.sleep(500);
							socket.connect();
							Logger.info("Bluetooth Connect(2)");
							success = true;
						} catch (Exception e2) {
							Logger.error("Fallback failed. Cancelling "
									+ e2.getMessage());
							try {
								forceClose(BluetoothPrinter2.this);
								Thread.sleep(200);
							} catch (Exception e3) {
							}
							socket = null;
							try {
								Thread.sleep(50);
							} catch (Exception e3) {
							}
						}
					} catch (Exception e) {
						Logger.error("Bluetooth Connect (4) Error "
								+ e.getMessage());
					} catch (NoSuchMethodError e) {
						Logger.error("Bluetooth Connect (5) Error "
								+ e.getMessage());
					}
				} else {
					Logger.info("Bluetooth Socket Null");
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
					// Skips the success checks and the 130 ms pause, since no socket was created
					// on this pass.
					continue;
				}

				// A link made after cancel came too late: it is closed, not handed on.
				if (success && stopRequested) {
					forceClose(BluetoothPrinter2.this);
					break;
				}
				if (success) {
					open = true;
					break;
				}
				socket = null;
				try {
					Thread.sleep(130);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Flushes and closes the output stream, closes the input stream, then closes the socket;
	 * errors are swallowed, and fields that are already null are skipped.
	 */
	public final void closeConnection() {

		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (Exception e) {
			}
			try {
				outputStream.close();
			} catch (Exception e) {
			}
			outputStream = null;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			inputStream = null;
		}

		if (socket != null) {
			// leave at least 2 s between the last write and closing the socket
			int acttime = (int) (System.currentTimeMillis() - lastWriteTime);
			// Wait = 2000 minus the ms since the last write: after 500 ms it sleeps 1500 ms, and
			// after 2 s or more it does not sleep.
			acttime = 2000 - acttime;
			if (acttime > 0) {
				try {
					Thread.sleep(acttime);
				} catch (Exception e) {
				}
			}

			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
	}

}
