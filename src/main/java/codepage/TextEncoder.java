/*
 * Converts a string into printer bytes under a chosen code page, taking one of three paths. The
 * printer's own table gets one byte per char. Pages with their own table are encoded char by char
 * through CodePages. All other pages go through a Java CharsetEncoder. Every path writes into a
 * fresh CommandBuilder and returns its bytes, and nothing is kept between calls.
 */
package codepage;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import it.custom.printer.api.android.PrinterFont;
import logging.Logger;
import printer.command.CommandBuilder;

/**
 * Turns the text of printFormattedText into printer bytes for one code page.
 *
 * Code page 0 (FONT_CS_DEFAULT) is the printer's own table: no table is selected and each char
 * goes as one byte, its own value, so "Aé" gives 41 E9. A char above 0xFF is sent as '?' (0x3F).
 * A number that is not in codePages, which only a direct write to the public PrinterFont field
 * can give, is treated the same way.
 *
 * Any other code page first selects its table with ESC t n, where n is the printer index of its
 * entry in codePages (not the code page number), then encodes the text:
 * with CodePages.encodeChar, char by char, for the pages with their own table (hasCustomTable),
 * so under 1258 a char found only in vietnameseDiacriticMap comes with its own switch to table 6
 * and back to 52;
 * with the Java charset that CodePages.javaCharsetName gives for the others, so "Aé" under 858
 * gives 1B 74 13 41 82.
 * A char that cannot be encoded is sent as '?' (0x3F) and the rest of the text goes on. When the
 * Java charset itself is not available, chars up to 0x7F are sent as they are and all others as
 * '?'. The selected table stays selected after the text; nothing switches it back.
 *
 * Bidirectional code pages never get here without the native library: printFormattedText refuses
 * them first. Combining marks and Thai combining chars are sent in text order like any other
 * char.
 *
 * w and h are the native glyph width and height, and codePageHint is the flag a printer with
 * native fonts sets (Modus3xPrinter). They only matter for glyphs drawn by the native library,
 * which is not part of this build, so the bytes returned here do not depend on them.
 */
public class TextEncoder {

    public static byte[] encode(String text, CodePages.CodePage[] codePages, int codePage,
                                int w, int h, boolean codePageHint) {
        CommandBuilder data = new CommandBuilder();

        // -1 stands for the printer's own table. It stays -1 both for code page 0 and when
        // indexOfCodePage finds no entry, so both cases share the branch below.
        int i = -1;
        if (codePage != PrinterFont.FONT_CS_DEFAULT) {
            i = CodePages.indexOfCodePage(codePages, codePage);
        }

        if (i == -1) {
            // The printer's own table: one byte per char
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                // A char above 0xFF has no one-byte value, so it is sent as '?'. For example, the
                // euro sign U+20AC gives 3F.
                data.appendByte(c <= 0xff ? c : '?');
            }
            return data.toByteArray();
        }

        // ESC t n selects the table by the entry's printer index
        data.append(new int[]{27, 116, codePages[i].index});

        // This test uses the code page number, not the entry index i found above.
        if (CodePages.hasCustomTable(codePage)) {
            for (int k = 0; k < text.length(); k++) {
                byte[] b;
                try {
                    // One char may give several bytes, such as a table switch around the glyph, so
                    // the loop below copies every byte returned.
                    b = CodePages.encodeChar(codePage, text.charAt(k));
                } catch (Exception e) {
                    // An exception costs only this one char, which is sent as '?'. The remaining
                    // chars are still encoded.
                    b = new byte[]{'?'};
                }
                for (int j = 0; j < b.length; j++) {
                    data.appendByte(b[j] & 0xff);
                }
            }
            return data.toByteArray();
        }

        ByteBuffer encoded;
        try {
            // The replacement covers both malformed input (such as a lone surrogate) and
            // unmappable chars, so the text itself never makes encode throw. The catch is reached
            // when the charset name is unknown or unsupported.
            CharsetEncoder encoder = Charset.forName(CodePages.javaCharsetName(codePage)).newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE)
                    .replaceWith(new byte[]{'?'});
            // The returned buffer starts at 0 and ends at the last encoded byte, so reading until
            // hasRemaining is false copies exactly the encoded bytes.
            encoded = encoder.encode(CharBuffer.wrap(text));
        } catch (Exception e) {
            Logger.error("Charset not available for code page " + codePage + ": " + e.getMessage());
            encoded = null;
        }

        if (encoded != null) {
            while (encoded.hasRemaining()) {
                data.appendByte(encoded.get() & 0xff);
            }
        } else {
            // Only chars up to 0x7F pass through unchanged. For example, "Aé" gives 41 3F after
            // the ESC t prefix.
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                data.appendByte(c <= 0x7f ? c : '?');
            }
        }

        return data.toByteArray();
    }
}
