/*
 * Connects to a printer over TCP, with a UDP side channel for status queries and a UDP broadcast
 * scan that finds printers on the local network. The constructor starts a reader thread that
 * copies incoming socket bytes into the shared receiveBuffer, and a keep-alive thread that writes
 * one byte after 20 seconds without writes. Both threads idle while state is 0 and exit once
 * disconnect sets state to 2. connectTcpPort opens the socket, sets state to 1, probes UDP support
 * and then identifies the device with getDeviceInfo. scanForPrinters runs a PrinterScanner thread
 * and reads its result from static fields.
 */
package app.printer.usb;

import android.content.Context;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import logging.Logger;
import printer.command.ByteUtils;
import util.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class EthernetConnection extends PrinterConnection
{
	/**
	 * Port used when none is given; disconnect also resets port to this value.
	 */
	public static final int DEFAULT_PORT = 9100;
	/**
	 * Number of failed discovery sends after which scan gives up with an error.
	 */
	public static final int RETRY_LIMIT = 5;
	/**
	 * CE_TAG followed by ZERO_TAG forms the discovery request; a reply is only counted when it
	 * contains both CE_TAG and MAC_TAG.
	 */
	public static final String CE_TAG = "<CE>";
	public static final String ZERO_TAG = "<0000>";
	public static final String MAC_TAG = "<MAC>";

	public static final int BROADCAST_PORT = 15000;
	public static final int DISCOVERY_PORT = 15001;
	public static final int UDP_PORT = 15002;

	public static final int CONNECT_TIMEOUT_MS = 3000;

	/**
	 * Both locks are string literals, which Java interns, so every instance holding "lock" shares
	 * one monitor, including SerialConnection's commandLock; commands on different connections
	 * therefore wait for each other.
	 */
	public String commandLock = "lock";
	public String udpLock = "lockUDP";

	/**
	 * Replaced on every connectTcpPort and set to null by disconnect; the reader thread treats a
	 * null socket as not connected.
	 */
	public Socket socket = null;
	public DataInputStream input;
	public DataOutputStream output;

	public String host = null;
	public int port = DEFAULT_PORT;
	

	
	/**
	 * The threads start at construction time, before any connection, and poll state. disconnect
	 * stops them and sets both fields to null, and connectTcpPort does not start new ones.
	 */
	public EthernetConnection() {

		open  = false;
		// Stays true only until connectTcpPort stores the result of the UDP check.
		secondInterface = true;

		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int l;
				int ptr;
				final int RD_LEN = 1024;
				byte[]  readbuf = new byte[RD_LEN];
				// The read timeout is applied once, on the first pass that finds a live socket.
				Boolean init = true;
				while (true)
				{
					
					if (state == 2) break;
					if (state == 0 || socket == null) {
						try {
							Thread.sleep(50);
						}
						catch (Exception ex) {}
						
						continue;
					}
					
					if (init) try { socket.setSoTimeout(readTimeout); }  catch (Exception exc) {}
					init = false;
					
					l = 0;
					try {
						// Reading only when available() is positive keeps read from blocking, so
						// disconnect is seen promptly; the loop does not sleep while connected.
						if (input.available() > 0) {
							l = input.read(readbuf);
						}
					}
					catch (Exception exc) {}
					
					if (l > 0) {
						// Locked because other methods read and clear receiveBuffer at the same
						// time.
						synchronized (receiveBuffer) {
							for (ptr=0; ptr<l; ptr++) { receiveBuffer.add(readbuf[ptr]); }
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
					// Re-entered after each idle period, so the 20-second count restarts whenever
					// the connection comes back.
					lastActivity = System.currentTimeMillis();
					while (true)
					{
						if (state == 2) return;

						if (state == 0 || input == null) {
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

						// Example: lastActivity is 1000 and now is 21001, so 1000 + 20000 < 21001
						// and the byte is sent. Since write also refreshes lastActivity, any
						// normal write postpones the keep-alive.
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
	public int connectTcpPort(String host1, int port1) throws CustomException {
		// host must be stored before the UDP check, because queryUdp sends to this host.
		host = host1;
		port = port1;
		
		Logger.info( "Start Connect..." );
		
		try {
			if (socket != null) {
				if (socket.isConnected()) {
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
				}
				socket = null;
			}

			socket = new Socket();
			socket.connect(new InetSocketAddress(host1, port1), CONNECT_TIMEOUT_MS);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			open = true;
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());

			address = "IP:"+host1+" PORT:"+port1;
			// Setting state to 1 wakes the reader and keep-alive threads.
			state = 1;

			if (Config.sleepMsAfterOpenPort > 0) {
				Thread.sleep(Config.sleepMsAfterOpenPort);
			}

			// secondInterface holds the result of the UDP check. With checkSecondInterface false it is
			// always false.
			if (PrinterConnection.checkSecondInterface) {
				secondInterface = checkUdpSupport();
			}
			else {
				Logger.info( "UDP communication Interface Forced UnSupported" );
				secondInterface = false;
			}

			return getDeviceInfo();
		}
		catch (Exception e) {
			Logger.error("ETHConnect Error " + e.getMessage());
			disconnect();
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED, "Connection Error");
		}

	}
	
	/**
	 * Sends a fixed header with only command[0] inserted to UDP_PORT on host, waits up to
	 * readTimeout for one reply and returns the bytes between the expected reply header and the
	 * last byte. It returns null when binding, sending or receiving fails, on a short reply or on
	 * a wrong header. The local socket is bound to the same fixed port on every call, and
	 * synchronized keeps calls on one instance from overlapping.
	 */
	public synchronized byte[] queryUdp(int[] command) {
		int[] out_header = {0x3C, 0x43, 0x45, 0x3E, 0x3C, 0x53, 0x54, 0x53, 0x4D, 0x4F, 0x51, 0x3E, 0x3C, 0x43, 0x4D, 0x44, 0x3E, 0x3C, command[0], 0x3E};
		byte[] in_header = {0x3C, 0x43, 0x45, 0x3E, 0x3C, 0x53, 0x54, 0x53, 0x4D, 0x4F, 0x41, 0x3E, 0x3C, 0x43, 0x4D, 0x44, 0x3E, 0x3C};
		
		byte[] buffer = new byte[1024];
		int buffLength;
		
		DatagramSocket udpSocket;
		try {
			udpSocket = new DatagramSocket(UDP_PORT);
			udpSocket.setReuseAddress(true);
			udpSocket.setSoTimeout(readTimeout);
		}
		catch (Exception e) { return null; }
						
		try {
			DatagramPacket outPacket = null;
			outPacket = new DatagramPacket(ByteUtils.toBytes(out_header), out_header.length, InetAddress.getByName(host), UDP_PORT);
			udpSocket.send(outPacket);
		}
		catch (Exception e) {
			udpSocket.close();
			return null;
		}

		try {
			DatagramPacket inPacket = new DatagramPacket(buffer, buffer.length);
			udpSocket.receive(inPacket);
			buffLength = inPacket.getLength();
		}
		catch (Exception e) {
			udpSocket.close();
			return null;
		}
		
		udpSocket.close();
		
		
		if (buffLength == 0) return null;
		// The reply needs the header, at least one payload byte and one trailing byte. Example:
		// with an 18-byte header, 19 bytes gives null, and 23 bytes gives a payload of bytes 18 to
		// 21, 4 bytes long.
		if (buffLength <= in_header.length + 1) return null;
		String rbuf = ByteUtils.toAscii(buffer, buffLength);
		String chkStr = ByteUtils.toAscii(in_header, in_header.length);
		// The header is compared as text and must start at offset 0, not just appear somewhere in
		// the reply.
		if (rbuf.indexOf(chkStr) != 0) { // Header not ok
			return null;
		}

		return Arrays.copyOfRange(buffer, in_header.length, buffLength-1);
	}

	@Override
	public synchronized void write(byte[] writeData) throws CustomException {
		if (active) {
			// in transaction mode the data is buffered instead of sent
			Logger.info( writeData.length + " Bytes will be add to TransactionPrint Buffer" );
			queueBytes(writeData );
			return;
		}

		try {
			lastActivity = System.currentTimeMillis();

			output.write(writeData);
			output.flush();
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
		host = null;
		port = DEFAULT_PORT;
		state = 2;
		
		try { readThread.interrupt(); readThread = null; writeThread.interrupt(); writeThread = null; open = false; } catch (Exception e) {}
		
		try {
			open = false;
			if (socket != null) {
				try { socket.close(); } catch (Exception e) {}
				socket = null;
                input = null;
                output = null;
			}
			Logger.info("Connection closed");
		} catch (Exception e) {
			Logger.info("Connection closed ERROR");
		} finally {
			socket = null;
            input = null;
            output = null;
		}
	}

	@Override
	public int getCommPortType() {
		return CustomPrinter.COMMTYPE_ETHERNET;
	}

	@Override
	public int getDeviceInfo() throws CustomException {
		int nRead, info;
		byte[] readBuffer = new byte[1024];

		if (socket == null || socket.isConnected() == false) {
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		if (hasSecondInterface()) {
			synchronized (udpLock) {
				byte[] tmpBuf = queryUdp(PrinterCommands.UDP_PRINTER_ID);
				if (tmpBuf != null && tmpBuf.length > 0) {
					if (tmpBuf.length == 1) { // one-byte printer id
						// Bytes are signed in Java, so 0xFF reads as -1; toUnsigned makes it
						// comparable with 255.
						info = ByteUtils.toUnsigned(tmpBuf[0]);
						/* check FF */
						if (info == 0xFF) {
							return getPrinterIdFF();
						}
						else {
							return info;
						}
					}
				}
				else {
					throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
				}

			}
			return -1;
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

				/* check FF */
				if (info == 0xFF) { return getPrinterIdFF(); }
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

		if (socket == null || socket.isConnected() == false) {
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
	 * Runs three UDP queries in a fixed order, each of which must return an exact length and, for
	 * the first and third, fixed leading bytes. The first failure returns false, and each failure
	 * logs which check failed.
	 */
	public Boolean checkUdpSupport() throws CustomException {
		if (socket == null || socket.isConnected() == false) {
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		synchronized (udpLock) {
			byte[] tmpBuf = queryUdp(PrinterCommands.UDP_VERSION_QUERY);
			if (tmpBuf == null || tmpBuf.length != 4) {
				Logger.error("UDP communication Interface Check 1a Fails");
				return false;
			}
			
			if (tmpBuf[0] != 67 || tmpBuf[1] != 46 || tmpBuf[2] != 69 || tmpBuf[3] != 46) {
				Logger.error("UDP communication Interface Check 1b Fails");
				return false;
			}

			tmpBuf = queryUdp(PrinterCommands.UDP_PRINTER_ID);
			if (tmpBuf == null || tmpBuf.length != 1) {
				Logger.error("UDP communication Interface Check 2 Fails");
				return false;
			}

			tmpBuf = queryUdp(PrinterCommands.UDP_FULL_STATUS);
			if (tmpBuf == null || tmpBuf.length != 6) {
				Logger.error("UDP communication Interface Check 3a Fails");
				return false;
			}

			if (tmpBuf[0] != 16 || tmpBuf[1] != 15) {
				Logger.error("UDP communication Interface Check 3b Fails");
				return false;
			}
		}

		Logger.info( "UDP communication Interface Supported" );
		return true;
	}


	/**
	 * Combines two reply bytes high byte first, for example 0x12, 0x34 giving 4660. Unlike
	 * getDeviceInfo, the TCP path sends no EPOS_ENTER before the query.
	 */
	public final int getPrinterIdFF() throws CustomException {
		int nRead;
		byte[] readBuffer = new byte[1024];

		if (socket == null || socket.isConnected() == false) {
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		if (hasSecondInterface()) {
			synchronized (udpLock) {
				byte[] tmpBuf = queryUdp(PrinterCommands.UDP_EXTENDED_ID);
				if (tmpBuf != null && tmpBuf.length > 0) {
					if (tmpBuf.length == 2) { // two-byte extended printer id
						return (ByteUtils.toUnsigned(tmpBuf[0]) << 8 | ByteUtils.toUnsigned(tmpBuf[1]));
					}
				}
				else {
					throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
				}
			}
			return -1;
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

	/**
	 * Static, so they are shared by every scan; scanForPrinters sets scanTimeout and the scanner
	 * fills foundAddresses.
	 */
	public static int scanTimeout;
	public static String[] foundAddresses;

	public static class PrinterScanner extends Thread {
		public int foundCount = 0;
		/**
		 * Holds the failure, because run cannot throw a checked exception to the thread that
		 * started it.
		 */
		public CustomException error = null;

		public CustomException getError() {
			return error;
		}
		
		/**
		 * Returns the first broadcast address found on an interface whose name contains wlan0 or
		 * eth0, or null when there is none or listing the interfaces fails. IPv6 addresses have no
		 * broadcast, so only IPv4 ones can match.
		 */
		public final InetAddress findBroadcastAddress()
	    {
	        InetAddress broadcastAddress = null;
	        try
	        {
	            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	            
	            while (broadcastAddress == null && interfaces.hasMoreElements())
	            {
	            	NetworkInterface ni = interfaces.nextElement();
	            	String niName = ni.getName();
	            	if (niName.contains("wlan0") || niName.contains("eth0"))
	            	{
	                	for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses())
	                	{
	                		broadcastAddress = interfaceAddress.getBroadcast();
	                		if (broadcastAddress != null)
	                			break;
	                	}
	            	}
	            }
	        }
	        catch (SocketException e)
	        {
	            e.printStackTrace();
	        }
	        
	        return broadcastAddress;
	    }
	    
		/**
		 * Repeats rounds until scanTimeout ms have passed. Each round sends the request to
		 * Config.discoveryAddress and to the local broadcast address, then collects replies until
		 * a 200 ms receive timeout, pauses 300 ms and starts again. Distinct sender addresses are
		 * kept in order, with room for up to 128.
		 */
		public void scan() throws CustomException {
			String[] tmpAddress = new String[128];
			byte[] bufferRead = new byte[1024];

			DatagramSocket broadCastSock = null;
			DatagramSocket listenSock = null;
			
			try {
				broadCastSock = new DatagramSocket(BROADCAST_PORT);
				broadCastSock.setReuseAddress(true);
				broadCastSock.setBroadcast(true);


				listenSock = new DatagramSocket(DISCOVERY_PORT);
				listenSock.setSoTimeout(200);
			} catch (Exception e) {
				if (broadCastSock != null) broadCastSock.close();
				error = new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR, "Socket Creation Error");
				return;
			}

			int numErr = 0;

			long timeOut = System.currentTimeMillis();

			
			while (true) {
				InetAddress broadAddress = null;

				if (System.currentTimeMillis() > timeOut + scanTimeout) {
					/*-- timeout --*/
					break;
				}

				try {
					// An unresolvable discovery address throws here and counts as a failed send.
					InetAddress broadAddr = InetAddress.getByName(Config.discoveryAddress);

					try {
						broadAddress = findBroadcastAddress();
					} catch (Exception e) {
					}
					
					if (broadAddr != null) {
						DatagramPacket sendPack = new DatagramPacket((CE_TAG + ZERO_TAG).getBytes(), (CE_TAG + ZERO_TAG).length(), broadAddr, BROADCAST_PORT);
						broadCastSock.send(sendPack);
					}
					
					if (broadAddress != null) {
						DatagramPacket sendPack = new DatagramPacket((CE_TAG + ZERO_TAG).getBytes(), (CE_TAG + ZERO_TAG).length(), broadAddress, BROADCAST_PORT);
						broadCastSock.send(sendPack);
					}
				} catch (Exception e) {
					numErr++;
					Logger.error("Send UDP error: Try " + numErr + " of 5 Error:" + e.toString());
					if (numErr >= RETRY_LIMIT) {
						listenSock.close();
						broadCastSock.close();
						error = new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR, "Send UDP message Error");
						return;
					}
					try {
						Thread.sleep(1200);
					} catch (Exception ex) {
					}
					// After a failed send the scan window restarts from now, so retries extend the
					// total scan time.
					timeOut = System.currentTimeMillis();
				}

				while (true) {
					try {
						DatagramPacket inPacket = new DatagramPacket(bufferRead, bufferRead.length);
						listenSock.receive(inPacket);

						String rbuf = ByteUtils.toAscii(bufferRead, inPacket.getLength());
						if (rbuf.indexOf(CE_TAG) == -1 || rbuf.indexOf(MAC_TAG) == -1) continue;
						
						// Strips the slash that InetAddress.toString puts before the numeric
						// address.
						String addr = inPacket.getAddress().toString().replace("/", "");
						int i;
						for (i = 0; i < foundCount; i++) {
							if (addr.compareTo(tmpAddress[i]) == 0) {
								break;
							}
						}
						// Linear duplicate check: a printer that answers in several rounds is
						// stored only once.
						if (i >= foundCount)
							tmpAddress[foundCount++] = addr;
					} catch (Exception e) {
						try {
							Thread.sleep(300);
						} catch (Exception ex) {
						}
						break;
					}
				}
			}
			
			listenSock.close();
			broadCastSock.close();

			// The result is copied to an array of exact length, or set to null when no printer
			// answered.
			if (foundCount != 0) {
				foundAddresses = new String[foundCount];
				for (int i = 0; i < foundCount; i++) {
					foundAddresses[i] = tmpAddress[i];
				}
			} else {
				foundAddresses = null;
			}
		}

		@Override
		public void run() {
			try {
				scan();
			}
			catch (CustomException e) {
				error = e;
			}
		}
	}

	/**
	 * Blocks the caller until the scan thread finishes, so the call is synchronous. timeout is in
	 * milliseconds and is compared with the system clock. It returns null when nothing was found
	 * and rethrows any error the scanner recorded.
	 */
	public static String[] scanForPrinters(int timeout, Context contextp) throws CustomException {
		foundAddresses = null;
		scanTimeout = timeout;

		PrinterScanner scanner = new PrinterScanner();

		scanner.start();
		try { scanner.join(); } catch (Exception e) {}
		
		CustomException e = scanner.getError(); 
		if (e != null) {
			throw e;
		}
		
		return foundAddresses;
	}
}
