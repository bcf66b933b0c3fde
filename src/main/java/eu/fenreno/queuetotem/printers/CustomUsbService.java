/*
 * Wraps a vendor printer driver for one USB printer and exposes its operations as calls that
 * return booleans and log failures instead of throwing. initialize enumerates USB devices and
 * connects to the first one. connect and disconnect own the printer handle and keep printer,
 * currentDevice and isConnected in step. Every print, feed, cut and present call first checks for
 * a connection, so once connected they can be called in any order. printTicket builds a full
 * ticket from these calls, using fonts made by createFont.
 */
package eu.fenreno.queuetotem.printers;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import it.custom.printer.api.android.CustomAndroidAPI;
import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.PrinterFont;
import it.custom.printer.api.android.PrinterStatus;

public class CustomUsbService {

    private static final String TAG = "CustomUsbService";

    private CustomPrinter printer;
    private UsbDevice currentDevice;
    private Context context;
    /**
     * Set true only at the end of a successful connect and cleared by disconnect or by a failed
     * connect; checked together with printer != null before each operation.
     */
    private boolean isConnected = false;

    public CustomUsbService(Context context) {
        this.context = context;
    }

    /**
     * Inizializza il servizio e trova la stampante USB
     */
    public void initialize() {
        try {
            // Scansiona dispositivi USB
            UsbDevice[] devices = enumerateDevices();

            // A null and an empty result both take the "No USB printers found" branch; only the
            // first device is tried and any others are ignored.
            if (devices != null && devices.length > 0) {
                // Prendi il primo dispositivo USB trovato (di solito è la stampante)
                UsbDevice device = devices[0];

                // Connetti alla stampante
                if (connect(device)) {
                    Log.i(TAG, "Printer connected: " + getPrinterInfo());
                } else {
                    Log.w(TAG, "Failed to connect to printer");
                }
            } else {
                Log.w(TAG, "No USB printers found");
            }

        } catch (CustomException e) {
            // Only enumeration errors reach this catch, because connect handles its own failures
            // and returns false.
            Log.e(TAG, "Error enumerating printers: " + e.getMessage());
        }
    }

    /**
     * Enumera tutti i dispositivi USB stampanti disponibili
     */
    public UsbDevice[] enumerateDevices() throws CustomException {
        // May throw CustomException, which initialize catches.
        return CustomAndroidAPI.EnumUsbDevices(context);
    }

    /**
     * Connetti a una stampante USB specifica
     */
    public boolean connect(UsbDevice device) {
        try {
            // Chiudi connessione precedente se presente
            if (printer != null) {
                // Closing the old handle first means the service holds at most one driver
                // connection.
                disconnect();
            }

            // Apri connessione alla nuova stampante
            CustomAndroidAPI api = new CustomAndroidAPI();
            // Throws CustomException when the device cannot be opened, and the catch below then
            // leaves isConnected false.
            printer = api.getPrinterDriverUSB(device, context);
            currentDevice = device;
            // The flag becomes true only once a driver object is in hand.
            isConnected = true;

            Log.i(TAG, "Connected to printer: " + printer.getPrinterName() + " FW: " + printer.getFirmwareVersion());
            return true;

        } catch (CustomException e) {
            Log.e(TAG, "Failed to connect to printer: " + e.getMessage());
            isConnected = false;
            return false;
        } catch (Exception e) {
            // Other runtime exceptions are also turned into false, so callers of connect get a
            // result rather than an exception.
            Log.e(TAG, "Unexpected error connecting to printer", e);
            isConnected = false;
            return false;
        }
    }

    /**
     * Disconnetti dalla stampante
     */
    public void disconnect() {
        try {
            if (printer != null) {
                printer.close();
                Log.i(TAG, "Printer disconnected");
            }
        } catch (CustomException e) {
            Log.e(TAG, "Error disconnecting printer: " + e.getMessage());
        } finally {
            // The finally block clears the state even when close throws, so a failed close still
            // leaves the service disconnected and ready for a new connect.
            printer = null;
            currentDevice = null;
            isConnected = false;
        }
    }

    /**
     * Verifica se la stampante è connessa
     */
    public boolean isConnected() {
        // Needs both the flag and a live handle.
        return isConnected && printer != null;
    }

    /**
     * Ottieni il dispositivo USB corrente
     */
    public UsbDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Ottieni informazioni stato stampante
     */
    public PrinterStatus getPrinterStatus() {
        if (!isConnected || printer == null) {
            // Null stands both for no connection and for a failed status read; callers cannot tell
            // which.
            return null;
        }

        try {
            return printer.getPrinterFullStatus();
        } catch (CustomException e) {
            Log.e(TAG, "Error getting printer status: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stampa testo con font personalizzato
     */
    public boolean printText(String text, int x, int y, PrinterFont font) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot print: printer not connected");
            return false;
        }

        try {
            printer.printText(text, x, y, font);
            return true;
        } catch (CustomException e) {
            Log.e(TAG, "Error printing text: " + e.getMessage());
            return false;
        }
    }

    /**
     * Stampa testo seguito da a capo
     */
    public boolean printTextLF(String text, PrinterFont font) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot print: printer not connected");
            return false;
        }

        try {
            printer.printTextLF(text,font);
            return true;
        } catch (CustomException e) {
            Log.e(TAG, "Error printing text with LF: " + e.getMessage());
            return false;
        }
    }
    /**
     * Stampa testo con il font indicato
     */
    public boolean printText(String text, PrinterFont font) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot print: printer not connected");
            return false;
        }

        try {
            printer.printText(text,font);
            return true;
        } catch (CustomException e) {
            Log.e(TAG, "Error printing text: " + e.getMessage());
            return false;
        }
    }

    /**
     * Alimenta carta di n righe
     */
    public boolean feed(int lines) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot feed: printer not connected");
            return false;
        }

        try {
            printer.feed(lines);
            return true;
        } catch (CustomException e) {
            Log.e(TAG, "Error feeding paper: " + e.getMessage());
            return false;
        }
    }

    /**
     * Taglia carta
     */
    public boolean cut(int mode) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot cut: printer not connected");
            return false;
        }

        try {
            printer.cut(mode);
            return true;
        } catch (CustomException e) {
            // An unsupported cut is logged as a warning and any other error as an error; both
            // return false.
            if(e.GetErrorCode()==CustomException.ERR_UNSUPPORTEDFUNCTION ){
                Log.w(TAG, "Cut not supported by this printer");
            }else {
                Log.e(TAG, "Error cutting paper: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Presenta carta di n righe
     */
    public boolean present(int lines) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot present: printer not connected");
            return false;
        }

        try {
            printer.present(lines);
            return true;
        } catch (CustomException e) {
            // Same split as in cut: an unsupported present is a warning, other errors are errors.
            if(e.GetErrorCode()==CustomException.ERR_UNSUPPORTEDFUNCTION ){
                Log.w(TAG, "Present not supported by this printer");
            }else {
                Log.e(TAG, "Error presenting paper: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Crea un PrinterFont con impostazioni di default
     */
    public PrinterFont createDefaultFont() {
        PrinterFont font = new PrinterFont();
        try {
            // Every attribute is set to zero or off; if a setter throws, the later setters are
            // skipped but the font is still returned.
            font.setCharHeight(0);
            font.setCharWidth(0);
            font.setEmphasized(false);
            font.setItalic(false);
            font.setUnderline(false);
            font.setJustification(0);
            font.setInternationalCharSet(0);
        } catch (CustomException e) {
            Log.e(TAG, "Error creating default font: " + e.getMessage());
        }
        return font;
    }

    /**
     * Crea un PrinterFont personalizzato
     */
    public PrinterFont createFont(int size, boolean bold, int justification) {
        PrinterFont font = new PrinterFont();
        try {
            // The same size value sets both character height and width.
            font.setCharHeight(size);
            font.setCharWidth(size);
            font.setEmphasized(bold);
            font.setItalic(false);
            font.setUnderline(false);
            font.setJustification(justification); // 0=left, 1=center, 2=right
            font.setInternationalCharSet(0);
        } catch (CustomException e) {
            // On a setter failure, the font is returned with only the settings applied before it.
            Log.e(TAG, "Error creating custom font: " + e.getMessage());
        }
        return font;
    }

    /**
     * Ottieni informazioni sulla stampante
     */
    public String getPrinterInfo() {
        if (!isConnected || printer == null) {
            return null;
        }
        return printer.getPrinterName() + " (" + printer.getPrinterInfo() + ")";
    }

    /**
     * Ottieni versione firmware
     */
    public String getFirmwareVersion() {
        if (!isConnected || printer == null) {
            return null;
        }

        try {
            return printer.getFirmwareVersion();
        } catch (CustomException e) {
            Log.e(TAG, "Error getting firmware version: " + e.getMessage());
            return null;
        }
    }

    /**
     * This returns true once the whole sequence runs without an exception. A text line or feed
     * that fails ends the ticket with false; a skipped cut or present does not fail it.
     */
    public boolean printTicket(String queueName, String ticketNumber, int peopleWaiting, String timestamp) {
        if (!isConnected || printer == null) {
            Log.e(TAG, "Cannot print: printer not connected");
            return false;
        }

        try {
            // Fonts are built first; all three are centered (justification 1), only the header is
            // enlarged, and only the first two are bold.
            Log.d(TAG, String.format("Printing ticket - Queue: %s, Number: %s, Waiting: %d",
                    queueName, ticketNumber, peopleWaiting));

            // Font per intestazione
            PrinterFont headerFont = createFont(5, true, 1); // Centrato, grande

            // Font per nome coda
            PrinterFont queueFont = createFont(0, true, 1); // Centrato, grassetto

            // Font per informazioni
            PrinterFont infoFont = createFont(0, false, 1);   // Centrato, normale

            // Stampa intestazione
            if (!printText( ticketNumber,  headerFont)) return false;
            // The ticket number is printed with printText, which adds no line feed, so this
            // one-line feed ends that line before the queue name.
            if (!feed(1)) return false;

            // Nome coda/reparto
            if (!printTextLF(queueName, queueFont)) return false;

            // Any false return stops the ticket at once, leaving the lines already printed on the
            // paper without the final cut.
            if (!feed(2)) return false;

            // Numero persone in attesa
            if (!printText(peopleWaiting + " persone in attesa", infoFont)) return false;
            // The waiting count is printed as a number followed by the Italian label:
            // peopleWaiting 3 gives "3 persone in attesa".
            if (!feed(1)) return false;

            // Timestamp (se presente)
            if (!timestamp.isEmpty()) {
                // An empty timestamp skips this line; a null one throws at the isEmpty check and
                // is caught below as a failed print.
                if (!printTextLF(timestamp, infoFont)) return false;
            }

            // Spazi finali e taglio
            if (!feed(2)) return false;
            cut(0);
            // present(40) runs after cut whatever the result of the cut.
            present(40);
            return true;

        } catch (Exception e) {
            // Unexpected runtime errors, such as a null argument, end the ticket with false, just
            // like a failed step.
            Log.e(TAG, "Error printing ticket", e);
            return false;
        }
    }

}
