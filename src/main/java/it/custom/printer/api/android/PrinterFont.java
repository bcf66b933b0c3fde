package it.custom.printer.api.android;

import java.io.Serializable;

import codepage.CodePages;

/**
 * The type Printer font.
 */
public class PrinterFont implements Serializable {
    /**
     * The constant serialVersionUID.
     */
    public static final long serialVersionUID = 1L;
    /**
     * The constant FONT_SIZE_X1.
     */
    public static final int FONT_SIZE_X1 = 0;
    /**
     * The constant FONT_SIZE_X2.
     */
    public static final int FONT_SIZE_X2 = 1;
    /**
     * The constant FONT_SIZE_X3.
     */
    public static final int FONT_SIZE_X3 = 2;
    /**
     * The constant FONT_SIZE_X4.
     */
    public static final int FONT_SIZE_X4 = 3;
    /**
     * The constant FONT_SIZE_X5.
     */
    public static final int FONT_SIZE_X5 = 4;
    /**
     * The constant FONT_SIZE_X6.
     */
    public static final int FONT_SIZE_X6 = 5;
    /**
     * The constant FONT_SIZE_X7.
     */
    public static final int FONT_SIZE_X7 = 6;
    /**
     * The constant FONT_SIZE_X8.
     */
    public static final int FONT_SIZE_X8 = 7;
    /**
     * The constant FONT_TYPE_A.
     */
    public static final int FONT_TYPE_A = 0;
    /**
     * The constant FONT_TYPE_B.
     */
    public static final int FONT_TYPE_B = 1;
    /**
     * The constant FONT_TYPE_1.
     */
    public static final int FONT_TYPE_1 = 5;
    /**
     * The constant FONT_TYPE_2.
     */
    public static final int FONT_TYPE_2 = 6;
    /**
     * The constant FONT_TYPE_3.
     */
    public static final int FONT_TYPE_3 = 7;
    /**
     * The constant FONT_TYPE_4.
     */
    public static final int FONT_TYPE_4 = 8;
    /**
     * The constant FONT_TYPE_5.
     */
    public static final int FONT_TYPE_5 = 9;
    /**
     * The constant FONT_CS_DEFAULT.
     */
    public static final int FONT_CS_DEFAULT = 0;
    /**
     * The constant LINESPACING_DEFAULT.
     */
    public static final int LINESPACING_DEFAULT = 64;
    /**
     * The constant FONT_JUSTIFICATION_LEFT.
     */
    public static final int FONT_JUSTIFICATION_LEFT = 0;
    /**
     * The constant FONT_JUSTIFICATION_CENTER.
     */
    public static final int FONT_JUSTIFICATION_CENTER = 1;
    /**
     * The constant FONT_JUSTIFICATION_RIGHT.
     */
    public static final int FONT_JUSTIFICATION_RIGHT = 2;
    /**
     * The fields are public, so direct writes skip the range checks in the setters.
     */
    public int charWidth;
    public int charHeight;
    public int justification;
    public int charFontType;
    public int internationalCharSet;
    public int lineSpacing;
    public boolean italic;
    public boolean emphasized;
    public boolean underline;

    /**
     * Instantiates a new Printer font.
     */
    public PrinterFont()
    {
        // Defaults are size index 0 (FONT_SIZE_X1), left justification, font type 5 (FONT_TYPE_1,
        // not FONT_TYPE_A), character set 0 (FONT_CS_DEFAULT), and line spacing 64
        // (LINESPACING_DEFAULT).
        this.charWidth = FONT_SIZE_X1;
        this.charHeight = FONT_SIZE_X1;
        this.justification = FONT_JUSTIFICATION_LEFT;
        this.charFontType = FONT_TYPE_1;
        this.internationalCharSet = FONT_CS_DEFAULT;
        this.lineSpacing = LINESPACING_DEFAULT;
        this.italic = false;
        this.emphasized = false;
        this.underline = false;
    }

    /**
     * Ritorna Altezza del carattere
     *
     * @return int char height
     */
    public int getCharHeight()
    {
        return this.charHeight;
    }

    /**
     * Ritorna Larghezza del carattere
     *
     * @return int char width
     */
    public int getCharWidth()
    {
        return this.charWidth;
    }

    /**
     * Ritorna la giustificazione
     *
     * @return int justification
     */
    public int getJustification()
    {
        return this.justification;
    }

    /**
     * Ritorna int del font carattere (A, B, 1-5)
     *
     * @return Font del carattere int char font type
     */
    public int getCharFontType()
    {
        return this.charFontType;
    }

    /**
     * Ritorna tabella CodePage dei Caratteri
     *
     * @return int internationalCharSet
     */
    public int getInternationalCharSet()
    {
        // Returns the stored value as is, -1 included. A negative value can only come from a
        // direct field write, since the setter rejects it.
        return this.internationalCharSet;
    }

    /**
     * Ritorna dimensione della spaziatura di linea tra una riga e l'altra
     *
     * @return Line spacing
     */
    public int getLineSpacing()
    {
        return this.lineSpacing;
    }

    /**
     * Ritorna se il carattere e' italic
     *
     * @return the italic
     */
    public boolean getItalic()
    {
        return this.italic;
    }

    /**
     * Ritorna lo stato di Emphasized
     *
     * @return Stato Emphasized
     */
    public boolean getEmphasized()
    {
        return this.emphasized;
    }

    /**
     * Ritorna lo stato di Underline
     *
     * @return Stato Underline
     */
    public boolean getUnderline()
    {
        return this.underline;
    }

    /**
     * Serve per impostare la larghezza del carattere
     *
     * @param newCharWidth La larghezza del carattere (FONT_SIZE_X1, FONT_SIZE_X2, ...)
     * @throws CustomException
     */
    public void setCharWidth(int newCharWidth) throws CustomException
    {
        // Sizes are indices 0 to 7, so a width of 2 means FONT_SIZE_X3. Out-of-range values throw
        // code 2 (ERR_WRONGPARAMETERVALUE) and keep the old value.
        if (newCharWidth >= FONT_SIZE_X1 && newCharWidth <= FONT_SIZE_X8) {
            this.charWidth = newCharWidth;
        } else {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }
    }

    /**
     * Serve per impostare l' altezza del carattere
     *
     * @param newCharHeight L' altezza del carattere (FONT_SIZE_X1, FONT_SIZE_X2, ...)
     * @throws CustomException
     */
    public void setCharHeight(int newCharHeight) throws CustomException
    {
        // Same 0 to 7 range and error as setCharWidth.
        if (newCharHeight >= FONT_SIZE_X1 && newCharHeight <= FONT_SIZE_X8) {
            this.charHeight = newCharHeight;
        } else {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }
    }

    /**
     * Serve per impostare la giustificazione del testo (FONT_JUSTIFICATION_LEFT, FONT_JUSTIFICATION_CENTER, FONT_JUSTIFICATION_RIGHT)
     *
     * @param newJustification the justification
     * @throws CustomException the custom exception
     */
    public void setJustification(int newJustification) throws CustomException
    {
        // Only 0, 1 and 2 are accepted. Anything else throws code 2 and keeps the old value.
        if (newJustification >= FONT_JUSTIFICATION_LEFT && newJustification <= FONT_JUSTIFICATION_RIGHT) {
            this.justification = newJustification;
        } else {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }
    }

    /**
     * Serve per impostare il Tipo di font (FONT_TYPE_A, FONT_TYPE_B, FONT_TYPE_1 ... FONT_TYPE_5)
     *
     * @param newCharFontType the char font type
     * @throws CustomException the custom exception
     */
    public void setCharFontType(int newCharFontType) throws CustomException
    {
        // Font type values are not contiguous: 0, 1 and 5 to 9 are accepted, while 2, 3 and 4 are
        // rejected.
        if (newCharFontType == FONT_TYPE_A || newCharFontType == FONT_TYPE_B ||
            newCharFontType == FONT_TYPE_1 || newCharFontType == FONT_TYPE_2 || newCharFontType == FONT_TYPE_3 || newCharFontType == FONT_TYPE_4 || newCharFontType == FONT_TYPE_5) {
            this.charFontType = newCharFontType;
        } else {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }
    }

    /**
     * Serve per impostare la CodePage della tabella Caratteri
     *
     * @param newInternationalCharSet Tabella CodePage dei Caratteri
     * @throws CustomException the custom exception
     */
    public void setInternationalCharSet(int newInternationalCharSet)
        throws CustomException
    {
        // Negative values throw before any lookup.
        if (newInternationalCharSet < 0) {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        } else {
            // 0 (FONT_CS_DEFAULT) is accepted without a lookup. Any other value must appear in the
            // CodePages table, where an index of -1 means not found.
            if (newInternationalCharSet != FONT_CS_DEFAULT) {
                int i = CodePages
                    .indexOfCodePage(CodePages.getCodePages(), newInternationalCharSet);

                if (i == -1) {
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
                }
            }

            this.internationalCharSet = newInternationalCharSet;
        }
    }

    /**
     * Serve per impostare la spaziatura di linea tra una riga e l'altra
     *
     * @param newLineSpacing Dimensione della spaziatura di linea
     * @throws CustomException the custom exception
     */
    public void setLineSpacing(int newLineSpacing) throws CustomException
    {
        // The range is 0 to 255, which fits in one unsigned byte. The default 64 lies inside it.
        if (newLineSpacing >= 0 && newLineSpacing <= 255) {
            this.lineSpacing = newLineSpacing;
        } else {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE);
        }
    }

    /**
     * Imposta l'italico
     *
     * @param italic the italic
     */
    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }

    /**
     * Imposta l'Emphasized
     *
     * @param newEmphasized Stato Emphasized
     */
    public void setEmphasized(boolean newEmphasized)
    {
        this.emphasized = newEmphasized;
    }

    /**
     * Imposta la Underline
     *
     * @param newUnderline Stato Underline
     * @throws CustomException
     */
    public void setUnderline(boolean newUnderline) throws CustomException
    {
        // Declared to throw, but accepts either value without checks.
        this.underline = newUnderline;
    }
}
