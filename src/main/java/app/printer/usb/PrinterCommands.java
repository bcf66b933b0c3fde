/*
 * Holds printer command byte sequences as shared constant int arrays. UsbPrinterConnection
 * converts them to bytes and writes them over the bulk endpoint, or unpacks them as
 * control-transfer parameters. final fixes only each reference, so callers must treat the elements
 * as read-only.
 */
package app.printer.usb;

/**
 * Command tables as int arrays. Bulk commands go through ByteUtils.toBytes before write.
 * Three-element query arrays are passed to controlRead as {request, value, index}.
 */
public class PrinterCommands {

    /**
     * readPrinterId sends this before EPOS_ENTER on its retry, after the first bulk reply came
     * back empty. The keep-alive thread writes the same single value from its own literal rather
     * than from this array.
     */
    public final static int[] CANCEL_CODE = new int[]{0x18};
    public final static int[] LINE_FEED = new int[]{10};
    public final static int[] NULL_BYTE = new int[]{0};
    /**
     * readPrinterId and getDeviceState send this before each bulk id query. readPrinterIdFallback
     * sends PRINTER_ID_EXTENDED without it. Its last element equals the single element of
     * CANCEL_CODE.
     */
    public final static int[] EPOS_ENTER = new int[]{0x1c, 0x3c, 0x45, 0x50, 0x4f, 0x53, 0x3E, 0x18};
    /**
     * The id queries share their first two values and differ only in the third. The connection
     * expects a one-byte reply to MODEL, one or two bytes to TYPE_53 and two bytes to EXTENDED.
     * FIRMWARE writes the same prefix in hex, since 0x1d is 29.
     */
    public final static int[] PRINTER_ID_MODEL = new int[]{29, 0x49, 1};
    public final static int[] PRINTER_ID_TYPE_53 = new int[]{29, 0x49, 53};
    public final static int[] PRINTER_ID_EXTENDED = new int[]{29, 0x49, 0xff};
    public final static int[] PRINTER_ID_FIRMWARE = new int[]{0x1d, 0x49, 0x03};
    public final static int[] REAL_TIME_STATUS = new int[]{0x10, 0x4, 0x14};
    public final static int[] PAPER_STATUS = new int[]{27, 0x76};
    public final static int[] FEATURES_QUERY = new int[]{28, 0xdd, 1, 255, 0};
    public final static int[] HEAD_WIDTH_QUERY = new int[]{28, 0x49, 49};
    public final static int[] INFO_QUERY = new int[]{27, 0x73, 0x52, 0, 0};
    public final static int[] GRAPHIC_BEGIN = new int[]{27, 0x2a, 0x72, 48, 0x44, 27, 0x2a, 0x72, 48, 0x45};
    public final static int[] GRAPHIC_END = new int[]{27, 0x2a, 0x72, 48, 0x64, 27, 0x2a, 0x72, 48, 0x65};
    public final static int[] HARDWARE_RESET = new int[]{0x1c, 0xc0, 0x18, 0x10, 0x14, 0x1a};
    public final static int[] CLEAR_QUEUE = new int[]{0x1c, 0xc0, 0x18, 0x10, 0x14, 0x17};
    /**
     * Used as a control read. verifyInterface accepts it only with a four-byte reply that starts
     * with fixed values.
     */
    public final static int[] VERSION_QUERY = new int[]{1, 0, 0};
    /**
     * Each USB_ array is {request, value, index} for controlRead, with value and index both zero.
     */
    public final static int[] USB_PRINTER_ID = new int[]{0x20, 0, 0};
    public final static int[] USB_EXTENDED_ID = new int[]{0x21, 0, 0};
    public final static int[] USB_FIRMWARE_VERSION = new int[]{0x25, 0, 0};
    /**
     * verifyInterface requires a six-byte reply to this request. Its first byte must equal the
     * request code 0x10, and its second byte must be 0x0f.
     */
    public final static int[] USB_FULL_STATUS = new int[]{0x10, 0, 0};
    public final static int[] USB_RESET = new int[]{0xa0, 0, 0};
    public final static int[] USB_CLEAR_QUEUE = new int[]{0xa1, 0, 0};
    /**
     * Each UDP_ array holds only a request code, and the codes match the first element of the USB_
     * arrays of the same name.
     */
    public final static int[] UDP_VERSION_QUERY = new int[]{0x01};
    public final static int[] UDP_PRINTER_ID = new int[]{0x20};
    public final static int[] UDP_EXTENDED_ID = new int[]{0x21};
    public final static int[] UDP_FIRMWARE_VERSION = new int[]{0x25};
    public final static int[] UDP_FULL_STATUS = new int[]{0x10};
    public final static int[] UDP_RESET = new int[]{0xa0};
    public final static int[] UDP_CLEAR_QUEUE = new int[]{0xa1};
    /**
     * Several two-element arrays here are prefixes of three-element ones. For example,
     * SELECT_PRINT_MODE_DEFAULT and CHAR_SIZE_NORMAL are their prefixes followed by 0.
     */
    public final static int[] SELECT_PRINT_MODE = new int[]{27, 33};
    public final static int[] SELECT_PRINT_MODE_DEFAULT = new int[]{27, 33, 0};
    public final static int[] JUSTIFY = new int[]{27, 97};
    public final static int[] CHAR_SIZE = new int[]{29, 33};
    public final static int[] CHAR_SIZE_NORMAL = new int[]{29, 33, 0};
    public final static int[] LEFT_MARGIN = new int[]{29, 76};
    public final static int[] PRINT_WIDTH = new int[]{29, 87};
    public final static int[] LINE_SPACING = new int[]{27, 51};
    /**
     * Same as LINE_SPACING followed by 64.
     */
    public final static int[] LINE_SPACING_DEFAULT = new int[]{27, 51, 64};
    public final static int[] FONT_A = new int[]{27, 77, 0};
    public final static int[] FONT_B = new int[]{27, 77, 1};
    /**
     * The PAGE_MODE, CODEPAGE, FONT and FEED_SETTING families each differ only in their last
     * element.
     */
    public final static int[] PAGE_MODE_0 = new int[]{0x1b, 0xc1, 0};
    public final static int[] PAGE_MODE_1 = new int[]{0x1b, 0xc1, 1};
    public final static int[] PAGE_MODE_2 = new int[]{0x1b, 0xc1, 2};
    public final static int[] CODEPAGE_0 = new int[]{0x1c, 116, 0};
    public final static int[] CODEPAGE_1 = new int[]{0x1c, 116, 1};
    /**
     * Holds the same values as JUSTIFY, since 0x1b is 27.
     */
    public final static int[] JUSTIFY_ALT = new int[]{0x1b, 97};
    public final static int[] BARCODE_HEIGHT = new int[]{0x1d, 104};
    public final static int[] BARCODE_WIDTH = new int[]{0x1d, 119};
    public final static int[] BARCODE_TEXT_POSITION = new int[]{0x1d, 72};
    public final static int[] BARCODE_PRINT_CODE_E = new int[]{0x1f, 0x6b, 0x45};
    public final static int[] BARCODE_PRINT_CODE_I = new int[]{0x1f, 0x6b, 0x49};
    public final static int[] REAL_TIME_REQUEST_1 = new int[]{0x10, 1, 1};

    /**
     * The 0x1F group below mixes hex and decimal for that same first value. The feed settings are
     * declared in the order 1, 0, 3, 2.
     */
    public final static int[] SCANNER_CLEAN_BUFFERS = new int[]{0x1F, 72};
    public final static int[] FEED_SETTING_1 = new int[]{0x1F, 70, 1};
    public final static int[] FEED_SETTING_0 = new int[]{0x1F, 70, 0};
    public final static int[] FEED_SETTING_3 = new int[]{0x1F, 70, 3};
    public final static int[] FEED_SETTING_2 = new int[]{0x1F, 70, 2};

    /**
     * Char literals widen to their int code points, so 'b' is stored as 98 and 'B' as 66.
     */
    public final static int[] PARAM_B = new int[]{0x1f, 'b'};
    public final static int[] PARAM_42 = new int[]{0x1f, 'B'};
    public final static int[] PARAM_O_FF = new int[]{0x1F, 111, 0xff};
    public final static int[] PARAM_O2_FF = new int[]{0x1F, 'O', 0xff};
    public final static int[] PARAM_J = new int[]{0x1f, 'j'};
    public final static int[] PARAM_A_UPPER = new int[]{0x1F, 'A'};
    public final static int[] PARAM_E = new int[]{0x1F, 'E'};
    public final static int[] PARAM_W = new int[]{0x1F, 'W'};
    public final static int[] PARAM_U = new int[]{0x1F, 'U'};
    public final static int[] PARAM_G_0 = new int[]{0x1F, 'G', 0};
    public final static int[] PARAM_Q = new int[]{0x1F, 'Q'};
    public final static int[] PARAM_P = new int[]{0x1F, 'P'};
    public final static int[] PARAM_P_LOWER = new int[]{0x1F, 'p'};
    public final static int[] PARAM_I = new int[]{0x1F, 'I'};
    /**
     * Both the h and s pairs differ only in their final 'R' or 'W'.
     */
    public final static int[] PARAM_H_R = new int[]{0x1F, 'h', 'R'};
    public final static int[] PARAM_H_W = new int[]{0x1F, 'h', 'W'};
    public final static int[] PARAM_S_R = new int[]{0x1F, 's', 'R'};
    public final static int[] PARAM_S_W = new int[]{0x1F, 's', 'W'};
    /**
     * Values above 127, such as 0xe0 here and 0xff, 0xc1 and 0xdd above, would need a cast in a
     * byte array. As ints they are stored unchanged.
     */
    public final static int[] PARAM_E0 = new int[]{0x1F, 0xe0};
    public final static int[] PARAM_E3 = new int[]{0x1F, 0xe3};
}
