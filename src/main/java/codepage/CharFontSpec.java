/*
 * Holds nine ints that describe one native font mode. Every field is final, so a spec never
 * changes after it is built, and readers pick which fields matter to them.
 */
package codepage;

/**
 * One native font mode, as listed in Modus3xPrinter.modeTable. The code reads only width, height
 * and fontId: getCharFontSpec matches fontId against the char font types 5..9, and
 * printFormattedText takes width and height as the native glyph size once
 * nativef.IsFontWidthSupported(width) accepts the width. Nothing in the code reads the other six
 * values, so they are named by their constructor position only.
 */
public class CharFontSpec {
    public final int width;
    public final int height;
    public final int arg3;
    public final int arg4;
    public final int arg5;
    public final int arg6;
    public final int arg7;
    public final int fontId;
    public final int arg9;

    /**
     * Arguments come in field order, so new CharFontSpec(18, 24, 24, 24, 18, 46, 11, 5, 0) is
     * width 18, height 24 and fontId 5.
     */
    public CharFontSpec(int width, int height, int arg3, int arg4, int arg5, int arg6, int arg7,
                        int fontId, int arg9) {
        // No argument is checked or adjusted here, so a spec with a zero or negative size is
        // stored exactly as given.
        this.width = width;
        this.height = height;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.fontId = fontId;
        this.arg9 = arg9;
    }
}
