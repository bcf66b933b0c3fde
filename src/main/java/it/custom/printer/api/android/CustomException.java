package it.custom.printer.api.android;

import logging.Logger;

////////////////////////////////////////////////////////////////////////////////
// Definizioni
public class CustomException extends Exception
{

    public static final long serialVersionUID = 1L;

    /**
     * Codes 0 to 13 each have a case in getErrorDescription. A new code needs a case there, or its
     * message shows empty parentheses.
     */
    public static final int ERR_GENERIC = 0;
    public static final int ERR_WRONGPICTURE = 1;
    public static final int ERR_WRONGPARAMETERVALUE = 2;
    public static final int ERR_PRINTERNOTCONNECTED = 3;
    public static final int ERR_PRINTERCOMMUNICATIONERROR = 4;
    public static final int ERR_WRONGPRINTERFONT = 5;
    public static final int ERR_DEVICENOTSUPPORTED = 6;
    public static final int ERR_DEVICENOTRECOGNIZED = 7;
    public static final int ERR_INITCOMMUNICATIONERROR = 8;
    public static final int ERR_UNSUPPORTEDFUNCTION = 9;
    public static final int ERR_DATABARCODE = 10;
    public static final int ERR_DATANOTAVAILABLE = 11;
    public static final int ERR_NATIVE_LIBRARY_NOT_AVAILABLE = 12;
    public static final int ERR_SMALL_BUFFER = 13;

////////////////////////////////////////////////////////////////////////////////
// Variabili
    public long errorCode;
    public String addMessage;

/**
 * Crea una Eccezione.
 *
 * @param errorCode the error code
 */
public CustomException(long errorCode)
    {
        // Every constructor logs, so the log line is written when the exception is created, even
        // if it is never thrown.
        this.errorCode = errorCode;
        this.addMessage = "";
        Logger.log("EXCEPTION-> CustomException ErrorCode:" + errorCode);
    }

/**
 * Crea una Eccezione.
 *
 * @param errorCode the error code
 * @param addMessage the add message
 */
public CustomException(long errorCode, String addMessage)
    {
        this.errorCode = errorCode;
        this.addMessage = addMessage;
        Logger.log("EXCEPTION->CustomException ErrorCode:" + errorCode + " Descr:" + addMessage);
    }

/**
 * Crea una Eccezione.
 *
 * @param message the message
 */
public CustomException(String message)
    {
        super(message);
        // The text goes only to the superclass and the log. errorCode is 0 (ERR_GENERIC), so
        // getMessage and toString both give "Function failed: Error 0 ()".
        this.errorCode = ERR_GENERIC;
        this.addMessage = "";
        Logger.log("EXCEPTION->CustomException Message:" + message);
    }

/**
 * Ritorna codice di errore.
 *
 * @return the error code
 */
public long GetErrorCode() {
        return this.errorCode;
    }

/**
 * Ritorna descrizione di errore.
 *
 * @return the add message
 */
public String getAddMessage() {
        return this.addMessage;
    }

/**
 * Ritorna descrizione di errore.
 *
 * @return the message
 */
@Override
public String getMessage() {
        String msg = "";

        // addMessage is not included. For example, code 8 gives "Function failed: Error 8 (Init
        // Communication Error)".
        msg += "Function failed: Error "+errorCode+" (";
        msg += getErrorDescription(this.errorCode);
        msg += ")";

        return msg;
    }

    // Ritorna la descrizione di un errore
    public final String getErrorDescription(long errorCode) {

        String addMsg = "";

        // The long code is cut to int, so 4294967304 (2^32 + 8) reads as 8. ERR_GENERIC and codes
        // with no case return an empty string.
        switch((int)errorCode) {
            case ERR_GENERIC: // Generic
                break;

            case ERR_WRONGPICTURE: // Wrong Picture
                addMsg = "Picture Wrong";
                break;

            case ERR_WRONGPARAMETERVALUE: // Wrong Parameter Value
                addMsg = "Parameter value";
                break;

            case ERR_PRINTERNOTCONNECTED: // Printer is not connected
                addMsg = "Printer is not connected";
                break;

            case ERR_PRINTERCOMMUNICATIONERROR: // Communication problem
                addMsg = "Printer communication error";
                break;

            case ERR_WRONGPRINTERFONT: // Font problem
                addMsg = "PrinterFont Wrong";
                break;

            case ERR_DEVICENOTSUPPORTED: // Device Not Supported
                addMsg = "Device Not Supported";
                break;

            case ERR_DEVICENOTRECOGNIZED: // Device Not Recognized
                addMsg = "Device Not Recognized";
                break;

            case ERR_INITCOMMUNICATIONERROR: // Init device error
                addMsg = "Init Communication Error";
                break;

            case ERR_UNSUPPORTEDFUNCTION: // This printer do not support this function
                addMsg = "This printer do not support this API function";
                break;

            case ERR_DATABARCODE: // Data (Barcode) non corretta per il tipo di barcode impostato!
                addMsg = "Data/text value incorrect for this type of Barcode";
                break;

            case ERR_DATANOTAVAILABLE: // Data non disponibile
                addMsg = "Error during the get of data from the device";
                break;

            case ERR_NATIVE_LIBRARY_NOT_AVAILABLE: // Native Libraries not available
                addMsg = "Native library wrong or not available";
                break;

            case ERR_SMALL_BUFFER: // Small Buffer
                addMsg = "Small Buffer";
                break;

        }

        return addMsg;
    }

/**
 * Ritorna descrizione di errore.
 *
 * @return the string
 */
@Override
public String toString() {
        // Builds the same text as getMessage, without addMessage.
        return "Function failed: Error "+errorCode+" ("+getErrorDescription(this.errorCode)+")";
    }

}
