/*
 * Builds the byte sequence that sets character style, size, alignment, spacing, font and margins
 * before text is printed. fontCommand reads the PrinterFont getters and replaces each out-of-range
 * value with a default. It then appends each PrinterCommands prefix and its argument bytes to one
 * CommandBuilder and returns the collected bytes. fontCommandAlt only delegates to fontCommand.
 * Nothing is kept between calls, so they may come in any order.
 */
package codepage;

import app.printer.usb.PrinterCommands;
import it.custom.printer.api.android.PrinterFont;
import printer.command.CommandBuilder;

/**
 * Turns a PrinterFont into the commands sent before text. Every call sends the full set, so a
 * default PrinterFont puts the printer back to plain text: not emphasized, not underlined, size
 * x1, left justified, font A and no left margin.
 *
 * The PrinterFont fields are public, so direct writes can hold values the setters reject. Such a
 * value is sent as the PrinterFont default instead: a size outside 0..7 as FONT_SIZE_X1, a
 * justification outside 0..2 as FONT_JUSTIFICATION_LEFT and a line spacing outside 0..255 as
 * LINESPACING_DEFAULT.
 */
public class FontCommands {

    /**
     * Builds, in this order:
     * ESC ! n, with bit 0 for font B, bit 3 (0x08) for emphasized and bit 7 (0x80) for underline;
     * GS ! n, with the width index in the high nibble and the height index in the low one;
     * ESC a n, the justification 0, 1 or 2;
     * ESC 3 n, the line spacing;
     * ESC M 1 for FONT_TYPE_B and ESC M 0 for every other type, FONT_TYPE_1..5 included;
     * GS L nL nH, the left margin extraLeftSpace, low byte first, sent even when it is 0;
     * GS W nL nH, the print area width pageWidthFraction, low byte first, only when it is not -1.
     * The italic flag has no command among PrinterCommands and is not sent.
     * For example the default PrinterFont with (0, -1) gives 1B 21 00 1D 21 00 1B 61 00 1B 33 40
     * 1B 4D 00 1D 4C 00 00.
     */
    public static byte[] fontCommand(PrinterFont font, int extraLeftSpace, int pageWidthFraction) {
        CommandBuilder data = new CommandBuilder();

        // Computed once because it drives two commands: bit 0 of ESC ! here and the ESC M 1 or ESC
        // M 0 choice further down.
        boolean fontB = font.getCharFontType() == PrinterFont.FONT_TYPE_B;

        // Example: font B, emphasized and underlined gives 0x01 | 0x08 | 0x80 = 0x89. Plain font A
        // gives 0x00.
        int mode = 0;
        if (fontB) mode |= 0x01;
        if (font.getEmphasized()) mode |= 0x08;
        if (font.getUnderline()) mode |= 0x80;
        data.append(PrinterCommands.SELECT_PRINT_MODE);
        data.appendByte(mode);

        int width = font.getCharWidth();
        // The clamp keeps each index inside one nibble. Without it, a height of 16 would spill
        // into the width nibble of the GS ! byte.
        if (width < PrinterFont.FONT_SIZE_X1 || width > PrinterFont.FONT_SIZE_X8) {
            width = PrinterFont.FONT_SIZE_X1;
        }
        int height = font.getCharHeight();
        if (height < PrinterFont.FONT_SIZE_X1 || height > PrinterFont.FONT_SIZE_X8) {
            height = PrinterFont.FONT_SIZE_X1;
        }
        data.append(PrinterCommands.CHAR_SIZE);
        // Example: width FONT_SIZE_X2 (index 1) and height FONT_SIZE_X1 (index 0) give (1 << 4) |
        // 0 = 0x10. Width 3 with height 3 gives 0x33.
        data.appendByte((width << 4) | height);

        int justification = font.getJustification();
        if (justification < PrinterFont.FONT_JUSTIFICATION_LEFT
                || justification > PrinterFont.FONT_JUSTIFICATION_RIGHT) {
            justification = PrinterFont.FONT_JUSTIFICATION_LEFT;
        }
        data.append(PrinterCommands.JUSTIFY);
        data.appendByte(justification);

        int lineSpacing = font.getLineSpacing();
        // A value outside 0..255 cannot go out as a single byte, so it is replaced with the
        // default rather than cut down to its low 8 bits.
        if (lineSpacing < 0 || lineSpacing > 255) {
            lineSpacing = PrinterFont.LINESPACING_DEFAULT;
        }
        data.append(PrinterCommands.LINE_SPACING);
        data.appendByte(lineSpacing);

        data.append(fontB ? PrinterCommands.FONT_B : PrinterCommands.FONT_A);

        // printFormattedText has already checked both values against the page width, so they fit
        // in two bytes.
        data.append(PrinterCommands.LEFT_MARGIN);
        // Low byte first: 300 (0x012C) goes out as 2C 01. Any bits above the lowest 16 are dropped
        // by the masks.
        data.appendByte(extraLeftSpace & 0xff);
        data.appendByte((extraLeftSpace >> 8) & 0xff);

        // -1 means no page width fraction
        if (pageWidthFraction != -1) {
            data.append(PrinterCommands.PRINT_WIDTH);
            // Same byte order as the left margin: 512 goes out as 00 02.
            data.appendByte(pageWidthFraction & 0xff);
            data.appendByte((pageWidthFraction >> 8) & 0xff);
        }

        return data.toByteArray();
    }

    /**
     * Used for printers whose name contains "S'Print". Nothing in the code tells their font
     * commands apart: JUSTIFY_ALT holds the same bytes as JUSTIFY (1B 61), and the one S'Print
     * difference that printFormattedText makes, skipping the font reset after the text, is made
     * there. So this returns exactly what fontCommand returns.
     */
    public static byte[] fontCommandAlt(PrinterFont font, int extraLeftSpace, int pageWidthFraction) {
        return fontCommand(font, extraLeftSpace, pageWidthFraction);
    }
}
