package printer.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.PrinterFont;
import it.custom.printer.api.android.PrinterStatus;
import it.custom.printer.api.android.ScannerCardData;
import it.custom.printer.api.android.ScannerImage;
import it.custom.printer.api.android.ScannerStatus;
import it.custom.printer.api.android.nat.nativef;

import app.printer.usb.EthernetConnection;
import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import app.printer.usb.UsbPrinterConnection;

import barcode.BarcodeBitmapFactory;
import barcode.BarcodeEncoder;

import codepage.CharFontSpec;
import codepage.CodePages;
import codepage.FontCommands;
import codepage.TextEncoder;

import printer.image.ImagePrinter;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import util.Config;
import printer.protocol.PrinterFeatures;
import logging.Logger;

import java.nio.charset.StandardCharsets;

/**
 * Operations with no device command here (align, cut, eject, ejectWithTimeout, openCashDrawer,
 * present) always throw ERR_UNSUPPORTEDFUNCTION, so a concrete printer type that needs them has to
 * override them.
 */
public abstract class BasePrinter extends CustomPrinter {

    /**
     * Returned unchanged by getAPIVersion.
     */
    public static final String API_VERSION = "3.09";

    /**
     * Methods such as clearReadBuffer, close, feed and the status readers dereference channel with
     * no null check; only getCommPortType and the draw, verify and text helpers test it for null.
     */
    public PrinterConnection channel = null;
    /**
     * When false, loadPrinterFeatures skips the device query and installs a default
     * PrinterFeatures.
     */
    public boolean featuresSupported = false;
    /**
     * When false, getPrintWidth returns its default argument without sending HEAD_WIDTH_QUERY.
     */
    public boolean widthSupported = false;
    /**
     * When false, the public printing calls that test it (text, barcode, image, feed, queue clear
     * and the others) log and throw ERR_UNSUPPORTEDFUNCTION before touching the channel.
     */
    public boolean printAvailable = true;
    /**
     * Gates every scanner method except scannerGetImageVeriprint, which tests
     * features.veriprintAvailable, and scannerPrintBarcodeAndVerify, which tests printAvailable.
     */
    public boolean scannerAvailable = false;

    /**
     * Only together with a loaded native library does this let printFormattedText take glyph sizes
     * from getCharFontSpec for char font types 5 to 9.
     */
    public boolean nativeFontsEnabled = false;
    /**
     * Passed as the last argument to TextEncoder.encode on every text print.
     */
    public boolean codePageHint = false;
    /**
     * Must be true for getDeviceInformation to send anything.
     */
    public boolean deviceInfoSupported = false;
    /**
     * Must be true for getBatteryInformation to send anything.
     */
    public boolean batterySupported = false;

    /**
     * printFormattedText calls contains on this name, so it has to be set before any text is
     * printed; a match with the marker string it checks switches fonts to fontCommandAlt.
     */
    public String printerName;

    /**
     * Font used by the printText overloads without a font argument; the overloads that take one
     * store it here once the print call returns.
     */
    public PrinterFont font = new PrinterFont();

    /**
     * Time in ms of the last fresh printer status read. getPrinterFullStatusBuffer returns
     * lastStatusBytes while less than 500 ms have passed, and the starting 0 makes the first call
     * query the device.
     */
    public long lastStatusTime = 0;
    /**
     * Holds the four cached status bytes; during the 500 ms window this array itself is handed
     * back to callers.
     */
    public byte[] lastStatusBytes = new byte[4];
    /**
     * Scanner counterpart of lastStatusTime, read and written only by scannerGetFullStatusBuffer
     * with the same 500 ms window over lastScannerStatusBytes.
     */
    public long lastScannerStatusTime = 0;
    public byte[] lastScannerStatusBytes = new byte[4];
    /**
     * Null until loadPrinterFeatures runs; setFeederMode, the void methods and the veriprint
     * methods dereference it directly.
     */
    public PrinterFeatures features = null;
    /**
     * Barcode types that printBarcodeAndVerifyRead accepts; while null, that method throws
     * ERR_UNSUPPORTEDFUNCTION.
     */
    public int[] barcodeTypes = null;
    /**
     * Set by the constructor; the type parameters of getBatteryInformation, getDeviceInformation
     * and scannerGetImage hide it inside those methods.
     */
    public int type = -1;
    public int portId = -1;

    /**
     * setPageWidth keeps it in 1 to 4200; it bounds barcode widths and is passed as the page width
     * to ImagePrinter and as pageWidthValue to printFormattedText.
     */
    public int pageWidth;
    /**
     * Besides being passed to ImagePrinter, it sets the height limit of 1.5 × resolution above
     * which the sync waits poll printer status.
     */
    public int resolution;
    public boolean dithered;
    /**
     * Compression mode handed to every ImagePrinter call made through the field defaults,
     * including printImage and the void prints.
     */
    public ImagePrinter.PrintCompression renderTarget;

    /**
     * Page width given to ImagePrinter for the void bitmaps of scannerVoidBarcode and
     * scannerVoidTicket, instead of pageWidth.
     */
    public int voidWidth;

    /**
     * Forwarded only by drawBitmapRaster; when an image is skipped there, the method returns
     * false.
     */
    public boolean ignoreWhiteImages = false;
    /**
     * Set with grModeArgs by setGrModeToBlackWhite; only drawBitmapRaster passes the pair on, the
     * barcode paths use fixed values.
     */
    public int grMode = 0;
    public int[] grModeArgs = null;

    /**
     * Passed with rollMode to every ImagePrinter call in this class.
     */
    public boolean autoCut = true;
    public boolean rollMode = false;

    /**
     * Last operation accepted by transactionPrint, starting at TP_TRANSACTION_STOP.
     */
    public int transactionMode = TP_TRANSACTION_STOP;

    /**
     * Code page table that printText and printTextLF hand to printFormattedText and TextEncoder.
     */
    public CodePages.CodePage[] fontTables = CodePages.getCodePages();

    /**
     * Only stores type and channel; flags, features, pageWidth and resolution keep their field
     * defaults (pageWidth and resolution start at 0) until assigned.
     */
    public BasePrinter(int type, PrinterConnection channel) {
        this.type = type;
        this.channel = channel;
    }


    /**
     * Tries readHeadWidth up to five times back to back with no pause, swallowing each failure,
     * then falls back: with widthSupported false or five failed reads, getPrintWidth(384) returns
     * 384.
     */
    public int getPrintWidth(int dftWidth){

        if (!widthSupported){

            Logger.info("This printer doesn't supports GET PRINT WIDTH so use the default value " + dftWidth);

        } else {

            int loop = 5;
            do {

                try {

                    int i = readHeadWidth();
                    Logger.info("GET PRINT WIDTH... OK");
                    return i;

                } catch (Exception ex) {

                }

                loop--;

            } while (loop > 0);

            Logger.info("GET PRINT WIDTH... FAILS");

        }

        return dftWidth;
    }

    /**
     * Leaves features non-null on every path: the parsed answer of the first of up to five
     * queryFeatures attempts that succeeds, or a default PrinterFeatures when the query is
     * unsupported or all five fail. No exception escapes, so a caller cannot tell a default from a
     * parsed result.
     */
    public void loadPrinterFeatures() {

        PrinterFeatures f = null;

        if (!featuresSupported){

            Logger.info("This printer doesn't supports GET PRINTER FEATURES...");

            f = new PrinterFeatures();
            features = f;

        } else {

            int loop = 5;
            do {

                try {

                    f = queryFeatures();
                    Logger.info("GET PRINTER FEATURES... OK");
                    features = f;
                    return;

                } catch (Exception ex) {

                }

                loop--;

            } while (loop > 0);

            Logger.info("GET PRINTER FEATURES... FAILS");

            f = new PrinterFeatures();
            features = f;

        }
    }

    /**
     * Both branches throw ERR_UNSUPPORTEDFUNCTION; the only difference is the log line when
     * printing is unavailable.
     */
    @Override
    public void align(int alignment) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        }
    }

    /**
     * Writes GRAPHIC_BEGIN for true and GRAPHIC_END for false; the draw methods wrap each
     * ImagePrinter call in a true/false pair, so a begin is normally matched by an end unless
     * printing throws in between.
     */
    public void setPrintMode(Boolean newGraphicMode) throws CustomException {

        if (newGraphicMode) {

            byte[] cmd = ByteUtils.toBytes(PrinterCommands.GRAPHIC_BEGIN);
            channel.write(cmd);

        } else {

            byte[] cmd = ByteUtils.toBytes(PrinterCommands.GRAPHIC_END);
            channel.write(cmd);

        }

    }

    /**
     * Clears the receive buffer so stale bytes are not parsed as the reply, sends FEATURES_QUERY,
     * then gathers chunks into a 1024-byte buffer until 500 ms pass with no data, each chunk
     * restarting the timer. Read errors count as empty reads. No bytes at all gives
     * ERR_PRINTERCOMMUNICATIONERROR; otherwise PrinterFeatures.parse gets the buffer and the byte
     * count.
     */
    public final PrinterFeatures queryFeatures() throws CustomException {

        PrinterFeatures p = new PrinterFeatures();

        byte[] answer = new byte[1024];
        int airq = 0;

        channel.clearReceiveBuffer();
        channel.write(ByteUtils.toBytes(PrinterCommands.FEATURES_QUERY));

        long t0 = System.currentTimeMillis();
        do {
            byte[] ar = null;
            try {
                ar = channel.readAll();
            } catch (Exception ex) {
            }

            if (ar != null && ar.length != 0) {
                t0 = System.currentTimeMillis();
                System.arraycopy(ar, 0, answer, airq, ar.length);
                airq = airq + ar.length;
                ar = null;
            } else {
                long tt = System.currentTimeMillis();
                if ((tt - t0) > 500) {
                    break;
                }
            }
        } while (true);

        if (airq == 0) {

            Logger.error("No Get Features Answer");
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        } else {

            p.parse(answer, airq);
            return p;
        }

    }

    /**
     * Both branches throw ERR_UNSUPPORTEDFUNCTION; only the log line differs.
     */
    @Override
    public void cut(int mode) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        }


    }

    /**
     * Chooses one of four fixed commands: with veriprint, DISABLE sends FEED_SETTING_3 and ENABLE
     * FEED_SETTING_2; without it, DISABLE sends FEED_SETTING_1 and ENABLE FEED_SETTING_0. Any
     * other mode throws ERR_WRONGPARAMETERVALUE, and features has to be loaded before the call.
     */
    public final void setFeederMode(int mode) throws CustomException {

        if (features.veriprintAvailable){

            if (mode == SCANNER_FEEDER_DISABLE) {
                byte[] cmd = ByteUtils.toBytes(PrinterCommands.FEED_SETTING_3);
                channel.write(cmd);
            } else if (mode == SCANNER_FEEDER_ENABLE) {
                byte[] cmd = ByteUtils.toBytes(PrinterCommands.FEED_SETTING_2);
                channel.write(cmd);
            } else {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }

        } else {

            if (mode == SCANNER_FEEDER_DISABLE) {
                byte[] cmd = ByteUtils.toBytes(PrinterCommands.FEED_SETTING_1);
                channel.write(cmd);
            } else if (mode == SCANNER_FEEDER_ENABLE) {
                byte[] cmd = ByteUtils.toBytes(PrinterCommands.FEED_SETTING_0);
                channel.write(cmd);
            } else {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }

        }

    }

    @Override
    public void clearPrinterQueue() throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            // A connected USB or Ethernet channel first tries its side query, and a single ACK (6)
            // byte ends the call. Any other result falls through to writing CLEAR_QUEUE on the
            // data channel.
            if (channel.hasSecondInterface()) {

                if (channel.getCommPortType() == COMMTYPE_USB) {
                    UsbPrinterConnection ch = (UsbPrinterConnection) channel;
                    byte[] answer = ch.controlRead(PrinterCommands.USB_CLEAR_QUEUE);
                    if (answer != null && answer.length == 1 && answer[0] == 6) {
                        return;
                    }
                } else if (channel.getCommPortType() == COMMTYPE_ETHERNET) {
                    EthernetConnection ch = (EthernetConnection) channel;
                    byte[] answer = ch.queryUdp(PrinterCommands.UDP_CLEAR_QUEUE);
                    if (answer != null && answer.length == 1 && answer[0] == 6){
                        return;
                    }
                }

            }

            // Reached when there is no second interface, the port type is neither USB nor
            // Ethernet, or the side reply was not a lone ACK.
            channel.write(ByteUtils.toBytes(PrinterCommands.CLEAR_QUEUE));

        }


    }

    @Override
    public void clearReadBuffer() throws CustomException {

        // clear the com port buffer
        channel.clearReceiveBuffer();
    }

    @Override
    public void close() throws CustomException {

        channel.disconnect();
    }

    /**
     * Both branches throw ERR_UNSUPPORTEDFUNCTION; position is not examined.
     */
    @Override
    public void eject(int position) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        }

    }

    /**
     * Both branches throw ERR_UNSUPPORTEDFUNCTION; neither position nor timeout is examined.
     */
    @Override
    public void ejectWithTimeout(int position, int timeout) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        }

    }

    /**
     * Sends one LINE_FEED[0] byte per line in a single write, so feed(3) writes three identical
     * bytes; a count of 0 or below throws before anything is sent.
     */
    @Override
    public void feed(int lines) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            if (lines <= 0) {

                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Number of Feeds must be > 0");

            } else {

                byte[] buf = new byte[lines];
                for (int i = 0; i < lines; i++)
                    buf[i] = ByteUtils.toByte(PrinterCommands.LINE_FEED[0]);

                channel.write(buf);

            }

        }
    }

    @Override
    public String getAPIVersion() throws CustomException{

        return API_VERSION;
    }

    /**
     * The type parameter hides the type field. Each supported case copies INFO_QUERY, patches its
     * last two bytes with the info code, and sends it through queryInfo, which itself throws when
     * nothing arrives. A first reply byte of 21 is reported as ERR_UNSUPPORTEDFUNCTION before the
     * reply length is checked.
     */
    @Override
    public String getBatteryInformation(int type) throws CustomException{

        if (!batterySupported){

            Logger.error("This device doesn't support the request of battery information");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            byte[] command = new byte[PrinterCommands.INFO_QUERY.length];
            System.arraycopy(ByteUtils.toBytes(PrinterCommands.INFO_QUERY), 0, command, 0, PrinterCommands.INFO_QUERY.length);

            // Every case ends in a return or a throw, so no case falls through into the next.
            switch (type) {
                // 25 Status della batteria
                case BINFO_BATTERY_STATE: {

                    // The info code replaces the last two bytes of the INFO_QUERY copy, high
                    // byte first: type 25 becomes 0x00 0x19.
                    command[command.length - 2] = ByteUtils.toByte((type >> 8));
                    command[command.length - 1] = ByteUtils.toByte((type & 0xff));
                    Logger.info("Getting BINFO_BATTERY_STATE...");

                    byte[] answer = queryInfo(command);

                    if (answer.length == 0) {
                        Logger.error("No answer from the device");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else if (answer.length >= 1 && answer[0] == 21) {
                        Logger.error("This device doesn't support this request of device information");
                        throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);
                    } else if (answer.length != 3) {
                        Logger.error("This length of the answer if wrong");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else {

                        // The three-byte state reply gives its second byte as a character followed
                        // by the third as an unsigned decimal number, so {x, 'A', 0x64} yields
                        // "A100".
                        Character a = (char) answer[1];
                        int perc = ByteUtils.toUnsigned(answer[2]);
                        String s = a.toString() + perc;
                        String msg = "Battery Info (BINFO_BATTERY_STATE): " + s;
                        Logger.info(msg);

                        return s;

                    }

                }
                // 26 N° di ricariche batteria
                case BINFO_BATTERY_NUMBER_RECHARGE: {

                    // Same patch as for the state request; code 26 goes out as 0x00 0x1A.
                    command[command.length - 2] = ByteUtils.toByte((type >> 8));
                    command[command.length - 1] = ByteUtils.toByte((type & 0xff));
                    Logger.info("Getting BINFO_BATTERY_NUMBER_RECHARGE...");

                    byte[] answer = queryInfo(command);

                    if (answer.length == 0) {
                        Logger.error("No answer from the device");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else if (answer.length >= 1 && answer[0] == 21) {
                        Logger.error("This device doesn't support this request of device information");
                        throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);
                    } else if (answer.length != 3) {
                        Logger.error("This length of the answer if wrong");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else {

                        // The count is 16-bit big-endian in bytes 1 and 2: {x, 0x01, 0x2C} gives
                        // 256 + 44 = 300, returned as "300".
                        int v = ByteUtils.toUnsigned(answer[1]);
                        v = v << 8;
                        v = v | ByteUtils.toUnsigned(answer[2]);
                        String s = "" + v;
                        String msg = "Battery Info (BINFO_BATTERY_NUMBER_RECHARGE): " + s;
                        Logger.info(msg);

                        return s;

                    }

                }
                // 27 SN della batteria
                case BINFO_BATTERY_SERIAL_NUMBER: {

                    // Code 27 goes out as 0x00 0x1B.
                    command[command.length - 2] = ByteUtils.toByte((type >> 8));
                    command[command.length - 1] = ByteUtils.toByte((type & 0xff));
                    Logger.info("Getting BINFO_BATTERY_SERIAL_NUMBER...");

                    byte[] answer = queryInfo(command);

                    if (answer == null || answer.length == 0) {
                        Logger.error("No answer from the device");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else if (answer.length >= 1 && answer[0] == 21) {
                        Logger.error("This device doesn't support this request of device information");
                        throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);
                    } else if (answer.length != 17) {
                        Logger.error("This length of the answer if wrong");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else {

                        // The serial reply must be 17 bytes; the 16 after the first are decoded as
                        // US-ASCII with no trimming, so any padding bytes stay in the returned
                        // string.
                        byte[] nb = new byte[16];
                        System.arraycopy(answer, 1, nb, 0, 16);
                        String s = new String(nb, StandardCharsets.US_ASCII);

                        String msg = "Battery Info (BINFO_BATTERY_SERIAL_NUMBER): " + s;
                        Logger.info(msg);

                        return s;

                    }

                }
                // Other types throw ERR_WRONGPARAMETERVALUE without contacting the device.
                default:
                    Logger.error("Unsupported type of device information");
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }
        }
    }

    /**
     * The only accessor here that turns a null channel into ERR_PRINTERNOTCONNECTED; the draw
     * methods call it for their Bluetooth pause.
     */
    @Override
    public int getCommPortType() throws CustomException{

        if (channel == null)
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
        else
            return channel.getCommPortType();
    }

    /**
     * Only DINFO_SERIAL_NUMBER is accepted. It uses the same request layout as the battery serial
     * number, expects 17 bytes and returns the 16 after the first as US-ASCII.
     */
    @Override
    public String getDeviceInformation(int type) throws CustomException{

        if (!deviceInfoSupported){

            Logger.error("This device doesn't support the request of device information");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            byte[] command = new byte[PrinterCommands.INFO_QUERY.length];
            System.arraycopy(ByteUtils.toBytes(PrinterCommands.INFO_QUERY), 0, command, 0, PrinterCommands.INFO_QUERY.length);

            if (type == DINFO_SERIAL_NUMBER){

                command[command.length - 2] = ByteUtils.toByte((type >> 8));
                command[command.length - 1] = ByteUtils.toByte((type & 0xff));
                Logger.info("Getting DINFO_SERIAL_NUMBER...");

                byte[] answer = queryInfo(command);

                if (answer == null || answer.length == 0){
                    Logger.error("No answer from the device");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                } else if (answer.length >= 1 && answer[0] == 21){
                    Logger.error("This device doesn't support this request of device information");
                    throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);
                } else if (answer.length != 17){
                    Logger.error("This length of the answer if wrong");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                } else {

                    byte[] nb = new byte[16];
                    System.arraycopy(answer, 1, nb, 0, 16);
                    String s = new String(nb, StandardCharsets.US_ASCII);

                    String msg = "Device Info (DINFO_SERIAL_NUMBER): " + s;
                    Logger.info(msg);

                    return s;

                }

            } else {

                Logger.error("Unsupported type of device information");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }
        }

    }

    /**
     * With a second interface on USB or Ethernet the side query must return exactly four bytes, or
     * the call throws with no in-band retry. Other channels clear the receive buffer and ask for
     * four bytes with PRINTER_ID_FIRMWARE. The bytes become a String in the platform default
     * charset.
     */
    @Override
    public String getFirmwareVersion() throws CustomException{

        String vs;

        if (channel.hasSecondInterface()) {

            if (channel.getCommPortType() == COMMTYPE_USB) {
                UsbPrinterConnection ch = (UsbPrinterConnection) channel;
                int[] cmd = PrinterCommands.USB_FIRMWARE_VERSION;
                byte[] answer = ch.controlRead(cmd);
                if (answer == null || answer.length != 4) {
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                vs = new String(answer);
                return vs;
            } else if (channel.getCommPortType() == COMMTYPE_ETHERNET) {
                EthernetConnection ch = (EthernetConnection) channel;
                byte[] answer = ch.queryUdp(PrinterCommands.UDP_FIRMWARE_VERSION);
                if (answer != null && answer.length == 4){
                    vs = new String(answer);
                    return vs;
                } else {
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
            }

        }

        // Cleared so leftover input is not taken as the version bytes.
        clearReadBuffer();

        byte[] cmd = ByteUtils.toBytes(PrinterCommands.PRINTER_ID_FIRMWARE);
        byte[] answer = sendAndReceive(cmd, 4);
        vs = new String(answer);

        return vs;

    }

    @Override
    public int getPageWidth(){

        return pageWidth;
    }

    /**
     * Converts the four status bytes with ByteUtils.bytesToLong and lets PrinterStatus map the
     * bits; the receive buffer is cleared after the read, even when the bytes came from the cache.
     */
    @Override
    public PrinterStatus getPrinterFullStatus() throws CustomException{

        PrinterStatus p;
        byte[] result = getPrinterFullStatusBuffer();
        clearReadBuffer();

        long printerStatus = ByteUtils.bytesToLong(result);
        String hexStatus = ByteUtils.toHexString(printerStatus);
        String msg = "Status :" + hexStatus;
        Logger.info(msg);

        p = PrinterStatus.FillPrinterStatusFromPrinterFullStatus(printerStatus);
        return p;

    }

    /**
     * Serves the cache while the last fresh read is under 500 ms old: a call at 1300 ms after one
     * at 1000 ms returns the cache, one at 1600 ms queries again. A fresh reply must be six bytes
     * starting 16, 15; bytes 2 to 5 are the status, stored with a new timestamp. Only successful
     * reads refresh the cache.
     */
    @Override
    public byte[] getPrinterFullStatusBuffer() throws CustomException{

        String msg;

        long t2 = System.currentTimeMillis();
        long df = t2 - lastStatusTime;
        if (df < 500){

            String tt = "";
            for (int ii = 0; ii < 4; ii++){
                tt = tt + " "+ ByteUtils.byteToHex(lastStatusBytes[ii]);
            }
            msg = "Status(F) :" + tt;
            Logger.info(msg);

            // The cache array itself is returned, so a caller that edits it changes what the next
            // calls within the window receive.
            return lastStatusBytes;
        }

        byte[] result = new byte[4];

        if (channel.hasSecondInterface()) {

            if (channel.getCommPortType() == COMMTYPE_USB) {
                UsbPrinterConnection ch = (UsbPrinterConnection) channel;
                int[] cmd = PrinterCommands.USB_FULL_STATUS;
                byte[] answer = ch.controlRead(cmd);
                // On the USB and Ethernet paths a bad reply throws; it does not fall back to the
                // data stream.
                if (answer == null || answer.length != 6) {
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                if (answer[0] == 16 && answer[1] == 15) {
                    // DLE + ID + Status[4]
                    System.arraycopy(answer, 2, result, 0, 4);

                    String tt = "";
                    for (int ii = 0; ii < 4; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(result[ii]);
                    }
                    msg = "Status :" + tt;
                    Logger.info(msg);

                    lastStatusTime = System.currentTimeMillis();
                    System.arraycopy(result, 0, lastStatusBytes, 0, 4);

                    return result;

                } else {

                    String tt = "";
                    for (int ii = 0; ii < 6; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(answer[ii]);
                    }
                    msg = "Wrong Status buffer returned :" + tt;
                    Logger.info(msg);

                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
            } else if (channel.getCommPortType() == COMMTYPE_ETHERNET) {
                EthernetConnection ch = (EthernetConnection) channel;
                byte[] answer = ch.queryUdp(PrinterCommands.UDP_FULL_STATUS);
                if (answer == null || answer.length != 6){
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                if (answer[0] == 16 && answer[1] == 15) {
                    // DLE + ID + Status[4]
                    System.arraycopy(answer, 2, result, 0, 4);

                    String tt = "";
                    for (int ii = 0; ii < 4; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(result[ii]);
                    }
                    msg = "Status :" + tt;
                    Logger.info(msg);

                    lastStatusTime = System.currentTimeMillis();
                    System.arraycopy(result, 0, lastStatusBytes, 0, 4);

                    return result;

                } else {

                    String tt = "";
                    for (int ii = 0; ii < 6; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(answer[ii]);
                    }
                    msg = "Wrong Status buffer returned :" + tt;
                    Logger.info(msg);

                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
            }

        }

        // Reached when the channel is not connected, or is connected but of neither port type 1
        // nor 2.
        clearReadBuffer();

        byte[] cmd = ByteUtils.toBytes(PrinterCommands.REAL_TIME_STATUS);
        // Six bytes are requested: the two lead bytes plus four status bytes.
        byte[] answer = sendAndReceive(cmd, 6);

        if (answer == null) {
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
        } else if (answer[0] == 16 && answer[1] == 15) {
            // DLE + ID + Status[4]
            System.arraycopy(answer, 2, result, 0, 4);

            String tt = "";
            for (int ii = 0; ii < 4; ii++){
                tt = tt + " "+ ByteUtils.byteToHex(result[ii]);
            }
            msg = "Status :" + tt;
            Logger.info(msg);

            lastStatusTime = System.currentTimeMillis();
            System.arraycopy(result, 0, lastStatusBytes, 0, 4);

            return result;
        } else {

            String tt = "";
            for (int ii = 0; ii < 6; ii++){
                tt = tt + " "+ ByteUtils.byteToHex(answer[ii]);
            }
            msg = "Wrong Status buffer returned :" + tt;
            Logger.info(msg);

            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
        }

    }

    /**
     * Clears stale input first, then returns the value of channel.getDeviceInfo unchanged.
     */
    @Override
    public int getPrinterId() throws CustomException{

        clearReadBuffer();

        return channel.getDeviceInfo();

    }

    @Override
    public String getPrinterInfo(){

        return channel.getAddress2();

    }

    @Override
    public String getPrinterName(){

        return printerName;
    }

    /**
     * This is the channel's own field; some scanner reads set it to 100 or 2000 ms for their
     * duration and put the previous value back afterwards.
     */
    @Override
    public long getReadTimeout() throws CustomException{

        return channel.readTimeout;
    }

    @Override
    public int getResolution(){

        return resolution;
    }

    /**
     * Returns channel.retryDelay, the same field setWriteTimeout assigns.
     */
    @Override
    public long getWriteTimeout()  throws CustomException{

        return channel.retryDelay;
    }

    /**
     * Only drawBitmapRaster forwards this flag to ImagePrinter.
     */
    @Override
    public void ignoreWhiteImages(boolean b) throws CustomException{

        ignoreWhiteImages = b;
    }

    @Override
    public boolean isPrintAvailable(){

        return printAvailable;
    }

    /**
     * An active channel counts as online with no query. Otherwise any successful status read gives
     * true, including a cached one; a failed read is swallowed and followed by a 100 ms pause
     * before false.
     */
    @Override
    public boolean isPrinterOnline() throws CustomException{

        if (channel.getActive())
            return true;

        try {
            if (getPrinterFullStatus() != null)
                return true;
        } catch (CustomException ex) {

        }

        try {
            Thread.sleep(100);
        } catch (Exception ex) {

        }

        return false;

    }

    @Override
    public boolean isScannerAvailable(){

        return scannerAvailable;
    }

    /**
     * A null features is dereferenced inside the try, so the exception is caught, logged and
     * reported as false.
     */
    @Override
    public boolean isVeriprintAvailable(){

        try{

            if (!features.veriprintAvailable) {

                Logger.error("No veriprint Found...");
                return false;

            } else {

                return true;
            }

        } catch (Exception ex){

            Logger.error("Error during Get Printer Features...");
            return false;

        }
    }

    /**
     * Both branches throw ERR_UNSUPPORTEDFUNCTION; pin and timing are not examined.
     */
    @Override
    public void openCashDrawer(int pin, int onTime, int offTime) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        }
    }

    /**
     * Both branches throw ERR_UNSUPPORTEDFUNCTION; position is not examined.
     */
    @Override
    public void present(int position) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        }
    }

    /**
     * Prints with the stored font, no extra left space and no width fraction (-1); the font field
     * stays unchanged.
     */
    @Override
    public void printText(String text) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            printFormattedText(text, 0, -1, font, pageWidth, fontTables);

        }
    }

    /**
     * f becomes the current font only after printFormattedText returns, so a rejected call leaves
     * the previous font in place.
     */
    @Override
    public void printText(String text, int xScale, int yScale, PrinterFont f) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            printFormattedText(text, xScale, yScale, f, pageWidth, fontTables);
            font = f;

        }
    }

    /**
     * Like the scaled overload with left space 0 and no width fraction; f is stored only on
     * success.
     */
    @Override
    public void printText(String text, PrinterFont f) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            printFormattedText(text, 0, -1, f, pageWidth, fontTables);
            font = f;

        }


    }

    /**
     * printText(String) followed by one line feed; if the text call throws, no feed is sent.
     */
    @Override
    public void printTextLF(String text) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            printFormattedText(text, 0, -1, font, pageWidth, fontTables);
            feed(1);

        }
    }

    /**
     * Stores f before the feed, so a failing feed still leaves f as the current font.
     */
    @Override
    public void printTextLF(String text, int xScale, int yScale, PrinterFont f) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            printFormattedText(text, xScale, yScale, f, pageWidth, fontTables);
            font = f;
            feed(1);

        }
    }

    @Override
    public void printTextLF(String text, PrinterFont f) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            printFormattedText(text, 0, -1, f, pageWidth, fontTables);
            font = f;
            feed(1);

        }

    }

    /**
     * Polls readAll with no pause until a non-empty chunk arrives or channel.readTimeout ms have
     * passed since the call began, returning bytes as unsigned ints (0xFF becomes 255) or null on
     * timeout. Exceptions from readAll propagate here, unlike in the other read loops of this
     * class.
     */
    @Override
    public int[] readData() throws CustomException {

        long t0 = System.currentTimeMillis();
        long tt;

        do {

            byte[] ar = channel.readAll();
            if (ar != null && ar.length != 0) {
                int[] result = new int[ar.length];
                for (int i = 0; i < ar.length; i++)
                    result[i] = ByteUtils.toUnsigned(ar[i]);
                return result;
            }

            tt = System.currentTimeMillis();

        } while ((channel.readTimeout + t0) >= tt);

        return null;
    }

    /**
     * Tries the side channel first; a lone ACK there means the reset was taken, so HARDWARE_RESET
     * is not also sent in-band. Every normal return leaves the channel disconnected after a one
     * second pause.
     */
    @Override
    public void resetHardware() throws CustomException {

        if (channel.hasSecondInterface()) {

            if (channel.getCommPortType() == COMMTYPE_USB) {
                UsbPrinterConnection ch = (UsbPrinterConnection) channel;
                byte[] answer = ch.controlRead(PrinterCommands.USB_RESET);
                if (answer != null && answer.length == 1 && answer[0] == 6) {
                    channel.disconnect();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    return;
                }
            } else if (channel.getCommPortType() == COMMTYPE_ETHERNET) {
                EthernetConnection ch = (EthernetConnection) channel;
                byte[] answer = ch.queryUdp(PrinterCommands.UDP_RESET);
                if (answer != null && answer.length == 1 && answer[0] == 6) {
                    channel.disconnect();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    return;
                }
            }

        }

        // Reached when there is no second interface, the port type is neither USB nor Ethernet, or
        // the side reply was not a lone ACK.
        channel.write(ByteUtils.toBytes(PrinterCommands.HARDWARE_RESET));
        channel.disconnect();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }
    }

    @Override
    public void scannerCleanBuffers() throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            // Sent in-band only; nothing is read back.
            byte[] cmd = ByteUtils.toBytes(PrinterCommands.SCANNER_CLEAN_BUFFERS);
            channel.write(cmd);
        }
    }

    /**
     * Sends PARAM_W with the mode as its last byte; only SCANNER_EJ_RETRACT and SCANNER_EJ_EJECT
     * pass.
     */
    @Override
    public void scannerEject(int enable) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            if ((enable != SCANNER_EJ_RETRACT) && (enable != SCANNER_EJ_EJECT)) {

                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value not supported");

            } else {

                int[] cmd = new int[PrinterCommands.PARAM_W.length + 1];
                System.arraycopy(PrinterCommands.PARAM_W, 0, cmd, 0, PrinterCommands.PARAM_W.length);
                cmd[cmd.length - 1] = enable;
                channel.write(ByteUtils.toBytes(cmd));
            }
        }
    }

    /**
     * Validates pos here, then setFeederMode picks the command, so features must already be
     * loaded.
     */
    @Override
    public void scannerFeeder(int pos) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            if ((pos != SCANNER_FEEDER_ENABLE) && (pos != SCANNER_FEEDER_DISABLE)) {

                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value not supported");

            } else {

                setFeederMode(pos);
            }
        }
    }

    /**
     * Reads scanner status first, possibly from the cache: still searching gives ERR_WRONGPICTURE
     * and no barcode ERR_DATANOTAVAILABLE. Only then is PARAM_G_0 written and the reply gathered.
     */
    @Override
    public byte[] scannerGetBarcode() throws CustomException{

        byte[] result;

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            ScannerStatus sts = scannerGetFullStatus();

            if (sts.stsSCANNERSEARCHING) {

                // printer is still in searching
                Logger.error("Scanner still in searching...");
                throw new CustomException(CustomException.ERR_WRONGPICTURE);

            } else if (!sts.stsSCANNERBARCODEFOUND) {

                Logger.error("No Barcode Found...");
                throw new CustomException(CustomException.ERR_DATANOTAVAILABLE);

            } else {

                byte[] cmd = ByteUtils.toBytes(PrinterCommands.PARAM_G_0);
                channel.write(cmd);

                byte[] answer = new byte[1024];
                long t0 = System.currentTimeMillis();
                int ari = 0;

                // readTimeout drops to 100 ms so each empty readAll returns quickly; the loop ends
                // after 500 ms without new bytes and the old timeout is restored.
                int t = channel.readTimeout;
                channel.readTimeout = 100;
                byte[] ar = null;

                do {

                    try {
                        ar = channel.readAll();
                    } catch (Exception ex) {
                    }

                    if (ar != null && ar.length != 0) {
                        t0 = System.currentTimeMillis();
                        System.arraycopy(ar, 0, answer, ari, ar.length);
                        ari = ari + ar.length;
                        ar = null;

                    } else {
                        long tt = System.currentTimeMillis();
                        if ((tt - t0) > 500)
                            break;
                    }

                } while (true);

                channel.readTimeout = t;

                // answer[0] = ACK, answer[1] = data length, data follows

                Logger.info("Buffer Read Size:" + ari);

                if (ari == 0) {
                    Logger.error("Barcode Read Error...(1)");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                } else if (answer[0] != 6) {
                    Logger.error("No Barcode Data Read...");
                    throw new CustomException(CustomException.ERR_DATANOTAVAILABLE);
                } else if (ari < 2) {
                    Logger.error("Barcode Read Error...(2)");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                } else {

                    // The second byte is the data length: with 7 bytes read and answer[1] = 5, the
                    // five bytes from index 2 are returned; a length of 6 with 7 bytes read fails
                    // with (3). Bytes past 2 + length are dropped.
                    int l = ByteUtils.toUnsigned(answer[1]);
                    String msg = "Data Buffer Read Size:" + l;

                    Logger.info(msg);

                    if (ari < (2 + l)) {
                        Logger.error("Barcode Read Error...(3)");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else {

                        result = new byte[l];
                        System.arraycopy(answer, 2, result, 0, l);
                        return result;

                    }

                }
            }
        }
    }

    /**
     * Same gating and gathering as scannerGetBarcode, but it requires stsSCANNERCARDFOUND and
     * sends PARAM_U.
     */
    @Override
    public ScannerCardData scannerGetCardData() throws CustomException{


        ScannerCardData result;

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            ScannerStatus sts = scannerGetFullStatus();
            if (sts.stsSCANNERSEARCHING) {

                // printer is still in searching
                Logger.error("Scanner still in searching...");
                throw new CustomException(CustomException.ERR_WRONGPICTURE);

            } else if (!sts.stsSCANNERCARDFOUND) {

                Logger.error("No Card Found...");
                throw new CustomException(CustomException.ERR_DATANOTAVAILABLE);

            } else {

                byte[] cmd = ByteUtils.toBytes(PrinterCommands.PARAM_U);
                channel.write(cmd);

                byte[] answer = new byte[1024];
                long t0 = System.currentTimeMillis();
                int ari = 0;

                int t = channel.readTimeout;
                channel.readTimeout = 100;
                byte[] ar = null;

                do {

                    try {
                        ar = channel.readAll();
                    } catch (Exception ex) {
                    }

                    if (ar != null && ar.length != 0) {
                        t0 = System.currentTimeMillis();
                        System.arraycopy(ar, 0, answer, ari, ar.length);
                        ari = ari + ar.length;
                        ar = null;
                    } else {
                        long tt = System.currentTimeMillis();
                        if ((tt - t0) > 500)
                            break;
                    }

                } while (true);

                channel.readTimeout = t;

                // answer[1] = length low byte, answer[2] = length high byte

                Logger.info("Buffer Read Size:" + ari);

                if (ari == 0) {
                    Logger.error("Card Read Error...(1)");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                } else if (answer[0] == 0) {
                    Logger.error("No Card Data Read...");
                    throw new CustomException(CustomException.ERR_DATANOTAVAILABLE);
                } else if (ari < 3) {
                    Logger.error("Card Read Error...(2)");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                } else {

                    // The length is little-endian: answer[1] = 0x10 and answer[2] = 0x00 give 16,
                    // so at least 19 bytes must have arrived, and ScannerCardData receives those
                    // 19, the three header bytes included.
                    int l = ByteUtils.toUnsigned(answer[1])
                            | (ByteUtils.toUnsigned(answer[2]) << 8);
                    String msg = "Data Buffer Read Size:" + l;

                    Logger.info(msg);

                    if (ari < (3 + l)) {
                        Logger.error("Card Read Error...(3)");
                        throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                    } else {

                        byte[] data = new byte[l + 3];
                        System.arraycopy(answer, 0, data, 0, data.length);
                        return new ScannerCardData(data);
                    }

                }
            }
        }
    }

    /**
     * Mirrors getPrinterFullStatus over the scanner cache; the receive buffer is cleared after
     * every call.
     */
    @Override
    public ScannerStatus scannerGetFullStatus() throws CustomException {

        ScannerStatus s;

        if (!scannerAvailable) {

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            byte[] result = scannerGetFullStatusBuffer();
            clearReadBuffer();

            long printerStatus = ByteUtils.bytesToLong(result);

            String msg = "Scanner Status :" + ByteUtils.toHexString(printerStatus);
            Logger.info(msg);

            s = ScannerStatus.FillScannerStatusFromScannerFullStatus(printerStatus);
            return s;

        }
    }

    /**
     * Within 500 ms of the last fresh read, lastScannerStatusBytes itself is returned. A fresh
     * read always sends REAL_TIME_REQUEST_1 on the data stream, even when a second interface
     * exists, and takes bytes 2 to 5 of the six-byte reply as the status; the log line shows only
     * the first of those four.
     */
    @Override
    public byte[] scannerGetFullStatusBuffer() throws CustomException {

        String msg;

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            long t2 = System.currentTimeMillis();
            long df = t2 - lastScannerStatusTime;
            if (df < 500){

                String tt = "";
                for (int ii = 0; ii < 4; ii++){
                    tt = tt + " "+ ByteUtils.byteToHex(lastScannerStatusBytes[ii]);
                }
                msg = "Scanner Status(F) :" + tt;
                Logger.info(msg);

                return lastScannerStatusBytes;
            }

            byte[] result = new byte[4];

            clearReadBuffer();

            byte[] cmd = ByteUtils.toBytes(PrinterCommands.REAL_TIME_REQUEST_1);
            byte[] answer = sendAndReceive(cmd, 6);

            if (answer == null) {

                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else {

                System.arraycopy(answer, 2, result, 0, 4);

                String tt = " "+ ByteUtils.byteToHex(result[0]);

                msg = "Scanner Status :" + tt;
                Logger.info(msg);

                lastScannerStatusTime = System.currentTimeMillis();
                System.arraycopy(result, 0, lastScannerStatusBytes, 0, 4);

                return result;
            }
        }
    }

    /**
     * Checks run in order: the image ID must be non-zero, the status must show a gray or BW image
     * and no search in progress, and type must be SCANNER_IMAGE_GRAY_256 or SCANNER_IMAGE_BW.
     * isVeriprint is passed on as readScannerImage's noHeader flag, and up to 50 leading file
     * bytes fill header_out.
     */
    @Override
    public ScannerImage scannerGetImage(int type, boolean isVeriprint) throws CustomException {

        Bitmap b;
        ScannerImage vImage;

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {


            int id = scannerGetImageScannedID();

            if (id == 0) {
                Logger.error("No Image Available...(1)");
                throw new CustomException(CustomException.ERR_WRONGPICTURE, "Image not available (Image ID == 0)");
            } else {
                ScannerStatus sts = scannerGetFullStatus();
                if (!sts.stsSCANNERGRAYCREATED && !sts.stsSCANNERBWCREATED) {
                    Logger.error("No Image Available...(2)");
                    throw new CustomException(CustomException.ERR_WRONGPICTURE, "Gray or BW Image not available");
                } else if (sts.stsSCANNERSEARCHING) {
                    Logger.error("Scanner still in searching...");
                    throw new CustomException(CustomException.ERR_WRONGPICTURE);
                } else if ((type != SCANNER_IMAGE_GRAY_256) && (type != SCANNER_IMAGE_BW)) {

                    String msg = "Image type " + type + " not recognized";
                    Logger.error(msg);

                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value not supported");

                } else {

                    byte[] header_out = new byte[50];
                    b = readScannerImage(type, isVeriprint, header_out);

                    try
                    {
                        vImage = new ScannerImage(b, header_out);
                    }
                    catch(Exception E)
                    {
                        // Any exception while building ScannerImage is reported as
                        // ERR_WRONGPARAMETERVALUE.
                        throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value not supported");
                    }

                    return vImage;

                }

            }
        }
    }

    /**
     * The two-byte reply is little-endian: {0x34, 0x12} gives 0x1234 = 4660. Zero is returned as
     * is; scannerGetImage treats it as no image.
     */
    @Override
    public int scannerGetImageScannedID() throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            clearReadBuffer();

            byte[] cmd = ByteUtils.toBytes(PrinterCommands.PARAM_J);
            byte[] answer = sendAndReceive(cmd, 2);

            if (answer == null) {

                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else {

                int id = ByteUtils.toUnsigned(answer[0]) + (ByteUtils.toUnsigned(answer[1]) << 8);
                String msg = "Image ID :" + id;
                Logger.info(msg);
                return id;

            }

        }
    }

    /**
     * Gated on features.veriprintAvailable rather than scannerAvailable, so features must be
     * loaded first.
     */
    @Override
    public Bitmap scannerGetImageVeriprint() throws CustomException {

        Bitmap b;

        if (!features.veriprintAvailable){

            Logger.error("No veriprint Found...");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            b = readVeriprintImage();
            return b;

        }
    }

    /**
     * Two one-byte queries on the data stream: index 0 holds the PARAM_H_R reply (hardware), index
     * 1 the PARAM_S_R reply (software), each 0 to 255. The receive buffer is cleared only before
     * the first.
     */
    @Override
    public int[] scannerGetThresholds() throws CustomException {

        int[] result = new int[2];

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            clearReadBuffer();

            byte[] cmd = ByteUtils.toBytes(PrinterCommands.PARAM_H_R);
            byte[] answer = sendAndReceive(cmd, 1);

            if (answer == null || answer.length != 1) {

                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else {

                result[0] = ByteUtils.toUnsigned(answer[0]);
                String msg = "HW Threshold:" + result[0];
                Logger.info(msg);

            }

            cmd = ByteUtils.toBytes(PrinterCommands.PARAM_S_R);
            answer = sendAndReceive(cmd, 1);

            if (answer == null || answer.length != 1) {

                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else {

                result[1] = ByteUtils.toUnsigned(answer[0]);
                String msg = "SW Threshold:" + result[1];
                Logger.info(msg);

            }

            return result;
        }
    }

    @Override
    public boolean scannerProgramTickets(byte[] ticketsPrgFile, boolean onlyVerify) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else if (ticketsPrgFile == null || ticketsPrgFile.length == 0) {

            Logger.error("File buffer error");
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value file empty");

        } else {

            int len = ticketsPrgFile.length;
            clearReadBuffer();

            // PARAM_E0 is followed by the file length in three little-endian bytes: 70000 =
            // 0x011170 goes out as 0x70, 0x11, 0x01. Lengths above 16777215 keep only their low 24
            // bits.
            int[] cmd = new int[PrinterCommands.PARAM_E0.length + 3];
            System.arraycopy(PrinterCommands.PARAM_E0, 0, cmd, 0, PrinterCommands.PARAM_E0.length);
            cmd[cmd.length - 3] = len & 0x000000FF; // low
            cmd[cmd.length - 2] = (len & 0x0000FF00) >> 8; // mid
            cmd[cmd.length - 1] = (len & 0x00FF0000) >> 16; // high
            channel.write(ByteUtils.toBytes(cmd));

            // The whole file follows in one write; then a single reply byte is awaited.
            channel.write(ticketsPrgFile);

            // Waits up to 2000 ms for the first non-empty chunk, and that chunk alone is judged. A
            // timeout that ends on an empty array gives the wrong-answer error; one that ends on
            // null gives the no-answer error.
            long t0 = System.currentTimeMillis();
            int t = channel.readTimeout;
            channel.readTimeout = 100;
            byte[] ar = null;

            do {

                try {
                    ar = channel.readAll();
                } catch (Exception ex) {
                }

                if (ar == null || ar.length == 0) {
                    long tt = System.currentTimeMillis();
                    if ((tt - t0) > 2000){
                        break;
                    }
                } else {
                    break;
                }

            } while (true);

            channel.readTimeout = t;

            if (ar == null) {

                Logger.error("No answer from the device");
                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else if (ar.length != 1) {

                Logger.error("Wrong answer from the device");
                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else if (ar[0] != 6) {

                // A single byte other than ACK counts as a refusal: it is logged and returned as
                // false rather than thrown.
                String msg = "Program Ticket answer Error:" + ar[0];
                Logger.error(msg);
                return false;

            } else if (!onlyVerify) {

                // Reached only when onlyVerify is false; with it true the method returns true
                // right after the first ACK. The PARAM_E3 reply is judged the same way within its
                // own 2000 ms window.
                channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_E3));

                t0 = System.currentTimeMillis();
                t = channel.readTimeout;
                channel.readTimeout = 100;
                byte[] flashAnswer = null;

                do {

                    try {
                        flashAnswer = channel.readAll();
                    } catch (Exception ex) {
                    }

                    if (flashAnswer == null || flashAnswer.length == 0) {
                        long tt = System.currentTimeMillis();
                        if ((tt - t0) > 2000){
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);

                channel.readTimeout = t;

                if (flashAnswer == null) {

                    Logger.error("No answer from the device Programming Ticket into FLASH");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

                } else if (flashAnswer.length != 1) {

                    Logger.error("Wrong answer from the device Programming Ticket into FLASH");
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

                } else if (flashAnswer[0] != 6) {

                    String msg = "Program Ticket into FLASH answer Error:" + flashAnswer[0];
                    Logger.error(msg);
                    return false;

                }
            }
            return true;
        }

    }

    /**
     * Sends PARAM_E with pos as its last byte; only HOLD, RETRACT and EJECT pass.
     */
    @Override
    public void scannerSetEndScanMovement(int pos) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            if ((pos != SCANNER_AUTOM_HOLD) && (pos != SCANNER_AUTOM_RETRACT) && (pos != SCANNER_AUTOM_EJECT)) {

                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value not supported");

            } else {

                int[] cmd = new int[PrinterCommands.PARAM_E.length + 1];
                System.arraycopy(PrinterCommands.PARAM_E, 0, cmd, 0, PrinterCommands.PARAM_E.length);
                cmd[cmd.length - 1] = pos;
                channel.write(ByteUtils.toBytes(cmd));
            }
        }
    }

    /**
     * pos keeps only its low two bits, so 5 is sent as 1 and 4 as 0, and no value is rejected. The
     * command is PARAM_A_UPPER, then 'W' when enableOrder is set or 'w' otherwise, then the masked
     * pos.
     */
    @Override
    public void scannerSetSearchType(int pos, boolean enableOrder) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            int value1;
            pos = pos & 0x03;
            String msg = "Search Type :" + pos;
            Logger.info(msg);

            int[] cmd = new int[PrinterCommands.PARAM_A_UPPER.length + 2];
            System.arraycopy(PrinterCommands.PARAM_A_UPPER, 0, cmd, 0, PrinterCommands.PARAM_A_UPPER.length);

            if (enableOrder){
                value1 = 'W'; // 0x57
            } else {
                value1 = 'w'; // 0x77
            }

            cmd[cmd.length - 2] = value1;
            cmd[cmd.length - 1] = pos;

            channel.write(ByteUtils.toBytes(cmd));
        }
    }

    /**
     * Both values are range-checked before any I/O. With current thresholds {120, 80}, calling
     * (120, 90) writes only PARAM_S_W followed by 90, and calling (120, 80) writes nothing after
     * the read.
     */
    @Override
    public void scannerSetThresholds(int hwVal, int swVal) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            if ((hwVal < 0) || (hwVal > 255)) {

                String msg = "Param value HW out of range:" + hwVal;
                Logger.error(msg);
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value HW out of range");

            } else if ((swVal < 0) || (swVal > 255)) {

                String msg = "Param value SW out of range:" + swVal;
                Logger.error(msg);
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Param value SW out of range");

            } else {

                // only send the thresholds that differ from the current ones
                int[] res = scannerGetThresholds();

                if (res[0] != hwVal) {

                    int[] cmd = new int[PrinterCommands.PARAM_H_W.length + 1];
                    System.arraycopy(PrinterCommands.PARAM_H_W, 0, cmd, 0, PrinterCommands.PARAM_H_W.length);
                    cmd[cmd.length - 1] = hwVal;
                    channel.write(ByteUtils.toBytes(cmd));
                }
                if (res[1] != swVal) {

                    int[] cmd = new int[PrinterCommands.PARAM_S_W.length + 1];
                    System.arraycopy(PrinterCommands.PARAM_S_W, 0, cmd, 0, PrinterCommands.PARAM_S_W.length);
                    cmd[cmd.length - 1] = swVal;
                    channel.write(ByteUtils.toBytes(cmd));

                }
            }
        }
    }

    /**
     * Needs a found barcode and features.voidAvailable, and the status read happens before
     * voidAvailable is tested. The sequence is PARAM_I, PARAM_P, the bitmap at voidWidth with
     * align 0 and xScale 1, a receive-buffer clear, then PARAM_P_LOWER; the bitmap goes between
     * PARAM_P and PARAM_P_LOWER rather than between GRAPHIC_BEGIN and GRAPHIC_END.
     */
    @Override
    public void scannerVoidBarcode(Bitmap void_bitmap) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            ScannerStatus sts = scannerGetFullStatus();

            if (sts.stsSCANNERSEARCHING) {

                // printer is still in searching
                Logger.error("Scanner still in searching...");
                throw new CustomException(CustomException.ERR_WRONGPICTURE);

            } else if (!sts.stsSCANNERBARCODEFOUND) {

                Logger.error("No Barcode Found...");
                throw new CustomException(CustomException.ERR_DATANOTAVAILABLE);

            } else if (!features.voidAvailable) {

                Logger.error("No Void printer Found...");
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

            } else {

                channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_I));
                channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_P));

                ImagePrinter.printBitmap(channel, renderTarget, void_bitmap,
                            resolution, 0, 1, 0, voidWidth, dithered, -1,
                            false, 0, null, rollMode, autoCut);

                Logger.info("Image data sent");
                channel.clearReceiveBuffer();

                channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_P_LOWER));
            }
        }
    }

    /**
     * Unlike scannerVoidBarcode it does not query scanner status and sends no PARAM_I; it may
     * first send a PARAM_Q position.
     */
    @Override
    public void scannerVoidTicket(Bitmap void_bitmap, int posY) throws CustomException {

        if (!scannerAvailable){

            Logger.error("This device doesn't support scanner functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else if (!features.voidAvailable) {

            Logger.error("No Void printer Found...");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            // Both sides are masked with all 32 bits, so this is a plain posY != 0 test; a zero
            // posY skips PARAM_Q.
            if ((posY & 0xFFFFFFFF) != (0 & 0xFFFFFFFF)) {
                // posY is scaled by 8 and sent as 16-bit little-endian: posY 10 gives 80, sent as
                // 0x50 0x00. Values of scaledPosY above 65535 keep only their low 16 bits.
                int scaledPosY = posY * 8;
                int[] cmd = new int[PrinterCommands.PARAM_Q.length + 2];
                System.arraycopy(PrinterCommands.PARAM_Q, 0, cmd, 0, PrinterCommands.PARAM_Q.length);
                cmd[cmd.length - 2] = (scaledPosY & 0x000000FF);
                cmd[cmd.length - 1] = (scaledPosY & 0x0000FF00) >> 8;
                channel.write(ByteUtils.toBytes(cmd));
            }

            channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_P));

            ImagePrinter.printBitmap(channel, renderTarget, void_bitmap,
                    resolution, 0, 1, 0, voidWidth, dithered, -1,
                    false, 0, null, rollMode, autoCut);

            Logger.info("Image data sent");
            channel.clearReceiveBuffer();

            channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_P_LOWER));
        }
    }

    @Override
    public void setGrModeToBlackWhite(int grType, int[] args) throws CustomException {

        if (grType == IMAGE_GRMODE_DITHERING) {
            grMode = grType;
        } else if (grType == IMAGE_GRMODE_THRESHOLD) {
            // grMode is assigned once the arguments are checked. For type 0, args is stored as
            // given, null included.
            if (args == null) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Argument array can't be NULL");
            } else if (args.length != 1) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Argument array bust be size = 1");
            } else if (args[0] < 0 || args[0] > 255) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Argument value bust be in the range 0-255");
            }
            grMode = grType;
        } else {
            // An unknown type throws before grMode or grModeArgs change, so the previous pair
            // stays in force.
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Type not supported");
        }

        // Reached for both accepted types; for threshold, args has passed the checks above.
        grModeArgs = args;

    }

    /**
     * Stored as is; every ImagePrinter call in this class receives it.
     */
    @Override
    public void setPageModeToRoll(boolean rollMode1) throws CustomException{

        rollMode = rollMode1;
    }

    /**
     * Accepts 1 to 4200 inclusive; 0, negatives and values from 4201 up throw and leave pageWidth
     * unchanged.
     */
    @Override
    public void setPageWidth(int width) throws CustomException {

        if (width <= 0 || width > 4200) {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }

        pageWidth = width;
    }

    /**
     * Accepts 50 to 30000 inclusive and writes it straight into channel.readTimeout, the window
     * readData waits for.
     */
    @Override
    public void setReadTimeout(int timeout) throws CustomException{

        if (timeout < 50 || timeout > 30000) {

            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        } else {

            channel.readTimeout = timeout;
        }
    }

    /**
     * Same 50 to 30000 range, stored in channel.retryDelay, which getWriteTimeout returns.
     */
    @Override
    public void setWriteTimeout(int timeout) throws CustomException{

        if (timeout < 50 || timeout > 30000) {

            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        } else {

            channel.retryDelay = timeout;
        }
    }

    /**
     * REC empties the channel's send buffer and sets it active; STOP only clears active; PRINT
     * needs a non-zero pending count, clears active and then writes getPendingBytes; CLEAN empties
     * the send buffer without touching active. While active is set, isPrinterOnline answers true
     * with no query and the draw methods return before their status waits.
     */
    @Override
    public void transactionPrint(int operation) throws CustomException{

        switch (operation) {
            case TP_TRANSACTION_REC: {

                Logger.info("Transaction Print TP_TRANSACTION_REC");
                channel.clearSendBuffer();
                transactionMode = operation;
                channel.setActive(true);
                break;

            }
            case TP_TRANSACTION_STOP: {

                Logger.info("Transaction Print TP_TRANSACTION_STOP");
                transactionMode = operation;
                channel.setActive(false);
                break;

            }
            case TP_TRANSACTION_PRINT: {

                Logger.info("Transaction Print TP_TRANSACTION_PRINT");

                // Checked before transactionMode or active change, so an empty buffer leaves the
                // state as it was.
                if (channel.getPendingCount() == 0){
                    throw new CustomException(CustomException.ERR_SMALL_BUFFER);
                }

                String msg = channel.getPendingCount() + " bytes will be sent to the device...";
                Logger.info(msg);

                transactionMode = operation;
                channel.setActive(false);
                byte[] data = channel.getPendingBytes();
                channel.write(data);
                break;

            }
            case TP_TRANSACTION_CLEAN: {

                Logger.info("Transaction Print TP_TRANSACTION_CLEAN");
                channel.clearSendBuffer();
                transactionMode = operation;
                break;

            }
            default:
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Transaction mode out of range");
        }
    }

    /**
     * Sends the first dataLen bytes of data through writeData from offset 0.
     */
    public void write(byte[] data, int dataLen) throws CustomException{

        writeData(data, 0, dataLen);
    }

    @Override
    public void writeData(byte[] data) throws CustomException {

        writeData(data, 0, data.length);
    }

    /**
     * Copies the slice into a new array before writing: offset 2 and len 3 of a 10-byte array send
     * data[2], data[3] and data[4]. len + offset beyond the array throws before anything is sent.
     */
    @Override
    public void writeData(byte[] data, int offset, int len) throws CustomException {

        if ((len + offset) > data.length){
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Number of bytes > buffer size");
        } else {
            byte[] val = new byte[len];
            for (int i = 0; i < len; i++)
                val[i] = data[i + offset];
            channel.write(val);
        }

    }

    public void write(int[] data, int dataLen) throws CustomException{

        writeData(data, 0, dataLen);
    }

    @Override
    public void writeData(int[] data) throws CustomException {

        writeData(data, 0, data.length);
    }

    /**
     * Converts the whole int array with ByteUtils.toBytes first, then slices it through the byte
     * overload.
     */
    @Override
    public void writeData(int[] data, int offset, int len) throws CustomException {

        writeData(ByteUtils.toBytes(data), offset, len);

    }

    /**
     * The one second window runs from the send and is not restarted by data: chunks keep the loop
     * going, and the first empty read after 1000 ms ends it. The result is a copy trimmed to the
     * bytes received, never null or empty, since receiving nothing throws.
     */
    public final byte[] queryInfo(byte[] cmd) throws CustomException{

        byte[] answer = new byte[1024];

        channel.clearReceiveBuffer();
        channel.write(cmd);

        long t0 = System.currentTimeMillis();
        int airq = 0;
        do {
            byte[] ar = null;
            try {
                ar = channel.readAll();
            } catch (Exception ex) {
            }

            if (ar == null || ar.length == 0) {
                long tt = System.currentTimeMillis();
                if ((tt - t0) > 1000) {
                    break;
                }
            } else {
                System.arraycopy(ar, 0, answer, airq, ar.length);
                airq = airq + ar.length;
                ar = null;
            }

        } while (true);

        if (airq == 0) {

            Logger.error("No Get Info Answer");
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        } else {
            byte[] resp = new byte[airq];
            System.arraycopy(answer, 0, resp, 0, airq);
            return resp;

        }

    }

    /**
     * Delegates to the channel; status, firmware, threshold and image ID reads use it with the
     * reply size they expect.
     */
    public byte[] sendAndReceive(byte[] dataSnd, int dataRecv) throws CustomException {

        return channel.sendAndReceive(dataSnd, dataRecv);
    }

    /**
     * Returns null here, so printFormattedText passes zero width and height to TextEncoder unless
     * an override supplies a spec.
     */
    public CharFontSpec getCharFontSpec(int charFontType){

        return null;
    }

    /**
     * Empty hook, run before each text, barcode and raster print once the argument checks have
     * passed.
     */
    public void prepareForPrint() throws CustomException{

    }

    @Override
    public void printBarcode(String data, int bType, int textPos, int align, int w, int h) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {
            // The text is converted with the platform default charset before drawBarcode.
            byte[] bytes = data.getBytes();
            drawBarcode(bytes, bytes.length, bType, textPos, align, w, h);
        }
    }

    @Override
    public void printBarcode(byte[] data, int dataLen, int bType, int textPos, int align, int w, int h)
            throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            // dataLen is passed on unchecked against data.length.
            drawBarcode(data, dataLen, bType, textPos, align, w, h);

        }
    }

    @Override
    public void printBarcode2D(String data, int bType, int align, int sz) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            // All checks and rendering happen in drawBarcode2D.
            drawBarcode2D(data, bType, align, sz);

        }
    }

    @Override
    public void printBarcode2D(byte[] data, int dataLen, int bType, int align, int sz) throws CustomException{

        // The first dataLen bytes are converted with the platform default charset.
        printBarcode2D(new String(data, 0, dataLen), bType, align, sz);
    }

    /**
     * Checks run in order: data non-null, channel open, printer online (a status round trip unless
     * the channel is active), then prepareForPrint. The bitmap is built from data, bType and sz
     * and must be 1 to pageWidth dots wide; it is sent with the given align, xScale 0, yScale 0
     * and grMode 0 between GRAPHIC_BEGIN and GRAPHIC_END.
     */
    public final void drawBarcode2D(String data, int bType, int align, int sz) throws CustomException {

        android.graphics.Bitmap b;

        if (data == null) {

            Logger.error("Wrong Data / Text");
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        } else if (channel== null || channel.isClosed()) {

            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

        } else if (!isPrinterOnline()) {

            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        } else {

            prepareForPrint();

            BarcodeBitmapFactory factory = new BarcodeBitmapFactory();
            b = factory.createBarcode(data, bType, sz);

            Logger.info("Barcode image created");
            channel.clearReceiveBuffer();

            if (b == null) {

                Logger.error("Wrong Barcode Image");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Barcode 2D Creation Error");

            } else if (b.getWidth() == 0 || b.getWidth() > pageWidth) {

                Logger.error("Wrong Barcode Image Width");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

            } else {

                setPrintMode(true);

                ImagePrinter.printBitmap(channel, renderTarget, b,
                        resolution, align, 0, 0, pageWidth,
                        dithered, 0, false, 0, null, rollMode, autoCut);

                setPrintMode(false);

                // take the status of the printer: the work must be done
                if (channel.getActive()) {
                    return;
                }

                // With Config.printBarcodeSync set and a bitmap taller than 1.5 × resolution (at
                // 203 dpi, above 304 dots), status is polled every 50 ms: first until spooling or
                // paper rolling shows, then until both clear. Each phase has its own 10 s limit
                // because t0 restarts when printing is seen, and status errors are ignored.
                // Shorter bitmaps only get a 200 ms pause on Bluetooth.
                if (Config.printBarcodeSync) {

                    int sz1p5 = (int) (resolution * 1.5);

                    if (b.getHeight() > sz1p5) {

                        // check how much the image must be printed
                        Logger.info("Image big: check the status");

                        long t0 = System.currentTimeMillis();
                        boolean pp = false;

                        do {
                            long tt = System.currentTimeMillis();
                            if ((tt - t0) > 10000){
                                break;
                            }

                            try {
                                PrinterStatus stx = readPrinterStatus();
                                if (pp) {
                                    if (!stx.stsSPOOLING
                                            && !stx.stsPAPERROLLING) {
                                        break;
                                    }
                                } else if (stx.stsSPOOLING
                                        || stx.stsPAPERROLLING) {
                                    pp = true;
                                    t0 = System.currentTimeMillis();
                                    Logger.info("Print Start...");
                                }
                            } catch (Exception ex) {
                            }

                            try {
                                Thread.sleep(50);
                            } catch (Exception ex) {
                            }

                        } while (true);

                    } else {

                        Logger.info("Image Small: do no check the status");

                        if (getCommPortType() == COMMTYPE_BLUETOOTH) {
                            try {
                                Thread.sleep(200);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                b.recycle();

                Logger.info("Print End");
            }
        }
    }

    /**
     * BarcodeEncoder turns data into a CommandBuilder whose size() times 8 is taken as the width
     * in dots: size 48 gives 384, accepted on a 384-dot page but rejected on a 383-dot one. The
     * width test runs before the empty test.
     */
    public final void drawBarcode(byte[] data, int data_len, int b_type, int h_rti,
                               int align, int w, int h) throws CustomException {

        if (data == null) {

            Logger.error("Wrong data / text");
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        } else if (channel== null || channel.isClosed()) {

            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

        } else if (!isPrinterOnline()) {

            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        } else {

            prepareForPrint();

            BarcodeEncoder encoder = new BarcodeEncoder();

            String[] hri_text = new String[1];

            // hri_text is a one-slot holder; its slot 0 is the text that the HRI bitmap is later
            // drawn from.
            CommandBuilder commandBuilder = encoder.encode(channel, data, data_len, hri_text, b_type, w);

            Logger.info("Barcode data sent");
            channel.clearReceiveBuffer();

            android.graphics.Bitmap b_hri = null;

            if (commandBuilder.size() * 8 > pageWidth) {

                Logger.error("Wrong Barcode Width");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

            } else if (commandBuilder.size() == 0) {

                Logger.error("Wrong Barcode Data Output");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }

            // Any non-zero h_rti builds the HRI bitmap, as wide as the bars and h high, before
            // graphic mode begins, so a bad HRI width throws with nothing printed.
            if (h_rti != 0) {

                b_hri = encoder.createTextBitmap(hri_text[0], commandBuilder.size() * 8, h);
                if (b_hri.getWidth() == 0 || b_hri.getWidth() > pageWidth) {

                    Logger.error("Wrong HRI Image Width");
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
                }

            }

            // Both HRI prints pass grMode -1 with argument 128, while the bars go through
            // ImagePrinter.print without them.
            int[] hriArgs = new int[]{128};

            setPrintMode(true);

            // With BARCODE_HRI_TOPBOTTOM the same HRI bitmap is sent twice, once above and once
            // below the bars.
            if ((h_rti == BARCODE_HRI_TOP) || (h_rti == BARCODE_HRI_TOPBOTTOM)) {

                // hri above the barcode
                ImagePrinter.printBitmap(channel, renderTarget, b_hri,
                        resolution, align, 0, 0, pageWidth,
                        dithered, 4, false, -1,
                        hriArgs, rollMode, autoCut);

            }

            ImagePrinter.print(channel, renderTarget,
                    commandBuilder, resolution, h, align,
                    pageWidth, dithered, 4,
                    rollMode, autoCut);

            if ((h_rti == BARCODE_HRI_BOTTOM) || (h_rti == BARCODE_HRI_TOPBOTTOM)) {

                // hri below the barcode
                ImagePrinter.printBitmap(channel, renderTarget, b_hri,
                        resolution, align, 0, 0, pageWidth,
                        dithered, 4, false, -1,
                        hriArgs, rollMode, autoCut);

            }

            setPrintMode(false);

            if (b_hri != null)
                b_hri.recycle();

            // take the status of the printer: the work must be done
            if (channel.getActive()) {
                return;
            }

            // Same wait as drawBarcode2D, but the 1.5 × resolution test uses the requested bar
            // height h, not the height of the HRI bitmaps.
            if (Config.printBarcodeSync) {

                int sz1p5 = (int) (resolution * 1.5);

                if (h > sz1p5) {

                    // check how much the image must be printed
                    Logger.info("Image big: check the status");
                    boolean pp = false;
                    long t0 = System.currentTimeMillis();

                    do {

                        long tt = System.currentTimeMillis();
                        if ((tt - t0) > 10000){
                            break;
                        }

                        try {
                            PrinterStatus stx = readPrinterStatus();
                            if (pp) {
                                if (!stx.stsSPOOLING
                                        && !stx.stsPAPERROLLING) {
                                    break;
                                }
                            } else if (stx.stsSPOOLING
                                    || stx.stsPAPERROLLING) {
                                pp = true;
                                t0 = System.currentTimeMillis();
                                Logger.info("Print Start...");
                            }
                        } catch (Exception ex) {
                        }

                        try {
                            Thread.sleep(50);
                        } catch (Exception ex) {
                        }

                    } while (true);

                } else {

                    Logger.info("Image Small: do no check the status");

                    if (getCommPortType() == COMMTYPE_BLUETOOTH) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            Logger.info("Print End");
        }

    }

    /**
     * Here prepareForPrint runs before the online check, unlike the barcode paths. The printBitmap
     * return value is taken as the printed height: 0 or below means nothing was sent, such as a
     * totally white image, and the method returns false; otherwise it returns true.
     */
    public final boolean drawBitmapRaster(android.graphics.Bitmap image, int resolution, int align, int xScale, int yScale,
                        ImagePrinter.PrintCompression printCompression, int pageWidth, boolean dithering) throws CustomException{

        boolean result = true;

        if (image == null) {

            throw new CustomException(CustomException.ERR_WRONGPICTURE);

        } else if (channel== null || channel.isClosed()) {

            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

        } else {

            prepareForPrint();

            if (!isPrinterOnline()) {

                throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

            } else {

                setPrintMode(true);
                int h = ImagePrinter.printBitmap(channel, printCompression,
                        image, resolution, align,
                        xScale, yScale, pageWidth, dithering,
                        -1, ignoreWhiteImages, grMode,
                        grModeArgs, rollMode, autoCut);
                setPrintMode(false);

                if (h <= 0) {

                    Logger.info("Image data not sent (totally white). End");
                    result = false;

                } else {

                    Logger.info("Image data sent");
                    channel.clearReceiveBuffer();

                    // take the status of the printer: the work must be done
                    if (channel.getActive()) {
                        return true;
                    }

                    if (Config.printImageSync) {

                        if (h <= 0) {

                            // nothing to print

                        } else {

                            // The size test uses the field this.resolution, not the resolution
                            // argument. If printing is not seen within 2 s the wait stops; once it
                            // is seen, up to 10 s more are allowed for it to finish, polling every
                            // 10 ms.
                            int sz1p5 = (int) (this.resolution * 1.5);

                            if (h > sz1p5) {

                                // check how much the image must be printed
                                Logger.info("Image big: check the status");

                                long t0 = System.currentTimeMillis();
                                boolean pp = false;

                                do {

                                    long tt = System.currentTimeMillis();
                                    if ((tt - t0) > 10000){
                                        break;
                                    }
                                    if (!pp) {
                                        if ((tt - t0) > 2000)
                                            break;
                                    }

                                    try {
                                        PrinterStatus stx = readPrinterStatus();
                                        if (pp) {
                                            if (!stx.stsSPOOLING
                                                    && !stx.stsPAPERROLLING) {
                                                break;
                                            }
                                        } else if (stx.stsSPOOLING
                                                || stx.stsPAPERROLLING) {
                                            pp = true;
                                            t0 = System.currentTimeMillis();
                                            Logger.info("Print Start...");
                                        }
                                    } catch (Exception ex) {
                                    }

                                    try {
                                        Thread.sleep(10);
                                    } catch (Exception ex) {
                                    }

                                } while (true);

                            } else {

                                Logger.info("Image Small: do no check the status");

                                if (getCommPortType() == COMMTYPE_BLUETOOTH) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    }

                    Logger.info("Print End");

                }
            }

        }
        return result;

    }

    @Override
    public boolean printImage(Bitmap image, int align, int xScale, int yScale)
            throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else if (image == null) {

            Logger.error("Image null");
            throw new CustomException(CustomException.ERR_WRONGPICTURE);

        } else {

            // Uses the stored resolution, compression, page width and dithering with the caller's
            // align and scales.
            return drawBitmapRaster(image, resolution, align, xScale, yScale, renderTarget, pageWidth, dithered);

        }
    }

    @Override
    public boolean printImage(Bitmap image) throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else if (image == null) {

            Logger.error("Image null");
            throw new CustomException(CustomException.ERR_WRONGPICTURE);

        } else {

            // Left-aligned with align 0, xScale 1 and yScale 0, plus the stored resolution, page
            // width, compression and dithering.
            return drawBitmapRaster(image, resolution, 0, 1, 0, renderTarget, pageWidth, dithered);

        }
    }

    /**
     * Clears stale input, then returns channel.getDeviceState unchanged.
     */
    public int readDeviceCode() throws CustomException{

        clearReadBuffer();

        return channel.getDeviceState();

    }

    /**
     * Gathers bytes until at least three arrive or 500 ms pass with no data, then requires exactly
     * three with ACK first; a single read that brings four or more fails. The width is big-endian
     * in bytes 1 and 2: {6, 0x01, 0x80} gives 384.
     */
    public final int readHeadWidth() throws CustomException {

        byte[] answer = new byte[1024];
        int airq = 0;

        channel.clearReceiveBuffer();
        channel.write(ByteUtils.toBytes(PrinterCommands.HEAD_WIDTH_QUERY));

        long t0 = System.currentTimeMillis();
        do {
            byte[] ar = null;
            try {
                ar = channel.readAll();
            } catch (Exception ex) {
            }

            if (ar != null && ar.length != 0) {
                t0 = System.currentTimeMillis();
                System.arraycopy(ar, 0, answer, airq, ar.length);
                airq = airq + ar.length;
            } else {
                long tt = System.currentTimeMillis();
                if ((tt - t0) > 500) {
                    break;
                }
            }
        } while (airq < 3);

        if (airq == 0) {

            Logger.error("No Get Head Width Answer");
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        }

        // ACK + width high byte + width low byte
        if (airq != 3 || answer[0] != 6) {

            Logger.error("Wrong Answer");
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        }

        int width = (ByteUtils.toUnsigned(answer[1]) << 8) | ByteUtils.toUnsigned(answer[2]);
        Logger.info("Head Width = " + width);
        return width;
    }

    /**
     * Uses readStatusBytes, which neither reads nor updates the 500 ms cache, so the polling loops
     * in the draw methods see each new status.
     */
    public final PrinterStatus readPrinterStatus() throws CustomException {

        PrinterStatus p;
        String msg;

        byte[] result = readStatusBytes();

        clearReadBuffer();

        long printerStatus = ByteUtils.bytesToLong(result);

        String hexStatus = ByteUtils.toHexString(printerStatus);
        msg = "Status :" + hexStatus;
        Logger.info(msg);


        p = PrinterStatus.FillPrinterStatusFromPrinterFullStatus(printerStatus);

        return p;

    }

    /**
     * Same side-channel handling as getPrinterFullStatusBuffer without the cache. The in-band path
     * takes bytes 2 to 5 of the six-byte reply as the status without testing the two lead bytes.
     */
    public final byte[] readStatusBytes() throws CustomException {

        byte[] result = new byte[4];

        if (channel.hasSecondInterface()) {

            if (channel.getCommPortType() == COMMTYPE_USB) {
                UsbPrinterConnection ch = (UsbPrinterConnection) channel;
                int[] cmd = PrinterCommands.USB_FULL_STATUS;
                byte[] answer = ch.controlRead(cmd);
                if (answer == null || answer.length != 6) {
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                if (answer[0] == 16 && answer[1] == 15) {
                    // DLE + ID + Status[4]
                    System.arraycopy(answer, 2, result, 0, 4);

                    String tt = "";
                    for (int ii = 0; ii < 4; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(result[ii]);
                    }
                    String msg = "Status : " + tt;
                    Logger.info(msg);

                    return result;

                } else {

                    String tt = "";
                    for (int ii = 0; ii < 6; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(answer[ii]);
                    }
                    String msg = "Wrong Status buffer returned :" + tt;
                    Logger.info(msg);

                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
            } else if (channel.getCommPortType() == COMMTYPE_ETHERNET) {
                EthernetConnection ch = (EthernetConnection) channel;
                byte[] answer = ch.queryUdp(PrinterCommands.UDP_FULL_STATUS);
                if (answer == null || answer.length != 6){
                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
                if (answer[0] == 16 && answer[1] == 15) {
                    // DLE + ID + Status[4]
                    System.arraycopy(answer, 2, result, 0, 4);

                    String tt = "";
                    for (int ii = 0; ii < 4; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(result[ii]);
                    }
                    String msg = "Status : " + tt;
                    Logger.info(msg);

                    return result;

                } else {

                    String tt = "";
                    for (int ii = 0; ii < 6; ii++){
                        tt = tt + " "+ ByteUtils.byteToHex(answer[ii]);
                    }
                    String msg = "Wrong Status buffer returned :" + tt;
                    Logger.info(msg);

                    throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
                }
            }

        }

        clearReadBuffer();

        byte[] cmd = ByteUtils.toBytes(PrinterCommands.REAL_TIME_STATUS);
        byte[] answer = sendAndReceive(cmd, 6);

        if (answer == null) {
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
        } else {
            System.arraycopy(answer, 2, result, 0, 4);

            String tt = "";
            for (int ii = 0; ii < 4; ii++){
                tt = tt + " "+ ByteUtils.byteToHex(result[ii]);
            }
            String msg = "Status : " + tt;
            Logger.info(msg);

            return result;
        }

    }

    /**
     * Has the printer draw the barcode from in-band commands, unlike drawBarcode, and then waits
     * for its own read verdict. b_type must appear in barcodeTypes and must also be CODE39 or
     * CODE128; that second test comes only after height, width, justification and HRI settings
     * have been written.
     */
    public final boolean printBarcodeAndVerifyRead(byte[] data, int data_len, int b_type, int h_rti,int align, int w, int h) throws CustomException {

        boolean self_read_ok;

        if (data == null) {

            Logger.error("Wrong data / text");
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

        } else if (channel== null || channel.isClosed()) {

            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);

        } else if (!isPrinterOnline()) {

            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        } else if (barcodeTypes == null) {

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            boolean self_read_active = false;

            for (int i = 0; i < barcodeTypes.length; i++) {
                if (barcodeTypes[i] == b_type)
                    self_read_active = true;
            }

            if (!self_read_active) {

                Logger.error("This printer doesn't support this barcode");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

            } else {

                // self read setting hri, h, width

                channel.write(ByteUtils.toBytes(PrinterCommands.BARCODE_HEIGHT));
                // Height and width each go out as one byte keeping only the low eight bits, so h =
                // 300 is sent as 44.
                byte[] cmd = new byte[]{ByteUtils.toByte(h & 0x000000FF)};
                channel.write(cmd);

                channel.write(ByteUtils.toBytes(PrinterCommands.BARCODE_WIDTH));
                cmd = new byte[]{ByteUtils.toByte(w & 0x000000FF)};
                channel.write(cmd);

                channel.write(ByteUtils.toBytes(PrinterCommands.JUSTIFY_ALT));

                // Justification byte: left 0, center 1, right 2; any other align throws after
                // height and width have already been sent.
                cmd = new byte[1];
                if (align == BARCODE_ALIGN_TO_LEFT) {
                    cmd[0] = (byte) 0;
                } else if (align == BARCODE_ALIGN_TO_CENTER) {
                    cmd[0] = (byte) 1;
                } else if (align == BARCODE_ALIGN_TO_RIGHT) {
                    cmd[0] = (byte) 2;
                } else {
                    Logger.error("Barcode Justification error");
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
                }

                channel.write(cmd);

                channel.write(ByteUtils.toBytes(PrinterCommands.BARCODE_TEXT_POSITION));

                // HRI byte: none 0, top 1, bottom 2; TOPBOTTOM is also sent as 2.
                cmd = new byte[1];
                if (h_rti == BARCODE_HRI_NONE) // No
                {
                    cmd[0] = (byte) 0;
                } else if (h_rti == BARCODE_HRI_TOP) // sopra
                {
                    cmd[0] = (byte) 1;
                } else if (h_rti == BARCODE_HRI_BOTTOM) // sotto
                {
                    cmd[0] = (byte) 2;
                } else if (h_rti == BARCODE_HRI_TOPBOTTOM) // sopra e sotto
                {
                    cmd[0] = (byte) 2;
                } else {
                    Logger.error("Barcode HRI error");
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
                }

                channel.write(cmd);

                channel.clearReceiveBuffer();

                // send barcode

                if (b_type == BARCODE_TYPE_CODE39) {

                    channel.write(ByteUtils.toBytes(PrinterCommands.BARCODE_PRINT_CODE_E));

                } else if (b_type == BARCODE_TYPE_CODE128) {

                    channel.write(ByteUtils.toBytes(PrinterCommands.BARCODE_PRINT_CODE_I));

                } else {

                    Logger.error("Barcode not supported error");
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);

                }

                // send length
                cmd = new byte[data_len + 1];
                // The length byte keeps only the low eight bits of data_len, so 260 goes out as 4
                // while all 260 data bytes follow.
                cmd[0] = ByteUtils.toByte(data_len & 0x000000FF);

                // send data
                for (int i = 0; i < data_len; i++) {
                    cmd[i + 1] = data[i];
                }

                // sends the data
                channel.write(cmd);

                Logger.info("Print End");

                // After a fixed one second pause, reads for up to 10 s; the first ACK (6) or NAK
                // (21) byte in any chunk decides, and other bytes are skipped. A timeout returns
                // false as well.
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }


                // wait up to 10 seconds for ACK (read OK) or NAK (read not OK)
                long t0 = System.currentTimeMillis();
                boolean pf = false;
                String msg = null;
                self_read_ok = false;

                do {

                    long tt = System.currentTimeMillis();
                    if ((t0 + 10000) < tt) {
                        Logger.info("Self read exit for timeout");
                        break;
                    }

                    try {
                        byte[] ar = channel.readAll();
                        if (ar != null) {
                            for (int i = 0; i < ar.length; i++) {
                                if (ar[i] == 6) {
                                    msg = "Self read OK";
                                    self_read_ok = true;
                                    pf = true;
                                    break;
                                } else if (ar[i] == 21) {
                                    msg = "Self read NOT OK";
                                    self_read_ok = false;
                                    pf = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }

                    if (pf) {
                        try {
                            Logger.info(msg);
                        } catch (Exception ex) {
                        }
                    }

                    if (!pf) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception ex) {
                        }
                    }
                } while (!pf);

                Logger.info("Wait Answer End");

                if (!self_read_ok) {
                    Logger.info("Self read fails");
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Requires printAvailable and features.veriprintAvailable, clearing the receive buffer before
     * the veriprint test; the barcode type and online checks follow in printBarcodeAndVerifyRead.
     */
    @Override
    public boolean scannerPrintBarcodeAndVerify(byte[] data, int data_len, int b_type, int h_rti, int align, int w, int h)
            throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            channel.clearReceiveBuffer();

            if (!features.veriprintAvailable) {

                Logger.error("No veriprint Found...");
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

            } else {

                return printBarcodeAndVerifyRead(data, data_len, b_type, h_rti, align, w, h);
            }
        }
    }

    /**
     * The String is converted with the platform default charset and its full byte length becomes
     * data_len.
     */
    @Override
    public boolean scannerPrintBarcodeAndVerify(String data, int b_type, int h_rti, int align, int w, int h)
            throws CustomException {

        if (!printAvailable){

            Logger.error("This device doesn't support printer functions");
            throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

        } else {

            channel.clearReceiveBuffer();

            if (!features.veriprintAvailable) {

                Logger.error("No veriprint Found...");
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION);

            } else {

                byte[] data1 = data.getBytes();
                int data_len = data1.length;
                return printBarcodeAndVerifyRead(data1, data_len, b_type, h_rti, align, w, h);
            }
        }
    }

    /**
     * When noHeader is set, 0x30 is ORed into type, so type 1 becomes 0x31. PARAM_B plus type asks
     * for a four-byte size; then PARAM_42 plus type is copied over the same array to fetch the
     * data, which requires PARAM_42 to be no longer than PARAM_B.
     */
    public final Bitmap readScannerImage(int type, boolean noHeader,byte[] header_out) throws CustomException{

        Bitmap b;

        if (noHeader) {

            type = type | 0x30;

        }

        channel.clearReceiveBuffer();

        int[] cmd = new int[PrinterCommands.PARAM_B.length + 1];
        System.arraycopy(PrinterCommands.PARAM_B, 0, cmd, 0, PrinterCommands.PARAM_B.length);
        cmd[cmd.length - 1] = ByteUtils.toByte(type);
        channel.write(ByteUtils.toBytes(cmd));

        byte[] filesize = channel.readBytes(4);
        int fs = ByteUtils.bytesToInt(filesize);
        String msg = "File Size :" + fs;
        Logger.info(msg);

        if (fs < 0) {
            Logger.error("Wrong Image Size");
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);
        }

        int t = channel.readTimeout;
        channel.readTimeout = 2000;

        byte[] res = new byte[fs];

        long t0 = System.currentTimeMillis() ;
        int resi = 0;

        // the image request reuses the size request buffer
        System.arraycopy(PrinterCommands.PARAM_42, 0, cmd, 0, PrinterCommands.PARAM_42.length);
        cmd[PrinterCommands.PARAM_42.length] = ByteUtils.toByte(type);
        channel.write(ByteUtils.toBytes(cmd));

        // Reads until fs bytes arrive or 2500 ms pass without data, with readTimeout at 2000 ms
        // meanwhile; bytes past fs are dropped, and a short read leaves the rest of res zero and
        // is still decoded.
        do {

            byte[] l = null;
            try {
                l = channel.readAll();
            } catch (Exception ex) {
            }

            if (l == null || l.length == 0) {
                long tt = System.currentTimeMillis();
                if ((tt - t0) > 2500)
                    break;
            } else {
                t0 = System.currentTimeMillis();
                int n = Math.min(l.length, fs - resi);
                System.arraycopy(l, 0, res, resi, n);
                resi = resi + n;
            }

        } while ((resi != fs));

        channel.readTimeout = t;

        // header_out gets the first min(50, fs, header_out.length) bytes;
        // BitmapFactory.decodeByteArray returns null for data it cannot decode.
        System.arraycopy(res, 0, header_out, 0, Math.min(50, Math.min(res.length, header_out.length)));

        b = android.graphics.BitmapFactory.decodeByteArray(res, 0,
                res.length);

        return b;
    }

    /**
     * A size of 0 means no image and throws ERR_WRONGPICTURE, a negative size is a protocol error.
     * The data is then requested with PARAM_O2_FF and read under the same 2500 ms silence rule as
     * readScannerImage, with the same 2000 ms read timeout.
     */
    public final Bitmap readVeriprintImage() throws CustomException {

        Bitmap b;

        channel.clearReceiveBuffer();

        channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_O_FF));
        byte[] filesize = channel.readBytes(4);
        int fs = ByteUtils.bytesToInt(filesize);
        String msg = "File Size :" + fs;
        Logger.info(msg);

        if (fs == 0){

            Logger.error("Veriprint Image not available");
            throw new CustomException(CustomException.ERR_WRONGPICTURE);

        } else if (fs < 0) {

            Logger.error("Wrong Image Size");
            throw new CustomException(CustomException.ERR_PRINTERCOMMUNICATIONERROR);

        } else {

            int t = channel.readTimeout;
            channel.readTimeout = 2000;

            byte[] res = new byte[fs];
            byte[] l;

            long t0 = System.currentTimeMillis();
            int resi = 0;

            channel.write(ByteUtils.toBytes(PrinterCommands.PARAM_O2_FF));

            do {
                l = null;
                try {
                    l = channel.readAll();
                } catch (Exception ex) {
                }
                if (l == null || l.length == 0) {
                    long tt = System.currentTimeMillis();
                    if ((tt - t0) > 2500)
                        break;
                } else {
                    t0 = System.currentTimeMillis();
                    int n = Math.min(l.length, fs - resi);
                    System.arraycopy(l, 0, res, resi, n);
                    resi = resi + n;
                }

            } while ((resi != fs));

            channel.readTimeout = t;

            b = android.graphics.BitmapFactory.decodeByteArray(res, 0, res.length);

        }

        return b;
    }

    /**
     * pageWidthFraction must be -1 or 1 to pageWidthValue, extraLeftSpace 0 to pageWidthValue, and
     * their sum at most pageWidthValue: page 48 with left 10 and fraction 40 sums to 50 and
     * throws, while a fraction of -1 counts as 0.
     */
    public final void printFormattedText(String text, int extraLeftSpace,
                    int pageWidthFraction, PrinterFont printerFont, int pageWidthValue,
                                      CodePages.CodePage[] codePages) throws CustomException {

        if (printerFont == null) {
            throw new CustomException(CustomException.ERR_WRONGPRINTERFONT);
        } else if (channel== null || channel.isClosed()) {
            throw new CustomException(CustomException.ERR_PRINTERNOTCONNECTED);
        } else {

            if ((pageWidthFraction != -1)
                    && ((pageWidthFraction < 1) || (pageWidthFraction > pageWidthValue))) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }
            if ((extraLeftSpace < 0) || (extraLeftSpace > pageWidthValue)) {
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            }

            // -1 means no page width fraction
            if ((extraLeftSpace + (pageWidthFraction != -1 ? pageWidthFraction : 0)) > pageWidthValue)
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
            // Bidirectional code pages are refused with 12 unless nativef.isLoaded() returns true.
            if (CodePages.isBidiCodePage(printerFont
                    .getInternationalCharSet())) {
                if (!nativef.isLoaded()) {
                    throw new CustomException(CustomException.ERR_NATIVE_LIBRARY_NOT_AVAILABLE, "For this codepage the native libraries must be available");
                }
            }

            byte[] cmd;
            boolean isSPrint = printerName.contains("S'Print");

            // The \r\n and \n\r pairs become \n before lone \r is handled, so "a\r\nb" turns into
            // "a\nb" rather than two line breaks.
            String t = text.replaceAll("\\r\\n", "\n")
                    .replaceAll("\\n\\r", "\n").replaceAll("\\r", "\n");

            prepareForPrint();

            // Fonts go out through fontCommand, or fontCommandAlt when printerName contains the
            // marker tested above.
            if (!isSPrint){
                cmd = FontCommands.fontCommand(printerFont, extraLeftSpace, pageWidthFraction);
            } else {
                cmd = FontCommands.fontCommandAlt(printerFont, extraLeftSpace, pageWidthFraction);
            }

            channel.write(cmd);

            int w = 0;
            int h = 0;

            // Native glyph sizes apply only when nativeFontsEnabled is set, the library is loaded,
            // the char font type is 5 to 9, getCharFontSpec returns a spec and nativef accepts its
            // width; otherwise w and h stay 0.
            if (nativeFontsEnabled && nativef.isLoaded()) {

                int formatType = printerFont.getCharFontType();
                if ((formatType >= 5) && (formatType <= 9)) {

                    CharFontSpec spec = this.getCharFontSpec(formatType);

                    if (spec != null) {

                        boolean fontSupported = nativef
                                .IsFontWidthSupported(spec.width);
                        if (fontSupported) {
                            w = spec.width;
                            h = spec.height;
                        }

                    }
                }
            }

            byte[] buffer = TextEncoder.encode(t, codePages,
                    printerFont.getInternationalCharSet(), w, h,
                    codePageHint);
            channel.write(buffer);

            // The standard path then sends a default PrinterFont that carries only the line
            // spacing of printerFont, with left space 0 and the same width fraction; the alternate
            // path sends no such reset.
            if (!isSPrint) {

                PrinterFont def = new PrinterFont();
                def.setLineSpacing(printerFont.getLineSpacing());
                cmd = FontCommands.fontCommand(def, 0, pageWidthFraction);
                channel.write(cmd);

            }
        }

    }

}
