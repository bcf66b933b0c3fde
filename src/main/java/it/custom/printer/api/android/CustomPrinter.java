package it.custom.printer.api.android;

import android.graphics.Bitmap;

/**
 * The type Custom printer.
 */
public class CustomPrinter
{
    /**
     * Base type returned by the getPrinterDriver methods. Every method here is a default that
     * sends nothing to a device: getters return null, 0, false or an empty string, so callers
     * holding this type must handle those. getCommPortType returns 0 here, which equals
     * COMMTYPE_BLUETOOTH.
     */
    public void ejectWithTimeout(int arg, int timeout) throws CustomException {}

    /**
     * Reset hardware del dispositivo.
     *
     * @throws CustomException
     */
    public void resetHardware() throws CustomException {}

    /**
     * Ritorna il nome del dispositivo
     * @return La stringa con il nome della stampante
     */
    public String getPrinterName() { return ""; }

    /**
     * Ritorna il tipo di connessione utilizzata
     *
     * @return Ritorna Il tipo di connessione utilizzata
     */
    public int getCommPortType() throws CustomException {return 0;}

    /**
     * Permette di leggere informazioni relative alla batteria
     *
     * @param req the requested information
     */
    public String getBatteryInformation(int req) throws CustomException { return null; }

    /**
     * Permette di leggere informazioni relative il dispositivo
     *
     * @param req the requested information
     */
    public String getDeviceInformation(int req) throws CustomException { return null; }

    /**
     * Permette di leggere lo stato completo del dispositivo
     *
     * @return Ritorna lo stato completo del dispositivo
     */
    public PrinterStatus getPrinterFullStatus() throws CustomException { return null; }

    /**
     * Permette di leggere lo stato completo del dispositivo
     *
     * @return Ritorna lo stato completo del dispositivo
     */
    public byte[] getPrinterFullStatusBuffer() throws CustomException { return null; }


    /**
     * Ritorna un array di interi, array contenente tutte le informazioni inviate dalla stampante.
     *
     * @return an array if integers, array containing all the information sent by the printer
     * @throws CustomException the custom exception
     */
    public int[] readData() throws CustomException {return null;}

    /**
     * Ritorna la versione delle API.
     *
     * @return the API version
     * @throws CustomException the custom exception
     */
    public String getAPIVersion() throws CustomException {return "";}

    /**
     * Ritorna la versione del Firmware.
     *
     * @return the firmware version
     * @throws CustomException the custom exception
     */
    public String getFirmwareVersion() throws CustomException {return "";}

    /**
     * Ritorna le informazioni della stampante.
     *
     * @return the printer info
     */
    public String getPrinterInfo() { return ""; }

    /**
     * Ritorna l'id stampante.
     *
     * @return the printer id
     */
    public int getPrinterId() throws CustomException {return 0;}

    /**
     * Ritorna il tipo di Striscia utilizzata.
     *
     * @return the default page width
     */
    public int getPageWidth() {return 0;}

    /**
     * Ritorna la risoluzione.
     *
     * @return the resolution
     */
    public int getResolution() {return 0;}

    /**
     * Ritorna l'attuale settaggio di timeout per la lettura dei dati dal dispositivo.
     *
     * @return the read timeout
     * @throws CustomException the custom exception
     */
    public long getReadTimeout() throws CustomException {return 0;}

    /**
     * Ritorna l'attuale settaggio di timeout per la scrittura dei dati al dispositivo.
     *
     * @return the write timeout
     * @throws CustomException the custom exception
     */
    public long getWriteTimeout() throws CustomException {return 0;}

    /**
     * Imposta la larghezza della pagina.
     *
     * @param width the page width
     * @throws CustomException the custom exception
     */
    public void setPageWidth(int width) throws CustomException {}

    /**
     * Imposta il timeout per la lettura dei dati dal dispositivo.
     *
     * @param timeout the read timeout
     * @throws CustomException the custom exception
     */
    public void setReadTimeout(int timeout) throws CustomException {}

    /**
     * Imposta il timeout per la scrittura dei dati al dispositivo.
     *
     * @param timeout the write timeout
     * @throws CustomException the custom exception
     */
    public void setWriteTimeout(int timeout) throws CustomException {}

    /**
     * Permette di ignorare le immagini se bianche.
     *
     * @param ignore the ignore
     * @throws CustomException the custom exception
     */
    public void ignoreWhiteImages(boolean ignore) throws CustomException {}

    /**
     * Check if printer is on-line.
     *
     * @return true if online, false if offline
     * @throws CustomException custom exception
     */
    public boolean isPrinterOnline() throws CustomException {return false;}

    /**
     * Check if printer is available for printing in the standard use (not veriprint/pos print).
     *
     * @return true if available, false if not
     */
    public boolean isPrintAvailable() {return false;}

    /**
     * Check if printer is available for the veriprint operation.
     *
     * @return true if available, false if not
     */
    public boolean isVeriprintAvailable() {return false;}

    /**
     * Check if scanner is available.
     *
     * @return true if available, false if not
     */
    public boolean isScannerAvailable() {return false;}

    /**
     * Svuota la coda di stampa.
     *
     * @throws CustomException the custom exception
     */
    public void clearPrinterQueue() throws CustomException {}

    /**
     * Svuota il buffer di lettura.
     *
     * @throws CustomException the custom exception
     */
    public void clearReadBuffer() throws CustomException {}

    /* Reader Cards */
    /**
     * Returns the ID of the scanned image.
     *
     * @throws CustomException the custom exception
     */
    public int scannerGetImageScannedID() throws CustomException {return 0;}

    /**
     * Scan a card.
     *
     * @return ScannerCardData object with the card's information
     * @throws CustomException the custom exception
     */
    public ScannerCardData scannerGetCardData() throws CustomException {return null;}

    /**
     * Get the current image from the camera taken with the Veriprint sheet.
     *
     * @return Bitmap instance containing the veriprint picture.
     * @throws CustomException the custom exception
     */
    public Bitmap scannerGetImageVeriprint() throws CustomException {return null;}

    /**
     * Get the current stored image.
     *
     * @param imageType     the image type
     * @param useAveraging  whether to use averaging
     * @return the scanner image
     * @throws CustomException custom exception
     */
    public ScannerImage scannerGetImage(int imageType, boolean useAveraging) throws CustomException {return null;}

    /**
     * Get the full status. See ScannerStatus for info returned.
     *
     * @return full status information
     * @throws CustomException custom exception
     */
    public ScannerStatus scannerGetFullStatus() throws CustomException {return null;}

    /**
     * Get the full status buffer
     *
     * @return full status buffer byte[]
     * @throws CustomException custom exception
     */
    public byte[] scannerGetFullStatusBuffer() throws CustomException {return null;}

    /**
     * Start a barcode lecture.
     *
     * @return a barcode read.
     * @throws CustomException the custom exception
     */
    public byte[] scannerGetBarcode() throws CustomException {return null;}

    /**
     * Prints a barcode and verifies it with the scanner.
     *
     * @return the result of the verification
     * @throws CustomException custom exception
     */
    public boolean scannerPrintBarcodeAndVerify(String data, int type, int hri, int maxPulseOrDensity, int speed, int density) throws CustomException {return false;}
    /**
     * The byte overload adds timeoutSeconds, which the String overload does not take. Both return
     * false here.
     */
    public boolean scannerPrintBarcodeAndVerify(byte[] data, int type, int hri, int maxPulseOrDensity, int speed, int density, int timeoutSeconds) throws CustomException {return false;}

    /**
     * Used to perform the operations needed to programming ticket
     *
     * @return boolean
     * @throws CustomException custom exception
     */
    public boolean scannerProgramTickets(byte[] zoomXY, boolean typeFrame) throws CustomException {return false;}

    /**
     * Used to void a barcode on a fiscal receipt or ticket.
     *
     * @throws CustomException custom exception
     */
    public void scannerVoidBarcode(Bitmap fiscal_memory) throws CustomException {};

    /**
     * Used to void a ticket.
     *
     * @param totalGrayThreshold2  totalGrayThreshold2
     * @throws CustomException     custom exception
     */
    public void scannerVoidTicket(Bitmap fiscal_memory, int totalGrayThreshold2) throws CustomException {};

    /**
     * Initialize the scanner.
     *
     * @param typeOfSearch     the type of search can be none or just one or both of the following SCANNER_SEARCH_TYPE_CARD or SCANNER_SEARCH_TYPE_BARCODE.
     * @param force_extra_init force an extra initialization
     * @throws CustomException the custom exception
     */
    public void scannerSetSearchType(int typeOfSearch, boolean force_extra_init) throws CustomException {}

    /**
     * Set the thresholds.
     *
     * @param id1 first threshold
     * @param id2 second threshold
     * @throws CustomException the custom exception
     */
    public void scannerSetThresholds(int id1, int id2) throws CustomException {}

    /**
     * Get the thresholds.
     *
     * @return array with the thresholds
     * @throws CustomException the custom exception
     */
    public int[] scannerGetThresholds() throws CustomException {return null;}

    /**
     * Set the final Move Eject/Retract
     *
     * @param onOff    the end scan movement
     * @throws CustomException the custom exception
     */
    public void scannerSetEndScanMovement(int onOff) throws CustomException {}

    /**
     * Clean buffers between scansione
     *
     * @throws CustomException the custom exception
     */
    public void scannerCleanBuffers() throws CustomException {}

    /**
     * Enable/Disable Motor feeder.
     *
     * @throws CustomException the custom exception
     */
    public void scannerFeeder(int onOff) throws CustomException {}

    /**
     * Eject the card from the scanner
     *
     * @throws CustomException the custom exception
     */
    public void scannerEject(int ejectMode) throws CustomException {}

    /**
     * Close the communication.
     *
     * @throws CustomException the custom exception
     */
    public void close() throws CustomException {}

    public void transactionPrint(int option) throws CustomException {}

    ////////////////////////////////////////////////////////////////////////////////
// Definizioni Pubbliche

    /**
     * The Constant IMAGE_ALIGN_TO_LEFT.
     */
    public static final int IMAGE_ALIGN_TO_LEFT = 0;
    /**
     * The Constant IMAGE_ALIGN_TO_CENTER.
     */
    public static final int IMAGE_ALIGN_TO_CENTER = -1;
    /**
     * The Constant IMAGE_ALIGN_TO_RIGHT.
     */
    public static final int IMAGE_ALIGN_TO_RIGHT = -2;

    /**
     * The Constant IMAGE_SCALE_NONE.
     */
    public static final int IMAGE_SCALE_NONE = 0;
    /**
     * The Constant IMAGE_SCALE_TO_FIT.
     */
    public static final int IMAGE_SCALE_TO_FIT = 1;
    /**
     * The Constant IMAGE_SCALE_TO_WIDTH.
     */
    public static final int IMAGE_SCALE_TO_WIDTH = 2;

    /**
     * The Constant IMAGE_GRMODE_THRESHOLD.
     */
    public static final int IMAGE_GRMODE_THRESHOLD = -1;
    /**
     * The Constant IMAGE_GRMODE_DITHERING.
     */
    public static final int IMAGE_GRMODE_DITHERING = 0;

    /**
     * The Constant BARCODE_HRI_NONE.
     */
    public static final int BARCODE_HRI_NONE = 0;
    /**
     * The Constant BARCODE_HRI_TOP.
     */
    public static final int BARCODE_HRI_TOP = 1;
    /**
     * The Constant BARCODE_HRI_BOTTOM.
     */
    public static final int BARCODE_HRI_BOTTOM = 2;
    /**
     * The Constant BARCODE_HRI_TOPBOTTOM.
     */
    public static final int BARCODE_HRI_TOPBOTTOM = 3;

    /**
     * The Constant BARCODE_ALIGN_TO_LEFT.
     */
    public static final int BARCODE_ALIGN_TO_LEFT = 0;
    /**
     * The Constant BARCODE_ALIGN_TO_CENTER.
     */
    public static final int BARCODE_ALIGN_TO_CENTER = -1;
    /**
     * The Constant BARCODE_ALIGN_TO_RIGHT.
     */
    public static final int BARCODE_ALIGN_TO_RIGHT = -2;

    /**
     * The Constant BARCODE_TYPE_CODABAR.
     */
    public static final int BARCODE_TYPE_CODABAR = -1;
    /**
     * The Constant BARCODE_TYPE_UPCA.
     */
    public static final int BARCODE_TYPE_UPCA = -2;
    /**
     * The Constant BARCODE_TYPE_UPCE.
     */
    public static final int BARCODE_TYPE_UPCE = -3;
    /**
     * The Constant BARCODE_TYPE_EAN13.
     */
    public static final int BARCODE_TYPE_EAN13 = -4;
    /**
     * The Constant BARCODE_TYPE_EAN8.
     */
    public static final int BARCODE_TYPE_EAN8 = -5;
    /**
     * The Constant BARCODE_TYPE_CODE39.
     */
    public static final int BARCODE_TYPE_CODE39 = -6;
    /**
     * The Constant BARCODE_TYPE_ITF.
     */
    public static final int BARCODE_TYPE_ITF = -7;
    /**
     * The Constant BARCODE_TYPE_CODE93.
     */
    public static final int BARCODE_TYPE_CODE93 = -8;
    /**
     * The Constant BARCODE_TYPE_CODE128.
     */
    public static final int BARCODE_TYPE_CODE128 = -9;
    /**
     * The Constant BARCODE_TYPE_CODE32.
     */
    public static final int BARCODE_TYPE_CODE32 = -10;
    /**
     * The Constant BARCODE_TYPE_QRCODE.
     */
    public static final int BARCODE_TYPE_QRCODE = -101;
    /**
     * The Constant BARCODE_TYPE_PDF417.
     */
    public static final int BARCODE_TYPE_PDF417 = -102;
    /**
     * The Constant BARCODE_TYPE_DATAMATRIX.
     */
    public static final int BARCODE_TYPE_DATAMATRIX = -103;
    /**
     * The Constant BARCODE_TYPE_AZTEC.
     */
    public static final int BARCODE_TYPE_AZTEC = -104;

    /**
     * The Constant COMMTYPE_BLUETOOTH.
     */
    public static final int COMMTYPE_BLUETOOTH = 0;
    /**
     * The Constant COMMTYPE_ETHERNET.
     */
    public static final int COMMTYPE_ETHERNET = 1;
    /**
     * The Constant COMMTYPE_USB.
     */
    public static final int COMMTYPE_USB = 2;
    /**
     * The Constant COMMTYPE_COM.
     */
    public static final int COMMTYPE_COM = 3;
    /**
     * The Constant COMMTYPE_BLUETOOTH LE.
     */
    public static final int COMMTYPE_BLUETOOTH_LE = 4;


    /**
     * The Constant EJ_EJECT.
     */
    public static final int EJ_EJECT = 0;
    /**
     * The Constant EJ_RETRACT.
     */
    public static final int EJ_RETRACT = 1;

    /**
     * The Constant CUT_TOTAL.
     */
    public static final int CUT_TOTAL = 0;
    /**
     * The Constant CUT_PARTIAL.
     */
    public static final int CUT_PARTIAL = 1;

    /**
     * The Constant PALIGN_PRINT.
     */
    public static final int PALIGN_PRINT = 0;
    /**
     * The Constant PALIGN_CUT.
     */
    public static final int PALIGN_CUT = 1;

    /**
     * The Constant TP_TRANSACTION_REC.
     */
    public static final int TP_TRANSACTION_REC = 0;
    /**
     * The Constant TP_TRANSACTION_STOP.
     */
    public static final int TP_TRANSACTION_STOP = 1;
    /**
     * The Constant TP_TRANSACTION_PRINT.
     */
    public static final int TP_TRANSACTION_PRINT = 2;
    /**
     * The Constant TP_TRANSACTION_CLEAN.
     */
    public static final int TP_TRANSACTION_CLEAN = 3;
    /**
     * The Constant CASH_DRAWER_1.
     */
    public static final int CASH_DRAWER_1 = 0;
    /**
     * The Constant CASH_DRAWER_2.
     */
    public static final int CASH_DRAWER_2 = 1;

    /**
     * Riferimento alla classe principale delle API
     */
    protected CustomAndroidAPI capi=null;

    ////////////////////////////////////////////////////////////////////////////////
// Definizioni Pubbliche per la Lettura
    /**
     * The Constant SCANNER_AUTOM_HOLD.
     */
    public static final int SCANNER_AUTOM_HOLD=48;

    /**
     * The Constant SCANNER_AUTOM_RETRACT.
     */
    public static final int SCANNER_AUTOM_RETRACT=49;

    /**
     * The Constant SCANNER_AUTOM_EJECT.
     */
    public static final int SCANNER_AUTOM_EJECT=50;

    /**
     * The Constant SCANNER_EJ_RETRACT.
     */
    public static final int SCANNER_EJ_RETRACT=49;

    /**
     * The Constant SCANNER_EJ_EJECT.
     */
    public static final int SCANNER_EJ_EJECT=50;

    /**
     * The Constant SCANNER_SEARCH_NONE.
     */
    public static final int SCANNER_SEARCH_NONE = 0;

    /**
     * The Constant SCANNER_SEARCH_TYPE_CARD.
     */
    public static final int SCANNER_SEARCH_TYPE_CARD = 1;

    /**
     * The Constant SCANNER_SEARCH_TYPE_BARCODE.
     */
    public static final int SCANNER_SEARCH_TYPE_BARCODE = 2;

    /**
     * The Constant SCANNER_SEARCH_TYPE_CARD_AND_BARCODE.
     */
    public static final int SCANNER_SEARCH_TYPE_CARD_AND_BARCODE = SCANNER_SEARCH_TYPE_CARD | SCANNER_SEARCH_TYPE_BARCODE;

    /**
     * The Constant SCANNER_FEEDER_DISABLE.
     */
    public static final int SCANNER_FEEDER_DISABLE = 0;

    /**
     * The Constant SCANNER_FEEDER_ENABLE.
     */
    public static final int SCANNER_FEEDER_ENABLE = 1;

////////////////////////////////////////////////////////////////////////////////
// Definizioni Pubbliche per Informazioni Periferica
    /**
     * The Constant DINFO_SERIAL_NUMBER.
     */
    public static final int DINFO_SERIAL_NUMBER = 0;

    /**
     * The Constant BINFO_BATTERY_STATE.
     */
    public static final int BINFO_BATTERY_STATE = 25;

    /**
     * The Constant BINFO_BATTERY_NUMBER_RECHARGE.
     */
    public static final int BINFO_BATTERY_NUMBER_RECHARGE = 26;

    /**
     * The Constant BINFO_BATTERY_SERIAL_NUMBER.
     */
    public static final int BINFO_BATTERY_SERIAL_NUMBER = 27;

////////////////////////////////////////////////////////////////////////////////
// Definizioni Pubbliche per il tipo di immagine letta dallo scanner
    /**
     * The Constant SCANNER_IMAGE_GRAY_256.
     */
    public static final int SCANNER_IMAGE_GRAY_256 = 1;

    /**
     * The Constant SCANNER_IMAGE_BW.
     */
    public static final int SCANNER_IMAGE_BW = 2;

    /**
     * Imposta il tipo di conversione dell'immagine letta dallo scanner
     * @param id   the conversion type
     * @param data the black-white thresholds.
     * @throws CustomException
     */
    public void setGrModeToBlackWhite(int id, int []data) throws CustomException {}

    /**
     * Both printImage overloads return true here even though nothing is printed. A true result
     * from this class does not mean output happened.
     */
    public boolean printImage(Bitmap img) throws CustomException {return true;}

    public boolean printImage(Bitmap img, int alignment, int scaling, int mode) throws CustomException {return true;}

    public void printTextLF(String stringToPrint) throws CustomException {};

    public void printTextLF(String stringToPrint, PrinterFont font) throws CustomException {}
    
    public void printTextLF(String stringToPrint, int codepage, int charLen, PrinterFont font) throws CustomException {}

    public void printText(String stringToPrint) throws CustomException {};

    public void printText(String stringToPrint, PrinterFont font) throws CustomException {}

    public void printText(String stringToPrint, int codepage, int charLen, PrinterFont font) throws CustomException {}

    public void feed(int lines) throws CustomException {};

    public void present(int timeout) throws CustomException {};

    /**
     * CUT_TOTAL is 0 and CUT_PARTIAL is 1.
     */
    public void cut(int cutMode) throws CustomException {};

    /**
     * EJ_EJECT and EJ_RETRACT are 0 and 1, while SCANNER_EJ_EJECT and SCANNER_EJ_RETRACT are 50
     * and 49, so the two sets share no value. SCANNER_EJ_RETRACT and SCANNER_EJ_EJECT equal
     * SCANNER_AUTOM_RETRACT and SCANNER_AUTOM_EJECT.
     */
    public void eject(int arg) throws CustomException {};

    public void align(int align) throws CustomException {};

    public void setPageModeToRoll(boolean pageMode) throws CustomException {};

    /**
     * CASH_DRAWER_1 is 0 and CASH_DRAWER_2 is 1, so drawer ids are zero-based.
     */
    public void openCashDrawer(int drawerID, int timeon, int timeoff) throws CustomException {};

    /**
     * The BARCODE_TYPE values are negative: -1 to -10 for linear codes and -101 to -104 for QR,
     * PDF417, DataMatrix and Aztec.
     */
    public void printBarcode(String barcodeData, int barcodeType, int barcodeHRI, int barcodeWidth, int barcodeHeight, int barcodeAlign) throws CustomException {};
    
    /**
     * BARCODE_HRI_TOPBOTTOM is 3, equal to BARCODE_HRI_TOP | BARCODE_HRI_BOTTOM (1 | 2). This
     * overload adds an HRI font argument.
     */
    public void printBarcode(byte[] text, int barcodeType, int barcodeHRI, int barcodeHRIFont, int barcodeWidth, int barcodeHeight, int barcodeAlign) throws CustomException {};
    
    public void writeData(byte[] buffer) throws CustomException {};
    
    public void writeData(byte[] buffer, int offset, int length) throws CustomException {};

    public void writeData(int[] buffer) throws CustomException {};
    
    public void writeData(int[] buffer, int offset, int length) throws CustomException {};

    public void printBarcode2D(String stringToPrint, int codeType, int codeModule, int codeFormat) throws CustomException {};
    
    /**
     * Unlike the String overload, this one takes an explicit dataLen for the byte data.
     */
    public void printBarcode2D(byte[] stringToPrint, int codeType, int codeModule, int codeFormat, int dataLen) throws CustomException {};

    /**
     * Called by every getPrinterDriver method in CustomAndroidAPI before the driver is returned.
     * Until then capi is null.
     */
    public void SetMainClass(CustomAndroidAPI classPointer)
    {
        capi = classPointer;
    }
}
