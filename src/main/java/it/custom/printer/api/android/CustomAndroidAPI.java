package it.custom.printer.api.android;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import app.printer.usb.BluetoothPrinter;
import app.printer.usb.BluetoothPrinter2;
import app.printer.usb.EthernetConnection;
import app.printer.usb.PrinterConnection;
import app.printer.usb.SerialConnection;
import app.printer.usb.UsbPrinterConnection;

import logging.Logger;

import util.Config;

import models.PrinterFactory;

/**
 * The type Custom android api.
 */
public class CustomAndroidAPI
{
    /**
     * Returned unchanged by the static getAPIVersion. CustomPrinter has its own getAPIVersion,
     * which in that base class returns an empty string.
     */
    public static final String API_VERSION = "3.09";
    /**
     * Used only to map a name to a key in SetVariable. The values SetVariable writes go to static
     * Config fields, so every instance shares them.
     */
    public Config settings;

    ////////////////////////////////////////////////////////////////////////////////
// Variabili
    public PrinterConnection printerDriver = null;

    /**
     * Starts with no connection. printerDriver stays null until a getPrinterDriver method
     * succeeds.
     */
    public CustomAndroidAPI() {
        settings = new Config();
    }

    /**
     * Ritorna un oggetto driver USB.
     *
     * @param device the device
     * @param app    the app
     * @return the printer driver usb
     * @throws CustomException the custom exception
     */
    public CustomPrinter getPrinterDriverUSB(UsbDevice device, Context app) throws CustomException
    {
        // Each getPrinterDriver method first disconnects and drops the current connection, so one
        // instance holds at most one open connection. A new call ends the old connection even if
        // the new connect then fails.
        if(printerDriver != null)
        {
            printerDriver.disconnect();
            printerDriver = null;
        }

        // The field is assigned before connecting so that the failure paths below can disconnect
        // it.
        printerDriver = new UsbPrinterConnection();

        // The connect call returns -1 when the printer does not answer. Any other value is a model
        // id handed to PrinterFactory.
        int model = printerDriver.connectUsb(UsbConstants.USB_CLASS_PRINTER, device, app);

        if(model == -1)
        {
            Logger.log("No printer Answer");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
        }
        // PrinterFactory.create returns null for a model it does not support. That case ends as
        // ERR_DEVICENOTRECOGNIZED, which callers can tell apart from the no-answer
        // ERR_INITCOMMUNICATIONERROR.
        CustomPrinter driver = PrinterFactory.create(model, printerDriver);

        if(driver == null)
        {
            Logger.log("Printer not supported");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_DEVICENOTRECOGNIZED);
        }
        else
        {
            // The driver gets a back-reference to this API object before it is returned. Every
            // successful getPrinterDriver path does this.
            driver.SetMainClass( this);
            return driver;
        }
    }

    /**
     * Ritorna un oggetto driver CUSTOM BLUETOOTH.
     *
     * @param device the device
     * @return the printer driver bt
     * @throws CustomException the custom exception
     */
    public CustomPrinter getPrinterDriverBT(BluetoothDevice device) throws CustomException
    {
        // A null device is rejected before the current connection is touched, so that connection
        // stays open.
        if(device == null) throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        if(printerDriver != null)
        {
            printerDriver.disconnect();
            printerDriver = null;
        }

        // Every exception in this block ends in the catch and then in a new
        // ERR_INITCOMMUNICATIONERROR, including the CustomException thrown below. Callers never
        // see another code from this method.
        try {
            printerDriver = new BluetoothPrinter2();

            int model = printerDriver.connectBluetoothDevice(device);

            if (model == -1) {
                Logger.log("No printer Answer");

                if (printerDriver != null) {
                    printerDriver.disconnect();
                    printerDriver = null;

                    throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
                }
            }

            // A null result makes the next line throw, and the catch turns that into
            // ERR_INITCOMMUNICATIONERROR as well.
            CustomPrinter driver = PrinterFactory.create(model, printerDriver);

            driver.SetMainClass(this);

            return driver;
        } catch (Exception e) {
            // The failed connection is disconnected and cleared before the method throws, so
            // printerDriver is null after any failure.
            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            // Breve pausa prima della seconda pulizia
            try {
                Thread.sleep(30);
            } catch (Exception ignored) {
            }

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }
        }

        // Qualsiasi errore durante la connessione termina con un errore di inizializzazione
        throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
    }

    /**
     * Ritorna un oggetto driver CUSTOM BLUETOOTH LE.
     *
     * @param device the device
     * @param ctx    the context
     * @return the printer driver ble
     * @throws CustomException the custom exception
     */
    public CustomPrinter getPrinterDriverBLE(BluetoothDevice device, Context ctx) throws CustomException
    {
        if(device == null) throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        if(printerDriver != null)
        {
            printerDriver.disconnect();
            printerDriver = null;
        }

        try {
            // BLE goes through BluetoothPrinter and needs a Context. Classic Bluetooth in
            // getPrinterDriverBT goes through BluetoothPrinter2.
            printerDriver = new BluetoothPrinter();

            int model = printerDriver.connectBluetoothDeviceContext(device, ctx);

            if (model == -1) {
                Logger.log("No printer Answer");

                if (printerDriver != null) {
                    printerDriver.disconnect();
                    printerDriver = null;

                    throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
                }
            }

            CustomPrinter driver = PrinterFactory.create(model, printerDriver);

            if (driver == null)
            {
                Logger.log("Printer not supported");

                if (printerDriver != null) {
                    printerDriver.disconnect();
                    printerDriver = null;
                }

                // This ERR_DEVICENOTRECOGNIZED is caught by the catch below, so the caller
                // receives ERR_INITCOMMUNICATIONERROR instead.
                throw new CustomException(CustomException.ERR_DEVICENOTRECOGNIZED);
            }
            else driver.SetMainClass(this);

            return driver;
        } catch(Exception e) {
            if (printerDriver != null) {
                printerDriver.disconnect();
                printerDriver = null;
            }

            // Breve pausa prima della seconda pulizia
            try {
                Thread.sleep(30);
            } catch (Exception ignored) {
            }

            if (printerDriver != null) {
                printerDriver.disconnect();
                printerDriver = null;
            }
        }

        // Qualsiasi errore durante la connessione termina con un errore di inizializzazione
        throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
    }

    /**
     * Ritorna un oggetto driver Ethernet.
     *
     * @param path  the path
     * @return the printer driver eth
     * @throws CustomException the custom exception
     */
    public CustomPrinter getPrinterDriverETH(String path) throws CustomException
    {
        if(printerDriver != null)
        {
            printerDriver.disconnect();
            printerDriver = null;
        }

        printerDriver = new EthernetConnection();

        // 9100 is the usual raw TCP printing port. Use the two-argument overload for any other
        // port.
        int model = printerDriver.connectTcpPort(path, EthernetConnection.DEFAULT_PORT);

        if(model == -1)
        {
            Logger.log("No printer Answer");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
        }

        CustomPrinter driver = PrinterFactory.create(model, printerDriver);

        if(driver == null)
        {
            Logger.log("Printer not supported");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_DEVICENOTRECOGNIZED);
        }
        driver.SetMainClass( this);

        return driver;
    }

    /**
     * Ritorna un oggetto driver Ethernet.
     *
     * @param path the path
     * @param port the port
     * @return the printer driver eth
     * @throws CustomException the custom exception
     */
    public CustomPrinter getPrinterDriverETH(String path, int port) throws CustomException
    {
        if(printerDriver != null)
        {
            printerDriver.disconnect();
            printerDriver = null;
        }

        printerDriver = new EthernetConnection();

        // The -1 and null rules are the same as in the single-argument overload. Only the port
        // differs.
        int model = printerDriver.connectTcpPort(path, port);

        if(model == -1)
        {
            Logger.log("No printer Answer");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
        }

        CustomPrinter driver = PrinterFactory.create(model, printerDriver);

        if(driver == null)
        {
            Logger.log("Printer not supported");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_DEVICENOTRECOGNIZED);
        }
        driver.SetMainClass( this);

        return driver;
    }

    /**
     * Ritorna un oggetto driver Porta COM.
     *
     * @param path  the path
     * @return the printer driver com
     * @throws CustomException the custom exception
     */
    public CustomPrinter getPrinterDriverCOM(String path) throws CustomException
    {
        if(printerDriver != null)
        {
            printerDriver.disconnect();
            printerDriver = null;
        }

        printerDriver = new SerialConnection();

        // The serial path connects through connectSerial with the given path. The -1 rule is the same
        // as for the other transports.
        int model = printerDriver.connectSerial(path);

        if(model == -1)
        {
            Logger.log("No printer Answer");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR);
        }

        CustomPrinter driver = PrinterFactory.create(model, printerDriver);

        if(driver == null)
        {
            Logger.log("Printer not supported");

            if(printerDriver != null)
            {
                printerDriver.disconnect();
                printerDriver = null;
            }

            throw new CustomException(CustomException.ERR_DEVICENOTRECOGNIZED);
        }
        driver.SetMainClass( this);

        return driver;
    }

    /**
     * Abilita/Disabilita le Logger all'interno delle API.
     *
     * @param value the value
     */
    public static void EnableLogAPI(boolean value)
    {
        // Logger is static, so this switches logging for every instance. It also covers
        // CustomException, which logs when it is constructed.
        Logger.setEnabled(value);
    }

    /**
     * Ritorna versione delle API
     * @return la versione delle API
     */
    public static String getAPIVersion(){ return API_VERSION; }

    /**
     * Permette di richiedere, attraverso il metodo Bluetooth, un elenco dei dispositivi Bluetooth
     *
     * @return array of the devices
     * @throws CustomException
     */
    public static BluetoothDevice[] EnumBluetoothDevices() throws CustomException
    {
        // Lists devices through BluetoothPrinter2, the same class getPrinterDriverBT connects
        // with.
        return BluetoothPrinter2.getBondedDevices();
    }

    /**
     * Permette di richiedere, attraverso il metodo BLE, un elenco dei dispositivi Bluetooth LE
     *
     * @param scanTime the scan time
     * @return array of BLE devices
     * @throws CustomException
     */
    public static BluetoothDevice[] EnumBluetoothLeDevices(int scanTime) throws CustomException
    {
        // Devices for getPrinterDriverBLE come from here. scanTime is passed through unchanged.
        return BluetoothPrinter.scanForDevices(scanTime);
    }

    /**
     * Ritorna un array di stringhe contente la lista delle stampanti ethernet presenti in LAN.
     *
     * @param port the port
     * @param ctx  the context
     * @return string array
     * @throws CustomException
     */
    public static String[] EnumEthernetDevices(int port, Context ctx) throws CustomException
    {
        return EthernetConnection.scanForPrinters(port, ctx);
    }

    /**
     * Ritorna un array dei dispositivi presenti sulla porta USB
     *
     * @param ctx the context
     * @return the usb devices
     * @throws CustomException the custom exception
     */
    public static UsbDevice[] EnumUsbDevices(Context ctx) throws CustomException
    {
        return UsbPrinterConnection.findUsbDevices(ctx);
    }

    /**
     * Forces the check of the availability of the second USB interface.
     * @param check_endPoint2_usb
     */
    public static void ForceCheck2ndInterfaceAvailable(boolean check_endPoint2_usb)
    {
        // Static flag on PrinterConnection, so it applies to every connection rather than to one
        // instance.
        PrinterConnection.checkSecondInterface = check_endPoint2_usb;
    }

    /**
     * Lettura delle variabili non supportata: lancia sempre un'eccezione
     * @param name Nome della variabile di vuole leggere il valore
     * @return nessun valore
     * @throws CustomException
     */
    public Object GetVariable(String name) throws CustomException {
        // Reading is not supported. Every name, known or not, throws ERR_WRONGPARAMETERVALUE.
        Logger.log("Parameter not ok Error");
        throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
    }

    /**
     * Imposta il valore di una variabile
     * @param name Nome della variabile da impostare il nuovo valore
     * @param value Nuovo valore da applicare alla variabile
     * @return Ritorna True se tutto OK altrimenti False
     * @throws CustomException
     */
    public Boolean SetVariable(String name, Object value) throws CustomException
    {
        Config.Key configKey = settings.keyFor(name);

        try {
            // A null key makes the switch throw NullPointerException, which the catch turns into
            // ERR_WRONGPARAMETERVALUE.
            switch(configKey) {
                case PRINT_IMAGE_SYNC:
                    // The casts are checked. For example, passing Integer 1 for PRINT_IMAGE_SYNC
                    // throws ClassCastException, ends as ERR_WRONGPARAMETERVALUE, and leaves the
                    // field unchanged.
                    Config.printImageSync = (Boolean) value;
                    Logger.info(name + " Set OK!");
                    break;

                case PRINT_BARCODE_SYNC:
                    Config.printBarcodeSync = (Boolean) value;
                    Logger.info(name + " Set OK!");
                    break;

                case SLEEP_MS_AFTER_OPEN_PORT:
                    Config.sleepMsAfterOpenPort = (Integer) value;
                    Logger.info(name + " Set OK!");
                    break;

                default:
                    // Keys with no case here return false without throwing. So false means the key
                    // is not settable, while an exception means a bad key or value.
                    return false;
            }

        } catch(Exception e){
            Logger.log("Parameter not ok Error");
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }

        return true;
    }
}
