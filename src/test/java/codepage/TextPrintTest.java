/*
 * Checks the exact bytes the driver sends for text: a font header built from PrinterFont, the text
 * in the chosen code page after its ESC t selector, and a closing reset to the plain font. Each
 * assertion on taken() covers only the print made since the previous one.
 */
package codepage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import it.custom.printer.api.android.PrinterFont;
import it.custom.printer.api.android.UsbStandIn;

public class TextPrintTest extends UsbStandIn {

    /** ESC ! 0, GS ! 0, ESC a 0, ESC 3 64, ESC M 0, GS L 0 0: the font every print starts from. */
    static final String PLAIN = "1b2100" + "1d2100" + "1b6100" + "1b3340" + "1b4d00" + "1d4c0000";

    @Test
    public void printTextLFSendsTheFontTheTextInItsCodePageAndTheReset() throws Exception {
        open(0x5f);
        PrinterFont font = new PrinterFont();
        font.setCharWidth(PrinterFont.FONT_SIZE_X2);
        font.setCharHeight(PrinterFont.FONT_SIZE_X3);
        font.setEmphasized(true);
        font.setUnderline(true);
        font.setItalic(true);
        font.setJustification(PrinterFont.FONT_JUSTIFICATION_CENTER);
        font.setCharFontType(PrinterFont.FONT_TYPE_B);
        font.setLineSpacing(30);
        font.setInternationalCharSet(858);
        // \r\n gives one line break (a fixed slip once gave two)
        driver.printTextLF("Línea\r\nZ€", font);
        // 1b2189 is ESC ! with 0x80 underline, 0x08 emphasized and 0x01 font B; 1d2112 is GS !
        // with width x2 in the high nibble and height x3 in the low. 1b331e is line spacing 30,
        // the \r\n pair becomes the single 0a, and the closing reset keeps spacing 30 instead of
        // 64.
        assertEquals("1b2189" + "1d2112" + "1b6101" + "1b331e" + "1b4d01" + "1d4c0000"
                + "1b7413" + "4ca16e6561" + "0a" + "5ad5"
                + PLAIN.replace("1b3340", "1b331e") + "0a", taken());

        PrinterFont japanese = new PrinterFont();
        japanese.setInternationalCharSet(932);
        driver.printText("日本", japanese);
        // Code page 932 adds ESC t 1 and two bytes per character; a default font gives the plain
        // sequence on both sides.
        assertEquals(PLAIN + "1b7401" + "93fa967b" + PLAIN, taken());
    }

    @Test
    public void codePagesWithoutJavaCharset() throws Exception {
        open(0x5f);
        PrinterFont font = new PrinterFont();
        driver.printText("Aé€", font);
        // With the default font no ESC t is sent, é goes out as e9 and the euro sign, which has no
        // byte there, as 3f.
        assertEquals(PLAIN + "41e93f" + PLAIN, taken());

        // 1258 has its own table; a letter found only among the diacritics switches to table 6
        char letter = '\u1eb2';
        String own = hex(CodePages.encodeChar(1258, letter));
        assertEquals("1b740602" + "1b7434", own);
        font.setInternationalCharSet(1258);
        driver.printText("A" + letter, font);
        // ESC t 52 is sent once before the text, and the letter found only among the diacritics
        // brings its own switch to table 6 and back.
        assertEquals(PLAIN + "1b7434" + "41" + own + PLAIN, taken());

        font.setInternationalCharSet(864);
        // 864 is accepted by the setter but cannot be encoded, so printing fails with code 12 and
        // sends nothing.
        assertCode(12, () -> driver.printText("A", font));
        assertEquals("", taken());
    }

    @Test
    public void fontSettersRejectOutOfRangeAndKeepTheirValue() throws Exception {
        PrinterFont font = new PrinterFont();
        assertCode(2, () -> font.setCharWidth(8));
        assertCode(2, () -> font.setCharHeight(-1));
        assertCode(2, () -> font.setJustification(3));
        assertCode(2, () -> font.setCharFontType(2));
        assertCode(2, () -> font.setLineSpacing(256));
        assertCode(2, () -> font.setInternationalCharSet(-1));
        assertCode(2, () -> font.setInternationalCharSet(1234));
        open(0x5f);
        driver.printText("x", font);
        // Every refused setter kept its default, so this print uses the plain font.
        assertEquals(PLAIN + "78" + PLAIN, taken());
    }

    @Test
    public void textMarginAndWidthMustFitThePage() throws Exception {
        open(0x5f); // 608 dots
        PrinterFont font = new PrinterFont();
        driver.printText("x", 8, 200, font);
        // Margin 8 becomes GS L 08 00 and width 200 becomes GS W c8 00 after the header, and GS W
        // c8 00 is sent again after the closing reset.
        assertEquals(PLAIN.replace("1d4c0000", "1d4c0800" + "1d57c800") + "78"
                + PLAIN + "1d57c800", taken());
        // A margin past 608 dots, a zero width, or 100 + 550 beyond the page give code 2; a null
        // font gives code 5.
        assertCode(2, () -> driver.printText("x", 609, -1, font));
        assertCode(2, () -> driver.printText("x", 0, 0, font));
        assertCode(2, () -> driver.printText("x", 100, 550, font));
        assertCode(5, () -> driver.printText("x", null));
        assertEquals("", taken());
    }
}
