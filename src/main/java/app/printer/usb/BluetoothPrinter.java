/*
 * Drives a printer over Bluetooth LE through the Android GATT API. A static scan collects
 * advertisements into a shared list through one reused callback, then keeps named devices whose
 * manufacturer id matches, removing duplicate addresses. Connecting runs a fixed chain of
 * asynchronous steps: connect, service discovery, MTU request and notification enable. Each step
 * is started here and ended by a method of gattCallback that notifies the lock object the
 * connecting thread waits on. Writes go to the tx characteristic in chunks of at most 512 bytes,
 * while replies arrive as rx notifications appended to receiveBuffer, which the query methods read
 * under printLock.
 */
package app.printer.usb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.SparseArray;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import logging.Logger;
import printer.command.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothPrinter extends PrinterConnection {
	/**
	 * Read by the scan callback: results are stored only while this is true, so advertisements
	 * delivered outside scanForDevices are dropped.
	 */
	public static boolean scanning=false;
	/**
	 * Shared by all instances; scanForDevices replaces it with a fresh list at each scan start,
	 * and the callback appends to whichever list is current.
	 */
	public static ArrayList<ScanResult> scanResults = new ArrayList<>();
	/**
	 * Created on the first scan and reused, so startScan, stopScan and flushPendingScanResults all
	 * get the same callback object.
	 */
	public static ScanCallback scanCallback = null;
	public BluetoothGatt gatt = null;
	public BluetoothGattCharacteristic txCharacteristic = null;
	public BluetoothGattCharacteristic rxCharacteristic = null;
	public BluetoothGattDescriptor notificationDescriptor =null;
	/**
	 * Each of these locks is a fresh object made just before its GATT request is issued, and the
	 * matching gattCallback method synchronizes on it to notify the waiting thread; that is why
	 * each is assigned before its request goes out.
	 */
	public Object connectLock = null;
	public Object servicesLock = null;
	public Object txrxLock = null;
	public Object writeLock = null;
	public Object mtuLock = null;
	/**
	 * A String literal is interned, so every instance shares this one monitor and queries on
	 * different printers run one at a time.
	 */
	public String printLock = "lock";

	public long lastWriteTime = System.currentTimeMillis();

	/**
	 * Blocks the caller for to milliseconds while scanning, then returns the distinct named
	 * devices whose first manufacturer-data key matches. Returns null when no advertisement was
	 * seen at all, but an empty array when results exist and none pass the filter.
	 */
	public static BluetoothDevice[] scanForDevices(int to) throws CustomException {
		BluetoothLeScanner btScanner;
		BluetoothAdapter btAdapter;
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(btAdapter==null) {
				Logger.info("Bluetooth Not Supported");
				throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR, "Bluetooth Not Supported");
		}
		else {
			Logger.info("Bluetooth Supported");
			if (btAdapter.isEnabled()) {
				Logger.info("Bluetooth Enabled");
			} else {
				throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR, "Bluetooth Not Enabled. Turn on bluetooth");
			}				
		}

		scanResults= new  ArrayList<ScanResult>();
		if(BluetoothPrinter.scanCallback == null) {
			BluetoothPrinter.scanCallback = BluetoothPrinter.createScanCallback();
		}
		BluetoothPrinter.scanning = true;

		btScanner = btAdapter.getBluetoothLeScanner();
		btScanner.startScan(BluetoothPrinter.scanCallback);
		Logger.info("Start search from Bluetooth LE ...");

		// No other code can reach this object, so wait only ends when the timeout runs out or the
		// thread is interrupted; with to equal to 0 it waits until interrupted.
		Object lockScan = new Object();
		synchronized (lockScan) {
			try {
				lockScan.wait(to);
			} catch (InterruptedException ignored) {
				Logger.info("TO(1) exit from Bluetooth LE ...");
			} catch (Exception ignored) {
				Logger.info("TO(2) exit from Bluetooth LE ...");
			}
		}
		Logger.info("End search from Bluetooth LE ...");

		btScanner.stopScan(BluetoothPrinter.scanCallback);
		Logger.info("End search from Bluetooth LE ...");
		
        btScanner.flushPendingScanResults(BluetoothPrinter.scanCallback);
		// Cleared only after the flush request, so the callback keeps storing results up to this
		// point.
		BluetoothPrinter.scanning = false;
		
		if (scanResults.size()==0) {
			Logger.error("No devices Bluetooth LE found!");
			return null;
		}
		int i,j;
   		Logger.info("Start filter "+scanResults.size()+" devices  ...");
   		boolean bFound=false;
		ArrayList<BluetoothDevice> btDevices;
		btDevices = new  ArrayList<BluetoothDevice>();
	   	for (j=0;j<scanResults.size();j++)	{
			BluetoothDevice bd=scanResults.get(j).getDevice();
			// Devices with a null or an empty name are both skipped.
			if (bd.getName()==null) continue;
			if (bd.getName().length()==0) continue;

			// keep only devices whose first manufacturer id matches the printer's
			SparseArray<byte[]> data = scanResults.get(j).getScanRecord().getManufacturerSpecificData();
			if(data.size() < 1 || ((data.keyAt(0) & 0x0000FFFF) != 0x0DD4)) continue;
		   	// One device usually sends many advertisements, so a linear search by address keeps
		   	// only the first result for each device.
		   	bFound = false;
		    for(i=0;i<btDevices.size();i++) {
		    	BluetoothDevice btDevice = btDevices.get(i);
		   		if (btDevice.getAddress().compareTo(bd.getAddress())==0) {
		   			bFound=true;
		   			break;
		   		}
		    }
		    if (!bFound) {
		    	btDevices.add(bd); 
		    }
		}
		
   		BluetoothDevice[]  btDevicesArray = btDevices.toArray(new BluetoothDevice[btDevices.size()]);
   		return btDevicesArray;
	}

	/**
	 * Runs the connection chain on the calling thread and returns the printer id from
	 * getDeviceInfo. When a step fails it closes the GATT client and throws
	 * ERR_PRINTERNOTCONNECTED. The waits add up to at most 5 + 2 + 4 + 2 = 13 seconds before the
	 * first query is sent.
	 */
	@Override
	public int connectBluetoothDeviceContext(BluetoothDevice btDevice, Context context) throws CustomException {
		boolean bTimeout =false;
		// Created before connectGatt because onConnectionStateChange synchronizes on it and can
		// fire as soon as the request is out.
		connectLock = new Object();
		Logger.info("Start connection ...");
		// autoConnect is false, which requests a direct connection, and TRANSPORT_LE forces the LE
		// transport.
		BluetoothGatt client = btDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
		Logger.info("Start waiting connection ...");

		synchronized (connectLock) {
			try {
				connectLock.wait(5000);
			} catch (InterruptedException ignored) {
				Logger.error("TO waiting connection ...");
				bTimeout=true;
			}
		}
		// gatt is still null when no connection callback came within the 5 s.
		if (bTimeout || gatt == null) {
			if (client != null)
				client.close();
			Logger.error("Connect timeout");
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}
		Logger.info("Connected!");
	
		bTimeout =false;
		Logger.info("Start discoverServices ...");
		// Only a discovery reporting GATT_SUCCESS notifies this lock.
		servicesLock = new Object();
		gatt.discoverServices();
		Logger.info("Start waiting discoverServices ...");
		synchronized (servicesLock) {
			try {
				servicesLock.wait(2000);
			} catch (InterruptedException ignored) {
				Logger.error("TO waiting discoverServices ...");
				bTimeout=true;
			}
		}
		if (bTimeout) {
			gatt.close();
			Logger.error("discover Services timeout");
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}
		Logger.info("discoverServices Finished!");

		if (gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH))
			Logger.info("requestConnectionPriority OK!");
		else
			Logger.error("requestConnectionPriority faled");


		bTimeout =false;
		Logger.info("Start set Mtu ...");
		mtuLock = new Object();
		// Requests a 240-byte MTU. onMtuChanged notifies the lock whatever MTU and status the
		// stack reports, so a smaller agreed value is accepted here too.
		gatt.requestMtu(240);
		Logger.info("Start set Mtu ...");
		synchronized (mtuLock) {
			try {
				mtuLock.wait(4000);
			} catch (InterruptedException ignored) {
				Logger.error("TO waiting set Mtu ...");
				bTimeout=true;
			}
		}
		if (bTimeout) {
			gatt.close();
			Logger.error("set Mtu timeout");
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}
		Logger.info("set Mtu Finished!");

		bTimeout = false;
		Logger.info("Start Init TXRX ...");
		boolean bFound=false;
		txCharacteristic=null;
		rxCharacteristic=null;
		// Services and characteristics are matched by their upper-cased UUID text, so the letter
		// case the stack uses does not matter.
		for (int i = 0; i < gatt.getServices().size(); i++) {
			BluetoothGattService service = gatt.getServices().get(i);
			if (service.getUuid().toString().toUpperCase().compareTo("43555354-5352-5643-3031-435553544F4D")!=0) {
				continue;
			}

			for (int k=0;k<service.getCharacteristics().size();k++) {
				BluetoothGattCharacteristic c=gatt.getServices().get(i).getCharacteristics().get(k);

				if (c.getUuid().toString().toUpperCase().compareTo("43555354-4348-4152-3131-435553544F4D")==0)
					txCharacteristic = c;
				else if (c.getUuid().toString().toUpperCase().compareTo("43555354-4348-4152-3132-435553544F4D")==0)
					rxCharacteristic = c;
				else
					continue;
				// Set once both characteristics have been seen, in either order.
				if (rxCharacteristic!=null && txCharacteristic!=null)  {
					bFound=true;
					break;
				}
			}
		}
		if (!bFound) {
			gatt.close();
			Logger.error("Impossibile to find the correct Characteristics!");
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		// Assigned before the descriptor write below because onDescriptorWrite synchronizes on it.
		txrxLock = new Object();
		// WRITE_TYPE_DEFAULT is a write with response, so onCharacteristicWrite arrives only after
		// the printer acknowledges; write() waits on that callback.
		txCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		// This only enables delivery of rx notifications to onCharacteristicChanged on the phone
		// side.
		boolean bNote = gatt.setCharacteristicNotification(rxCharacteristic, true);
		if(!bNote) {
			gatt.close();
			Logger.error("Seting proper notification status for characteristic failed!");
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}

		Logger.info("Start waiting Init TXRX ...");
		synchronized (txrxLock) {
			try {
				// The rx characteristic's client configuration descriptor switches its
				// notifications on at the printer; onDescriptorWrite then ends this wait.
				notificationDescriptor = rxCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				notificationDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(notificationDescriptor);
				txrxLock.wait(2000);
			} catch (InterruptedException ignored) {
				Logger.error("TO waiting Init TXRX ...");
				bTimeout=true;
			}
		}
		if (bTimeout) {
			gatt.close();
			Logger.error("Init TXRX timeout");
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
		}
		Logger.info("Init TXRX Finished!");

		// getDeviceInfo and the other queries throw code 3 unless open is true, so it is set
		// before the first query.
		this.open = true;

		int ret_info = getDeviceInfo();
		return ret_info;
	}

	/**
	 * The stack calls these methods on its own thread, not on the thread waiting in
	 * connectBluetoothDeviceContext or write. Methods that end a step notify that step's lock, and
	 * the others only log.
	 */
	public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				
				super.onCharacteristicChanged(gatt, characteristic);
				Logger.info("onCharacteristicChanged");
				// The bytes of each notification are appended in order while the buffer's monitor
				// is held, so other code that synchronizes on receiveBuffer never sees part of a
				// notification.
				if (characteristic.getValue().length>0) {
					synchronized (receiveBuffer) {
						for (int i = 0; i < characteristic.getValue().length; i++) {
							receiveBuffer.add(characteristic.getValue()[i]);
						}
					}
				}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			Logger.info("onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Logger.info("onCharacteristicWrite");
			// writeLock is replaced before each characteristic write, so this wakes the thread
			// waiting for the write in flight.
			synchronized (writeLock) {
				writeLock.notifyAll();
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			Logger.info("onConnectionStateChange");

			// Only the connected state is acted on; a disconnect is logged and leaves gatt and
			// open unchanged.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Logger.info(("BluetoothProfile.STATE_CONNECTED"));
				BluetoothPrinter.this.gatt = gatt;
				synchronized (connectLock) {
					connectLock.notifyAll();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Logger.info(("BluetoothProfile.STATE_DISCONNECTED"));
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			Logger.info("onDescriptorRead");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			Logger.info("onDescriptorWrite");
			synchronized (txrxLock) {
				txrxLock.notifyAll();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			Logger.info("onMtuChanged : mtu=" + mtu + " status=" + status);
			synchronized (mtuLock) {
				mtuLock.notifyAll();
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			Logger.info("onReadRemoteRssi");
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
			Logger.info("onReliableWriteCompleted");
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			Logger.info("onServicesDiscovered");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Logger.info("BluetoothGatt.GATT_SUCCESS");
				// The same client object is stored again after discovery; the connect step already
				// set it.
				BluetoothPrinter.this.gatt = gatt;
				synchronized (servicesLock) {
					servicesLock.notifyAll();
				}
			} else {
				Logger.error("onServicesDiscovered received: " + status);
			}
		}
	};

	/**
	 * Synchronized on the instance, so writes to one printer run one at a time. In active mode the
	 * bytes are only queued. Data shorter than 512 bytes goes out in a single characteristic
	 * write, and longer data is split into 512-byte chunks. Each characteristic write waits up to
	 * retryDelay ms for onCharacteristicWrite before going on.
	 */
	@Override
	public synchronized void write(byte[] _data) throws CustomException {
		if(this.active) {
			Logger.info(_data.length + " Bytes will be add to TransactionPrint Buffer");
			this.queueBytes(_data);
		} else if (_data.length<512) {
			try {
				lastActivity = System.currentTimeMillis();
				// A new lock for each write, made before writeCharacteristic so the callback finds
				// it.
				writeLock = new Object();
				txCharacteristic.setValue(_data);
				// A false return means the stack did not start the write; the exception is caught
				// below and rethrown as ERR_PRINTERCOMMUNICATIONERROR.
				if (!gatt.writeCharacteristic(txCharacteristic))
					throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
				boolean bTimeout =false;

				synchronized (writeLock) {
					try {
						writeLock.wait(this.retryDelay);
					} catch (InterruptedException ignored) {
						Logger.error("TO write ...");
						bTimeout=true;
					}
				}
				if (!bTimeout) {
					Logger.info("bWriteFinishFinished!");
				}
				lastWriteTime = System.currentTimeMillis();


			} catch (Exception Ex) {
				Logger.error("writeDataToDevice Error " + Ex.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
			}
		} else {

			// Exactly 512 bytes arrive here and go out as one full chunk.
			int pos=0;
			int size=0;

			// For 1300 bytes the loop sends 512 bytes at pos 0, 512 at pos 512, then 1300 - 1024 =
			// 276 at pos 1024, and it stops when pos reaches 1536.
			do {
				size=512;

				if((pos+512) > _data.length) {
					size = (_data.length-pos);
				}

				try {
					lastActivity = System.currentTimeMillis();
					byte[] data_temp = new byte[size];
					System.arraycopy(_data, pos, data_temp, 0, size);
					writeLock = new Object();
					txCharacteristic.setValue(data_temp);
					if (!gatt.writeCharacteristic(txCharacteristic))
						throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

					boolean bTimeout =false;
					synchronized (writeLock) {
						try {
							writeLock.wait(this.retryDelay);
						} catch (InterruptedException ignored) {
							Logger.error("TO write ...");
							bTimeout=true;
						}
					}
					if (!bTimeout) {
						Logger.info("bWriteFinishFinished!");
					}

				} catch (Exception Ex) {
					// A failing chunk ends the write with code 4; the chunks after it are not sent.
					Logger.error("writeDataToDevice Error " + Ex.getMessage());
					throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
				}
				pos+=512;

			} while(pos < _data.length);

			lastWriteTime = System.currentTimeMillis();


		}
	}

	/**
	 * Empties receiveBuffer first, so the reply is not mixed with older notifications. It then
	 * writes between pause and restore, calling restore before rethrowing if the write fails. It
	 * returns a copy of what readBytes delivered, or null when nothing came back. readSize must be
	 * from 1 to 1024.
	 */
	@Override
	public byte[] sendAndReceive(byte[] input_buffer, int readSize) throws CustomException {
		if (readSize<1||readSize>1024)
			throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE,"Invalid readSize. It must be between 1-1024");

		byte[] response=null;
		int read;
		int i;

		byte [] result = new byte[readSize];
		this.clearReceiveBuffer();
		this.pause();
		try {
			this.write(input_buffer);
			this.restore();
		}
		catch (Exception Ex) {
			this.restore();
			throw Ex;
		}

		response = readBytes(readSize);
		if (response!=null) read =response.length;
		else read=0;

		if (read==0) return null;
		else {
			result = new byte[read];
			for(i=0;i<read;i++) {
				result[i]=response[i];
			}
		}
		return result;
	}

	public static boolean isScanning() {
		return scanning;
	}

	public static ArrayList getScanResults() {
		return scanResults;
	}

	/**
	 * Builds the callback that every scan shares. onScanResult stores each result without removing
	 * duplicates, since scanForDevices filters later. Scan failures are ignored, so a failed scan
	 * leaves an empty list and scanForDevices returns null.
	 */
	public static ScanCallback createScanCallback() {

		 ScanCallback  scanCallback = new ScanCallback() {
	            @Override
	            public void onScanResult(int callbackType, ScanResult result) {
	                if(!BluetoothPrinter.isScanning())
	                    return;
		        	Logger.info(result.toString());
	            	BluetoothPrinter.getScanResults().add(result);
	            }

	            @Override
	            public void onBatchScanResults(List<ScanResult> results) {
	            	Logger.info("onBatchScanResults " + results.size());
	            }

	            @Override
	            public void onScanFailed(int errorCode) {}

		 };
	     
	     return scanCallback;
	      
 	}

	/**
	 * Called when the object is garbage-collected, so the GATT client is closed even if the caller
	 * never disconnects.
	 */
	@Override
	public void finalize() throws Throwable {
		this.disconnect();
		super.finalize();
	}

	@Override
	public void clearReceiveBuffer() throws  CustomException {
		super.clearReceiveBuffer();
	}

	@Override
	public void disconnect() throws CustomException {
		// Does not throw: any exception from closing is logged and swallowed.
		try {
			if (this.gatt != null)
				this.closeGatt();
			Logger.info("Connection closed");
		} catch (Exception Ex) {
			Logger.info("Connection closed ERROR");
		} finally {
			// gatt ends up null even when closing throws, and later writes fail with code 3.
			this.gatt = null;
			this.open = false;
		}
	}

	@Override
	public int getCommPortType()  {
		return CustomPrinter.COMMTYPE_BLUETOOTH_LE;
	}

	@Override
	public int getDeviceInfo() throws CustomException {
		byte[] response = new byte[1024]; 
		
		if (!this.open) 
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

		this.clearReceiveBuffer();
		
		synchronized (printLock) {
		  int info;
		  int read;
		  
			try {
				this.pause();
				this.write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
				this.write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_MODEL));
				read = this.readInto(response);
				this.restore();
			} catch (Exception Ex) {
				this.restore();
				Logger.error("getPrinterId Error " + Ex.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
			}

			if (read==1)
				info = ByteUtils.toUnsigned(response[0]);
			else return -1;

			if(info == 255) //Verifico se è una ID Esteso
			{
				// printLock is still held here. Java monitors are reentrant, so the nested
				// synchronized block in getPrinterIdFallback does not block.
				info = getPrinterIdFallback();
				return info;
			}
		  
			return info;
		}
	}	


	@Override
	public int getDeviceState() throws CustomException {
		byte[] response = new byte[1024]; 

		if (!this.open) 
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

		this.clearReceiveBuffer();
		synchronized (printLock) {
		   int ret_info = -1;

		   try {
		   	this.pause();
		   	this.write(ByteUtils.toBytes(PrinterCommands.EPOS_ENTER));
		   	this.write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_TYPE_53));
			int read = this.readInto(response);
			this.restore();
		   	if (read==1)
		   		ret_info = ByteUtils.toUnsigned(response[0]);
			else if (read==2)
		   		ret_info = ByteUtils.toUnsigned(response[1])|(ByteUtils.toUnsigned(response[0])<<8);

		   return ret_info;
		  } catch (Exception Ex) {
			  this.restore();
		   	  Logger.error("getPrinterId5 Error " + Ex.getMessage());
		   	  throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
		   }
		 }
	}	

	/**
	 * The descriptor's cached value is set to the disable value and the reference is dropped. The
	 * client is then closed, any exception from close is ignored, and gatt is cleared.
	 * txCharacteristic and rxCharacteristic keep their references.
	 */
	public final void closeGatt() {
		if (notificationDescriptor!=null) {
			notificationDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			notificationDescriptor =null;
		}


		if (this.gatt != null) {
			try {
				this.gatt.close();
			} catch (Exception ignored) {
			}
			this.gatt = null;
		}
	}

	/**
	 * Reads the two-byte extended id, big-endian as in getDeviceState. Returns -1 for any other
	 * reply length and throws code 3 unless open is true.
	 */
	public final int getPrinterIdFallback() throws CustomException {
		byte[] response = new byte[1024];

		if (!this.open)
			throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

		this.clearReceiveBuffer();

		synchronized (printLock) {
			int ret_info = -1;

			try {
				this.pause();
				// No EPOS_ENTER command is sent before this one, unlike in the other two queries.
				this.write(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_EXTENDED));
				int read = this.readInto(response);
				this.restore();
				if (read == 2) {
					ret_info = ByteUtils.toUnsigned(response[1]) | (ByteUtils.toUnsigned(response[0]) << 8);
					return ret_info;
				}
				return -1;
			} catch (Exception Ex) {
				this.restore();
				Logger.error("getPrinterIdFF Error " + Ex.getMessage());
				throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
			}
		}
	}

}
