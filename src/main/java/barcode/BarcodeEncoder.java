/*
 * Turns a short byte string into a row of printer dots for one of ten one-dimensional barcode
 * types, and can render a line of text as a bitmap. The input is copied into the shared buffer
 * nData_, where a type-specific encode method validates it, may add check digits and rewrites it
 * into the human-readable text. Each module goes through writeBits and shiftBit into the bit
 * buffer nBits_, repeated nModuleWidth times, and buildResult left-aligns those bits and packs
 * them into a CommandBuilder. encode can first call measureWidth repeatedly to find the largest
 * module width that fits a dot budget. All buffers and the module width are instance fields, so
 * calls on one instance must not overlap, and clearBuffers must run before each encoding.
 */
package barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import logging.Logger;
import app.printer.usb.PrinterConnection;

public class BarcodeEncoder {

    /**
     * Capacity of nData_ and the upper bound of every scan over it. The copy loops index nData_ by
     * nlenData, so input longer than 50 bytes throws ArrayIndexOutOfBoundsException.
     */
    public int nData = 50;
    /**
     * Number of words in nBits_. Each word carries 16 modules, so at most 255 * 16 = 4080 dots
     * survive, and bits shifted out past the front of word 0 are lost.
     */
    public int nBits = 255;
    /**
     * Dots per module. writeBits repeats every module bit this many times, so 0 writes nothing and
     * buildResult then throws.
     */
    public int nModuleWidth = 0;
    /**
     * One character per entry as an unsigned value from 0 to 255. It is the encoder's input and,
     * after encoding, the readable text that encode returns, ended by the first 0 (or 0xFF while
     * Code 128 is being processed).
     */
    public int[] nData_ = new int[nData];
    /**
     * Bar bitmap where 1 is a bar. shiftBit feeds new bits into bit 0 of the last word and moves
     * older bits toward bit 15 of word 0.
     */
    public int[] nBits_ = new int[nBits];

    /**
     * Runs a full trial encoding and returns the width in dots rounded up to whole bytes (bytes *
     * 8), or -1 if anything inside the try throws. It overwrites nData_, nBits_ and nModuleWidth.
     * Example: an EAN-13 symbol is 95 modules, so at width 2 it is 190 dots ending in a bar,
     * giving 24 bytes and a result of 192.
     */
    public int measureWidth(final byte[] data, int nlenData, int typebar, int width) {
        int nRes =0;
        // The previous call leaves its text and bars behind, and stale words in nBits_ would be
        // shifted into this result.
        this.clearBuffers();

        int i;
        for (i = 0; i < nlenData; i++) {
            // Unsigned conversion makes bytes 0x80 to 0xFF read as 128 to 255, which the '> 127'
            // checks in the encoders depend on.
            nData_[i] = ByteUtils.toUnsigned(data[i]);

        }
        // Here width is a module width, not a dot budget.
        this.nModuleWidth = width;
        try {
            switch (typebar) {
                case CustomPrinter.BARCODE_TYPE_ITF:
                    this.encodeItf();
                    break;
                case CustomPrinter.BARCODE_TYPE_EAN13:
                    this.encodeEan13();
                    break;
                case CustomPrinter.BARCODE_TYPE_EAN8:
                    this.encodeEan8();
                    break;
                case CustomPrinter.BARCODE_TYPE_CODE93:
                    this.encodeCode93();
                    break;
                case CustomPrinter.BARCODE_TYPE_CODE128:
                    //end of data
                    nData_[nlenData] = 0xFF;
                    this.encodeCode128();
                    break;
                case CustomPrinter.BARCODE_TYPE_UPCA:
                    this.encodeUpca();
                    break;
                case CustomPrinter.BARCODE_TYPE_UPCE:
                    this.encodeUpce();
                    break;
                case CustomPrinter.BARCODE_TYPE_CODE39:
                    this.encodeCode39();
                    break;
                case CustomPrinter.BARCODE_TYPE_CODE32:
                    this.encodeCode32();
                    break;
                case CustomPrinter.BARCODE_TYPE_CODABAR:
                    this.encodeCodabar();
                    break;
                default:
                    throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Barcode Type not Found");
            }
            // buildResult throws when no bar was written, for example at module width 0, and that
            // also becomes -1.
            CommandBuilder cb = buildResult();
            nRes = cb.size()*8;

        } catch (Exception e) {
            // Invalid data, an unknown type and index errors all become -1, which encode's search
            // treats as a stop.
            nRes = -1;

        }

        return nRes;
    }

    /**
     * A width of 10 or less is used directly as the module width; a larger width is taken as a
     * maximum number of dots. The readable text of the encoded data is returned through
     * barcodeChars[0], so the caller must pass an array with at least one slot.
     */
    public CommandBuilder encode(final PrinterConnection conn, final byte[] data, final int nlenData, String[] barcodeChars, final int typebar, final int width) throws CustomException {
        //verifica Width
        if (width > 10){
            //cerca la width massima
            int idx=-1;
            // Tries module widths 1 to 49 and keeps the last one that still fits. Example: with
            // width 300 and measured sizes of 96, 192, 288 and 384 dots for widths 1 to 4, the
            // loop stops at 4 and idx becomes 3.
            for (int ix=1; ix < 50; ix++){
                int len = this.measureWidth(data, nlenData, typebar, ix);
                // A failed measurement ends the search with idx still -1, so the exception below
                // follows.
                if ( len < 0){
                    break;
                }else if( len > width ){
                    idx = ix - 1;
                    break;
                }
            }
            // idx is 0 when width 1 already exceeds the budget, and -1 when no width up to 49
            // exceeded it or a measurement failed; both cases throw.
            if (idx > 0){
                this.nModuleWidth = idx;
                Logger.log("New Barcode Data width:"+this.nModuleWidth);
            }else{
                Logger.log("Barcode Data wrong");
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode Data wrong");
            }
        }else {
            this.nModuleWidth = width;
        }

        // The search left nData_ and nBits_ holding its last trial, so they are cleared before the
        // real encoding.
        this.clearBuffers();

        int i;
        for (i = 0; i < nlenData; i++) {
            nData_[i] = ByteUtils.toUnsigned(data[i]);
        }

        // Same dispatch as measureWidth, except that any exception thrown here reaches the caller
        // instead of becoming -1.
        switch (typebar) {
            case CustomPrinter.BARCODE_TYPE_ITF:
                Logger.info("Barcode BARCODE_TYPE_ITF");
                this.encodeItf();
                break;
            case CustomPrinter.BARCODE_TYPE_EAN13:
                Logger.info("Barcode BARCODE_TYPE_EAN13");
                this.encodeEan13();
                break;
            case CustomPrinter.BARCODE_TYPE_EAN8:
                Logger.info("Barcode BARCODE_TYPE_EAN8");
                this.encodeEan8();
                break;
            case CustomPrinter.BARCODE_TYPE_CODE93:
                Logger.info("Barcode BARCODE_TYPE_CODE93");
                this.encodeCode93();
                break;
            case CustomPrinter.BARCODE_TYPE_CODE128:
                Logger.info("Barcode BARCODE_TYPE_CODE128");
                //end of data
                nData_[nlenData] = 0xFF;
                this.encodeCode128();
                break;
            case CustomPrinter.BARCODE_TYPE_UPCA:
                Logger.info("Barcode BARCODE_TYPE_UPCA");
                this.encodeUpca();
                break;
            case CustomPrinter.BARCODE_TYPE_UPCE:
                Logger.info("Barcode BARCODE_TYPE_UPCE");
                this.encodeUpce();
                break;
            case CustomPrinter.BARCODE_TYPE_CODE39:
                Logger.info("Barcode BARCODE_TYPE_CODE39");
                this.encodeCode39();
                break;
            case CustomPrinter.BARCODE_TYPE_CODE32:
                Logger.info("Barcode BARCODE_TYPE_CODE32");
                this.encodeCode32();
                break;
            case CustomPrinter.BARCODE_TYPE_CODABAR:
                Logger.info("Barcode BARCODE_TYPE_CODABAR");
                this.encodeCodabar();
                break;
            default:
                Logger.log("Barcode Type "+typebar+" Not supported");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Barcode Type not Found");
        }

        CommandBuilder cb = this.buildResult();

        int ln;
        // The encoder has rewritten nData_ into the readable text, which ends at the first 0x00 or
        // 0xFF and has at most 50 entries.
        for (ln = 0; ln < this.nData; ln++ ){
            int valx = this.nData_[ln];
            if ( (valx == 0x00) || (valx == 0xFF)){
                break;
            }
        }

        // Each entry is narrowed back to one byte before decoding.
        byte[] chars = new byte[ln];
        for (int j = 0; j < ln; j++) {
            chars[j] = ByteUtils.toByte(nData_[j]);
        }
        try {
            // Marker values such as 0xFE are not valid UTF-8 on their own, so String decoding
            // turns them into replacement characters.
            barcodeChars[0] = new String(chars, "UTF-8");
        }catch (Exception ex){
            // Only a failure in the decoding call reaches this fallback, which leaves an empty
            // text.
            barcodeChars[0] ="";
        }

        return cb;
    }

    /**
     * Field initializers have already created both arrays when this runs.
     */
    public BarcodeEncoder(){
        clearBuffers();
    }

    /**
     * Zeroing is required: the encoders treat 0 as the end of data, and shiftBit would carry
     * leftover bits into a new symbol.
     */
    public final void clearBuffers() {
        int i;
        for (i=0; i < this.nData; i++ ){
            this.nData_[i] = 0x00;
        }
        for (i=0; i < this.nBits; i++ ){
            this.nBits_[i] = 0x0000;
        }
    }

    /**
     * Turns the bit buffer into bytes with the first bar in the top bit of the first byte, one bit
     * per dot. It needs an encoder to have written at least one bar first, otherwise it throws.
     */
    public final CommandBuilder buildResult() throws CustomException {

        // After the first loop below, the first bar sits at bit 15 of word 0. The bound of nBits *
        // 16 stops that loop on an all-zero buffer.
        int i;
        // Shift out the leading zero bits.
        for (i = 0; i < nBits * 16 && (nBits_[0] & 0x8000) == 0; i++)
            shiftBit(0);

        // Find the last word that holds bars.
        for (i = nBits; i > 0 && nBits_[i-1] == 0; i-- );

        // i is 0 only when every word is zero, meaning no bar was written.
        if (i ==0){
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Barcode Creation Error");
        }

        // Each word is emitted high byte first, so bit 15 of word 0 becomes the leftmost dot.
        CommandBuilder cb = new CommandBuilder();
        int j;
        for (j = 0; j < i; j++) {
            int n = nBits_[j];

            int b = (n >> 8) & 0xff;
            cb.appendByte(b);
            b = n & 0xff;
            cb.appendByte(b);
        }

        // The last word may end in a zero low byte. Since i > 0 means the last emitted word is
        // nonzero, this loop stops before the builder is empty.
        do {
            if(cb.byteAt(cb.size()-1) != 0) {
                break;
            }

            // Remove trailing zero bytes
            cb.removeAt(cb.size()-1);
        } while(cb.size() > 0);

        return cb;

    }



    /**
     * Computes the UPC-A check digit over digits 0 to 10 and writes it at index 11, ending the
     * text at 12. Example: 03600029145 gives even positions 0+6+0+2+1+5 = 14, times 3 = 42, plus
     * odd positions 3+0+0+9+4 = 16, for 58; the next multiple of ten is 60, so the check is 2.
     */
    public void appendUpcaCheckDigit()
    {
        int chksum = 0;
        int i;
        for (i = 0; i < 11; i += 2)
            chksum += nData_[i] - '0';
        chksum *= 3;
        for (i = 1; i < 11; i += 2)
            chksum += nData_[i] - '0';
        // i becomes the smallest multiple of 10 that is at least chksum, so i - chksum is 0 to 9,
        // and 0 when chksum is already a multiple of 10.
        for (i = 0; i < chksum; i += 10);
        nData_[11] = BarcodeTables.hexCharCodes[i-chksum];
        i = 12;
        nData_[i] = 0;
    }


    /**
     * Writes the EAN check digit for a 12-digit (EAN-13) or 7-digit (EAN-8) body at nData_[len]
     * and ends the text after it. Both branches give weight 3 to the rightmost body digit. Example
     * EAN-8 7351353: 3 * (7+5+3+3) = 54, plus 3+1+5 = 63, and 70 - 63 gives 7.
     */
    public void appendCheckDigit(int len)
    {
        int chksum = 0;
        int i;

        // With 12 digits the rightmost has an odd index, so odd indexes get weight 3; with an odd
        // length, even indexes do.
        if (len == 12)
        {
            for (i = 1; i < len; i += 2)
                chksum += nData_[i] - '0';
            chksum *= 3;
            for (i = 0; i < len; i += 2)
                chksum += nData_[i] - '0';
        }
        else
        {
            for (i = 0; i < len; i += 2)
                chksum += nData_[i] - '0';
            chksum *= 3;
            for (i = 1; i < len; i += 2)
                chksum += nData_[i] - '0';
        }

        for (i = 0; i < chksum; i += 10);
        // hexCharCodes turns the value 0 to 9 into the character stored in the text, which the
        // encoders later read back as a digit.
        nData_[len] = BarcodeTables.hexCharCodes[i-chksum];
        i = len+1;
        nData_[i] = 0;
    }


    /**
     * Shifts the whole 255-word buffer left by one bit. Word 0 is shifted first, then each later
     * word hands its bit 15 to bit 0 of the word before it, so no bit is lost between words. The
     * new bit enters at bit 0 of the last word. Every call walks all words, so writing n dots
     * costs n * 255 steps.
     */
    public final void shiftBit(int b)
    {
        int i;
        nBits_[0] <<= 1;
        for (i = 1; i < nBits; i++)
        {
            if ((nBits_[i] & 0x8000) != 0)
                nBits_[i-1] |= 1;
            nBits_[i] <<= 1;
        }
        if (b != 0)
            nBits_[nBits-1] |= 1;
    }


    /**
     * Writes the top nbits bits of data, starting at bit 7, each as nModuleWidth dots; the shift
     * moves the next bit into bit 7. Example: writeBits(0xE0, 3) at module width 2 writes six bar
     * dots. When nbits is above 8, the extra modules come from the zeros shifted in, so they are
     * spaces. It returns 0.
     */
    public final int writeBits(int data, int nbits)
    {
        int j;
        for (; nbits > 0; data <<= 1, nbits--)
            for (j = 0; j < nModuleWidth; j++)
                shiftBit(data & 0x80);
        return 0;
    }


    /**
     * Codabar: validates the data and writes its bars.
     */
    public void encodeCodabar() throws CustomException {
        // Accepts '0' to '9', ':', 'A' to 'D' and $ + - . /, which are the 20 characters in column
        // 0 of codabarTable. The first 0 ends the data.
        int len;
        // Counts the characters up to the first 0 and rejects any outside the accepted set before
        // any bar is written. nData_ is not changed, so the readable text is the input itself.
        for (len = 0; len < nData; len++)
        {
            int c = nData_[len];
            if (c == 0) break;
            if (c > 'D')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
            if (c > ':' && c < 'A')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
            if (c < '0' && c != '$' && c != '+' && c != '-' && c != '.' && c != '/')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }
        int n;
        // Validation guarantees the search finds a row (i < 20). Column 1 is 12 or 14, so the
        // second write covers the remaining 4 or 6 modules.
        for (n = 0; n < len; n++ ) {
            int i;
            for (i = 0; i < 20; i++)
                if (BarcodeTables.codabarTable[i][0] == nData_[n])
                    break;
            if (writeBits(BarcodeTables.codabarTable[i][2], 8) != 0)
                break;
            if (writeBits(BarcodeTables.codabarTable[i][3], BarcodeTables.codabarTable[i][1] - 8) != 0)
                break;
        }

    }

    /**
     * Encodes nData_ as Code 128. The data starts with a set selector
     * ("{A", "{B" or "{C") and ends with 0xFF.
     */
    public void encodeCode128() throws CustomException
    {
        int set, chksum, weight, len, i;
        // temp_nData_ keeps the data with its set selectors for writing bars, while nData_ is
        // rewritten in the same pass into readable text.
        int[] temp_nData_ = new int[nData];
        int ix;
        // Copy the data, drop the set selectors from the readable text
        // and write the set C values as two digits
        for (set = 0, len = 0, i = 0; i < nData; i++)
        {
            int c = nData_[i];
            // Every character is copied, including the 0xFF terminator that stops the second loop.
            temp_nData_[len++] = c;

            if (c == 0xFF)
            {
                break;
            }
            else if (c > 127)
            {
                throw new CustomException(CustomException.ERR_DATABARCODE,"Barcode data not supported by this Barcode Type");
            }
            else if (c == '{')
            {
                // The set letter also goes into temp_nData_. A letter other than A, B or C leaves
                // the set unchanged.
                c = nData_[i+1];
                temp_nData_[len++] = c;
                if (c == 'C'){
                    set = 2;
                } else if (c == 'B'){
                    set = 1;
                } else if (c == 'A'){
                    set = 0;
                }
                // Removes the '{' and its letter from nData_ by moving everything from i + 2 two
                // places left. The copy stops after moving the 0xFF, so that terminator must be
                // present.
                for (ix=i; ix < nData; ix++)
                {
                    this.nData_[ix] = this.nData_[ix+2];
                    if (this.nData_[ix] == 0xff)
                    {
                        break;
                    }
                }
                // The loop then revisits position i, which now holds the next character; i indexes
                // nData_ while len indexes temp_nData_, and the two drift apart here.
                i--;
            }
            else
            {
                // In set C each data byte is a raw value from 0 to 99 and is shown as two digits.
                // The tail moves right by one to make room, so byte 12 becomes the characters for
                // 1 and 2, and i++ skips the second digit.
                if (set == 2)
                {
                    for (ix = nData-1; ix > i; ix--)
                        this.nData_[ix] = this.nData_[ix-1];
                    this.nData_[i] = BarcodeTables.hexCharCodes[c/10];
                    i++;
                    this.nData_[i] = BarcodeTables.hexCharCodes[c - 10*(c/10)];
                }
                else
                {
                    // In set A, readable characters above '_' are replaced by 0xFE, while
                    // temp_nData_ keeps the original value for lookup.
                    if (set == 0 && c > '_') this.nData_[i] = 0xFE;
                }
            }
        }

        // Data must start with a set selector, so temp_nData_ begins with '{'.
        if (temp_nData_[0] != '{')
            throw new CustomException(CustomException.ERR_DATABARCODE,"Barcode data not supported by this Barcode Type");

        // Each start pattern is 11 modules (8 + 3 bits), and the checksum starts from the start
        // code's value: 103 for A, 104 for B, 105 for C.
        if (temp_nData_[1] == 'C')
        {
            this.writeBits(BarcodeTables.code128StartC[0], 8);
            this.writeBits(BarcodeTables.code128StartC[1], 3);
            chksum = 105;
            set = 2;
        }
        else if (temp_nData_[1] == 'B')
        {
            this.writeBits(BarcodeTables.code128StartB[0], 8);
            this.writeBits(BarcodeTables.code128StartB[1], 3);
            chksum = 104;
            set = 1;
        }
        else if (temp_nData_[1] == 'A')
        {
            this.writeBits(BarcodeTables.code128StartA[0], 8);
            this.writeBits(BarcodeTables.code128StartA[1], 3);
            chksum = 103;
            set = 0;
        }
        else
            throw new CustomException(CustomException.ERR_DATABARCODE,"Barcode data not supported by this Barcode Type");

        // weight counts only characters that produce bars; selectors get no weight, but the
        // set-change symbol after them does.
        charLoop:
        for (weight = 1, i = 2; i < nData; i++) {
            int c = temp_nData_[i];

            if (c == 0xFF)
                break;

            // Set selectors are not encoded
            if (c == '{')
                continue;

            // A character right after '{' is a set letter. It is looked up only among rows 96 to
            // 102 in the current set's column; that change symbol is written, and the new set is
            // then used for later lookups.
            if (temp_nData_[i-1] == '{') {
                // Process specific set changing character
                for (len = 96; len < 103; len++) {
                    if (BarcodeTables.code128Table[len][set] == c) {
                        this.writeBits(BarcodeTables.code128Table[len][3], 8);
                        if (this.writeBits(BarcodeTables.code128Table[len][4], 3) != 0)
                            continue charLoop;
                        //set it
                        if (c == 'C')
                            set = 2;
                        else if (c == 'B')
                            set = 1;
                        else if (c == 'A')
                            set = 0;
                        break;
                    }
                }
            } else {
                // Look up the character in the current set
                for (len = 0; len < 103; len++) {
                    // The row index is the symbol value used in the checksum, and the first
                    // matching row wins. In the set C column, rows 0 to 95 hold their own index,
                    // so byte 12 maps to row 12.
                    if (BarcodeTables.code128Table[len][set] == c) {
                        this.writeBits(BarcodeTables.code128Table[len][3], 8);
                        if (this.writeBits(BarcodeTables.code128Table[len][4], 3) != 0)
                            continue charLoop;
                        break;
                    }
                }
            }

            // Characters missing from the table are skipped
            if (len >= 103)
                continue;

            // A character not found leaves len at 103 and is skipped above without bars or weight.
            // Example: "{C" with bytes 12 and 34 gives 105 + 1 * 12 + 2 * 34 = 185.
            chksum += weight * len;
            weight++;
        }

        // Add the check character
        chksum -= 103*(chksum/103);

        // The check row is chksum mod 103; in the example, 185 - 103 = 82, so row 82 is written.
        this.writeBits(BarcodeTables.code128Table[chksum][3], 8);
        this.writeBits(BarcodeTables.code128Table[chksum][4], 3);

        // Stop
        this.writeBits(BarcodeTables.code128Stop[0], 8);
        // The stop pattern is 13 modules (8 + 5 bits).
        this.writeBits(BarcodeTables.code128Stop[1], 5);

        // Turns the first 0xFF into 0 so the readable text ends there.
        for (ix=0; ix < nData; ix++){
            if (nData_[ix] == 0xFF){
                nData_[ix] = 0x00;
                break;
            }
        }
    }


    /**
     * Accepts 8 or 9 digits and appends a check digit when there are 8. It reads the nine digits
     * as one decimal number, writes it as six base-32 characters between asterisks using the Code
     * 39 patterns, and changes the readable text to 'A' followed by the nine digits.
     */
    public void encodeCode32() throws CustomException
    {
        int len;

        for (len = 0; len < nData; len++)
        {
            int c = nData_[len];
            if (c == 0) break;
            if (c > '9' || c < '0')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        // Exactly 8 or 9 digits are accepted; anything else throws before any bar is written.
        if (len < 8 || len > 9)
            throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        else if (len == 8)
        {
            // Add a checksum
            int nSum;
            int i;
            // Odd-index digits are doubled and their digit sums taken: ((num mod 5) << 1) + num /
            // 5 equals 2 * num - 9 * (num / 5), so 7 gives 14 and then 5. Example 12345678: 4 + 8
            // + 3 + 7 = 22, plus even digits 1 + 3 + 5 + 7 = 16, for 38, so the check is 8.
            for (nSum = 0, i = 1; i < 8; i += 2) {
                int num = (nData_[i] - '0');
                int n = num/5;
                nSum += ((num - n*5) << 1) + n;
            }

            for (i = 0; i < 7; i += 2) nSum += (nData_[i] - '0');
            nSum -= 10*(nSum/10);
            nData_[8] = nSum + '0';
            nData_[9] = 0;
        }

        // Calculate the code 32 value
        int code32, i;
        int nTemp;
        // Builds the nine-digit decimal value with index 0 as the most significant digit; nTemp
        // reaches 10^8 for it, and 999,999,999 still fits in an int.
        for (code32 = (nData_[8] - '0'), i = 7, nTemp = 10; i > 0; nTemp *=10, i--)
            code32 += (nData_[i] - '0')*nTemp;
        code32 += (nData_[0] - '0')*nTemp;

        // Convert to base 32 digits framed by asterisks
        int[] nChars = new int[8];
        nChars[0] = '*';

        // Fills six base-32 digits from least significant at index 6. 32^6 = 1,073,741,824 exceeds
        // any nine-digit value, so six digits always hold it.
        for (i = 6, nTemp = code32; i > 0; i--)
        {
            int n = (nTemp >> 5);
            // nTemp - (n << 5) is nTemp mod 32, which selects the character.
            nChars[i] = BarcodeTables.code32Charset[nTemp - (n << 5)];
            nTemp = n;
        }
        nChars[7] = '*';

        // Prefix the readable text with 'A'
        for (i = 9; i > 0; i--) nData_[i] = nData_[i-1];
        nData_[0] = 'A';

        // Each of the eight characters is 16 modules. Every code32Charset entry, and '*', must
        // have an entry in code39Patterns for this lookup.
        for (i = 0; i < 8; i++)
        {
            int n = BarcodeTables.code39Patterns[nChars[i] - ' '];
            if (this.writeBits((n >> 8), 8) != 0 ||
                    this.writeBits( n, 8) != 0) break;
        }

    }


    /**
     * Encodes Code 39 data and adds whichever of the opening and closing asterisks is missing,
     * also in the readable text. Each character, asterisks included, is written as 16 modules.
     */
    public void encodeCode39() throws CustomException
    {
        int i;
        int nLen = 0;
        boolean fAsteriskAtStart = false;
        // A leading '*' counts 1 in nLen and is skipped by the checks below.
        if (nData_[0] == '*')
        {
            fAsteriskAtStart = true;
            nLen = 1;
        }

        int j;
        // Stops at the end of data or at the first '*' after position 0, leaving i on that '*';
        // characters after it are not encoded.
        for (i = 0; i < nData; i++)
        {
            if (i == 0 && fAsteriskAtStart)
            {
                continue;
            }
            int c = nData_[i];

            if (c == 0) break;
            if (c == '*')
            {
                // nLen ends as 0 for no asterisks, 1 for a leading one only, 2 for a closing one
                // only, and 3 for both.
                nLen += 2;
                break;
            }
            if (c > 'Z')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
            if (c > '9' && c < 'A')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
            if (c < '-' && c != ' ' && c != '$' && c != '%' && c != '+')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        // i now counts the characters up to and including the closing '*'.
        if (nLen >= 2) { // Include the closing asterisk '*'
            i++;
        }

        // Writes the closing '*' and a new terminator at the end of the data.
        if (nLen < 2) { // Add closing asterisk if is not present
            int c = i;
            nData_[c++] = '*';
            nData_[c++] = 0x00;
            i++;
        }

        // Example: "AB" becomes "*AB*" with i = 4, and "*AB" or "AB*" also end as "*AB*".
        if (nLen == 2 || nLen == 0)
        {
            // Add the opening asterisk
            i++;
            // Starting at the new i moves the terminator along with the characters.
            for (j = i; j > 0; j--)
                nData_[j] = nData_[j-1];
            nData_[0] = '*';
        }

        for (j = 0; j < i; j++)
        {
            int n, nTemp;

            // Every character that passes the checks above has an entry in code39Patterns.
            nTemp = BarcodeTables.code39Patterns[nData_[j] - ' '];
            n = (nTemp >> 8);
            if (this.writeBits( n, 8) != 0 ||
                    this.writeBits( nTemp, 8) != 0) break;
        }
    }





    /**
     * Expands each ASCII character into one or two Code 93 symbols, adds the two weighted check
     * symbols, and writes start, symbols and stop at 9 modules each plus a final bar. The readable
     * text keeps the input but is framed and marked as described below.
     */
    public void encodeCode93() throws CustomException
    {
        int p, idx, weight, len, i, j, n;
        // indx holds the symbol characters, which may be up to twice as many as the data
        // characters.
        int[] indx = new int[nData];
        // Only ASCII characters are supported
        for (i = 0; i < nData; i++)
        {
            int c = nData_[i];
            if (c == 0) break;
            if (c > 127)
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        for (i = 0; i < nData; i++)
            indx[i] = nData_[i];

        // Expand every character into its full ASCII sequence
        for (i = 0, j = 0, p = nData_[0]; p != 0 && j < nData; j++, p = nData_[j])
        {
            // Each ASCII code indexes code93ExtendedMap. A nonzero second column means two
            // symbols, a shift symbol followed by a letter, so i counts symbols and j counts data
            // characters.
            indx[i] = BarcodeTables.code93ExtendedMap[p][0];
            n = BarcodeTables.code93ExtendedMap[p][1];
            if (n != 0)
            {
                indx[i+1] = n;
                i += 2;
            }
            else
            {
                i++;
            }
        }
        // Both checksum loops stop at this 0.
        indx[i] = 0;

        // First check character
        weight = i % 20;
        // Weights run 1 to 20 from the right, with the last symbol getting 1. Example: 3 symbols
        // get 3, 2, 1; 22 symbols start at 2, then 1, then 20 down to 1.
        p = indx[0];
        int chksum = 0;
        j = 0;
        while (p > 0)
        {
            if (weight == 0) weight = 20;
            idx = 0;
            while (BarcodeTables.code93Table[idx][0] != p && ++idx <= 46);
            // idx is the row found in code93Table, which is the symbol's value.
            chksum += idx*weight;
            weight--;
            j++;
            p = indx[j];
        }

        // The first check symbol is the sum mod 47, appended after the data so it is included in
        // the second sum.
        chksum -= 47*(chksum/47);
        indx[i] = BarcodeTables.code93Table[chksum][0];

        // Second check character
        i++;
        // The second check uses weights 1 to 15 from the right over the data and the first check
        // symbol.
        weight = i % 15;
        indx[i] = 0;
        p = indx[0];
        chksum = 0;
        j = 0;
        while (p > 0)
        {
            if (weight == 0) weight = 15;
            idx = 0;
            while (BarcodeTables.code93Table[idx][0] != p && ++idx <= 46);
            chksum += idx*weight;
            weight--;
            j++;
            p = indx[j];
        }

        chksum -= 47*(chksum/47);
        indx[i] = BarcodeTables.code93Table[chksum][0];

        i++;
        indx[i] = 0;

        // The start guard and every symbol take 9 modules: 8 bits from the table and a ninth that
        // writeBits always writes as a space.
        if (this.writeBits(BarcodeTables.code93Guard, 9) == 0)
        {
            for (j = 0; j < i; j++)
            {
                p = indx[j];
                idx = 0;
                while (BarcodeTables.code93Table[idx][0] != p && ++idx <= 46);
                if (this.writeBits( BarcodeTables.code93Table[idx][1], 9) != 0) break;
            }
        }

        // The stop writes the guard's first 8 modules, then the two top bits of 0x40, which are a
        // space and then a bar.
        this.writeBits(BarcodeTables.code93Guard, 8);
        this.writeBits(0x40, 2);

        // Frame the readable text with ESC and mark non-printable characters
        for (len = 0; len < nData && nData_[len] != 0; len++);
        // The terminator and trailing marker are placed before the characters move right by one.
        // Any character below ' ' or equal to 127 becomes 254 in the text.
        nData_[len + 2] = 0;
        nData_[len + 1] = 0x1B;
        for (; len > 0; len--) {
            int c = nData_[len - 1];
            if (c < ' ' || c == 127) {
                nData_[len] = 254;
            } else {
                nData_[len] = c;
            }
        }
        nData_[0] = 0x1B;

    }

    /**
     * Accepts 12 digits and appends the check digit, or 13 digits used as given without verifying
     * the last one. It writes 95 modules: guard 3, six left digits of 7, center 5, six right
     * digits of 7, guard 3.
     */
    public void encodeEan13() throws CustomException
    {
        int i, len;

        for (len = 0; len < nData; len++)
        {
            int c = nData_[len];

            if (c == 0) break;
            if (c > '9' || c < '0')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        if (len == 12)
        {
            appendCheckDigit(len);
        }
        else if (len != 13)
        {
            throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }
        if (this.writeBits(BarcodeTables.eanGuard, 3) == 0)
        {
            // The first digit selects the parity of the left half
            for (i = 1; i < 7; i++)
            {
                // & 0xF turns the characters '0' to '9' into 0 to 9. The first digit picks a row
                // of ean13Parity, and a 1 in it selects the even set for that left digit; first
                // digit 0 selects the all-zero row, so all six use eanLeftOdd.
                if ( BarcodeTables.ean13Parity[nData_[0]&0xF][i-1] == 0)
                {
                    if (this.writeBits( BarcodeTables.eanLeftOdd[nData_[i]&0xF], 7) != 0)
                        break;
                }
                else
                {
                    if (this.writeBits( BarcodeTables.eanLeftEven[nData_[i]&0xF], 7) != 0)
                        break;
                }
            }

            this.writeBits( BarcodeTables.eanCenterGuard, 5);

            for (i = 7; i < 13; i++) {
                if (this.writeBits( BarcodeTables.eanRight[nData_[i] & 0xF], 7) != 0)
                    break;
            }
            this.writeBits( BarcodeTables.eanGuard, 3);
        }
    }


    /**
     * Accepts 7 digits plus a computed check digit, or 8 digits used as given. It writes 67
     * modules: guard 3, four left digits in the odd set, center 5, four right digits, guard 3.
     */
    public void encodeEan8() throws CustomException
    {
        int i, len;

        for (len = 0; len < nData; len++)
        {
            int c = nData_[len];
            if (c == 0) break;
            if (c > '9' || c < '0')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }
        if (len == 7)
        {
            appendCheckDigit(len);
        }
        else if (len != 8)
        {
            throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        if (this.writeBits(BarcodeTables.eanGuard, 3) == 0)
        {
            for (i = 0; i < 4; i++) {
                if (this.writeBits(BarcodeTables.eanLeftOdd[nData_[i] & 0xF], 7) != 0)
                    break;
            }

            this.writeBits( BarcodeTables.eanCenterGuard, 5);

            for (i = 4; i < 8; i++) {
                if (this.writeBits( BarcodeTables.eanRight[nData_[i] & 0xF], 7) != 0)
                    break;
            }

            this.writeBits(BarcodeTables.eanGuard, 3);
        }
    }


    /**
     * Encodes an even number of digits as interleaved pairs, prepending a check digit when the
     * count is odd, which also changes the readable text. Bars come from the first digit of each
     * pair and spaces from the second.
     */
    public void encodeItf() throws CustomException
    {
        int i, len;
        for (len = 0; len < nData; len++)
        {
            int c;
            c = nData_[len];
            if (c == 0) break;
            if (c > '9' || c < '0')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        // Example 12345: 3 * (1 + 3 + 5) = 27, plus 2 + 4 = 33, so the check is 7 and the text
        // becomes 712345.
        if ((len&1) != 0)
        {
            // Prepend a check digit to get an even number of digits
            int chksum = 0;
            int j;
            for (j = 0; j < len; j += 2)
                chksum += nData_[j] - '0';
            chksum *= 3;
            for (j = 1; j < len; j += 2)
                chksum += nData_[j] - '0';
            // 10 * j is the next multiple of 10 above chksum; % 10 turns an exact multiple into 0,
            // so 30 gives 40 - 30 = 10 and then 0.
            j = chksum/10 + 1;
            chksum = (10*j - chksum) % 10;
            len++;
            // Starting at the new len also moves the terminator one place right.
            for (i = len; i != 0; i--) nData_[i] = nData_[i-1];
            nData_[0] = chksum + '0';
        }

        // The start guard is 4 modules.
        if (this.writeBits(BarcodeTables.itfStartGuard, 4) == 0)
        {
            i = 0;
            while (i < len)
            {
                int v, w, c;

                // Digits are interleaved in pairs: bars from v, spaces from w
                v = BarcodeTables.itfDigitPatterns[ nData_[i] & 0xF];
                w = BarcodeTables.itfDigitPatterns[ nData_[i+1] & 0xF];
                // Each digit pattern keeps five element flags in bits 7 to 3. A flag of 1 is a
                // wide element of 3 modules and 0 a narrow one of 1, written bar then space for
                // each of the five elements.
                for (c = 0; c < 5; c++, v <<= 1, w <<= 1)
                {
                    if ((v & 0x80) != 0)
                    {
                        if (this.writeBits(0xE0, 3) != 0)
                            break;
                    }
                    else {
                        if (this.writeBits(0x80, 1) != 0)
                            break;
                    }

                    if ((w & 0x80) != 0)
                    {
                        if (this.writeBits(0, 3) != 0)
                            break;
                    }
                    else {
                        if (this.writeBits(0, 1) != 0)
                            break;
                    }
                }

                // len is even here, so nData_[i + 1] is always part of the data.
                i += 2;
            }

            // The end guard is 5 modules.
            this.writeBits(BarcodeTables.itfEndGuard, 5);
        }
    }


    /**
     * Accepts 11 digits plus a computed check digit, or 12 digits used as given. It writes 95
     * modules: guard 3, six left digits in the odd set, center 5, six right digits, guard 3.
     */
    public void encodeUpca() throws CustomException
    {
        int i, len;

        for (len = 0; len < nData; len++)
        {
            int c = nData_[len];
            if (c == 0) break;
            if (c > '9' || c < '0')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        if (len == 11)
        {
            appendUpcaCheckDigit();
        }
        else if (len != 12)
        {
            throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        if (this.writeBits(BarcodeTables.upcaGuard, 3) == 0)
        {
            for (i = 0; i < 6; i++) {
                if (this.writeBits( BarcodeTables.upcLeftOdd[nData_[i] & 0xF], 7) != 0)
                    break;
            }

            this.writeBits(BarcodeTables.upcaCenterGuard, 5);

            for (i = 6; i < 12; i++) {
                if (this.writeBits( BarcodeTables.upcRight[nData_[i] & 0xF], 7) != 0)
                    break;
            }

            this.writeBits(BarcodeTables.upcaGuard, 3);
        }
    }



    /**
     * Takes a UPC-A number (11 digits plus check, or 12), checks that it can be compressed, and
     * writes the six UPC-E digits with a parity mask chosen by the number-system digit and the
     * check digit. It writes 51 modules: guard 3, six digits of 7, end guard 6. The readable text
     * becomes the six UPC-E digits.
     */
    public void encodeUpce() throws CustomException
    {
        int i, len, parity;

        for (len = 0; len < nData; len++)
        {
            int c = nData_[len];
            if (c == 0) break;
            // The first digit must be '0' or '1', every digit numeric, and a nonzero digit at
            // index 5 requires index 10 to be '5' to '9'.
            if ((len == 0 && (c < '0' || c > '1')) || (c > '9' || c < '0') || (len == 5 && c != '0' && (nData_[10] > '9' || nData_[10] < '5')))
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        if (len == 11)
        {
            appendUpcaCheckDigit();
        }
        else if (len != 12)
        {
            throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        // The product digits that the compression below drops (from index 6 up to 9, 8 or 7) must
        // be zeros, or the bars would read as another number.
        int lastDropped = (nData_[5] != '0' || nData_[4] != '0') ? 9 : (nData_[3] > '2' ? 8 : 7);
        // Throws if a dropped digit is not '0'.
        for (i = 6; i <= lastDropped; i++)
        {
            if (nData_[i] != '0')
                throw new CustomException(CustomException.ERR_DATABARCODE, "Barcode data not supported by this Barcode Type");
        }

        if (this.writeBits(BarcodeTables.upcaGuard, 3) == 0)
        {
            // Read before compression, which overwrites nData_[0]. Bit 5 of the mask decides the
            // first digit's set.
            parity = BarcodeTables.upceParity[nData_[0] & 1][nData_[11] & 0xF];
            // Compress the UPC-A digits to the six UPC-E digits
            if (nData_[5] != '0')
            {
                // The first nonzero digit among indexes 5, 4 and 3 (index 3 only when above '2')
                // decides which digits survive and which marker digit, if any, goes last.
                nData_[0] = nData_[1];
                nData_[1] = nData_[2];
                nData_[2] = nData_[3];
                nData_[3] = nData_[4];
                nData_[4] = nData_[5];
                nData_[5] = nData_[10];
            }
            else if (nData_[4] != '0')
            {
                nData_[0] = nData_[1];
                nData_[1] = nData_[2];
                nData_[2] = nData_[3];
                nData_[3] = nData_[4];
                nData_[4] = nData_[10];
                nData_[5] = '4';
            }
            else if (nData_[3] > '2')
            {
                nData_[0] = nData_[1];
                nData_[1] = nData_[2];
                nData_[2] = nData_[3];
                nData_[3] = nData_[9];
                nData_[4] = nData_[10];
                nData_[5] = '3';
            }
            else
            {
                // Example: 04210000526 with check 4 reaches this branch; indexes 1, 2, 8, 9, 10
                // and the saved index 3 give 425261.
                int c = nData_[3];
                nData_[0] = nData_[1];
                nData_[1] = nData_[2];
                nData_[2] = nData_[8];
                nData_[3] = nData_[9];
                nData_[4] = nData_[10];
                nData_[5] = c;
            }
            // Ends the readable text after the six compressed digits.
            nData_[6] = 0;

            for (i = 0; i < 6; i++) {

                // Each digit takes the mask's bit 5 and then shifts it; a mask of binary 110010
                // gives even, even, odd, odd, even, odd.
                if ((parity & 0x20) != 0) {
                    if (this.writeBits( BarcodeTables.upcLeftEven[nData_[i] & 0xF], 7) != 0)
                        break;
                } else {
                    if (this.writeBits( BarcodeTables.upcLeftOdd[nData_[i] & 0xF], 7) != 0)
                        break;
                }
                parity <<= 1;
            }

            // Six modules end the symbol; UPC-E has no center guard.
            this.writeBits(BarcodeTables.upceEndGuard, 6);
        }
    }

    /**
     * Grows the text size by 1 starting at 6 until the measured width exceeds maxWidth or the font
     * spacing exceeds maxHeight, then returns the last size that fit. It returns 5 when size 6
     * already fails.
     */
    public final int fitTextSize(String text, float maxWidth, float maxHeight) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int scaleFactor = 5;//initial scaling value
        int textWidth = 0;
        int textHeight = 0;
        do {
            paint.setTextSize(++scaleFactor);
            textWidth = (int) paint.measureText(text);
            textHeight = (int) paint.getFontSpacing();
        } while (textWidth <= maxWidth && textHeight <= maxHeight);

        return scaleFactor-1;
    }

    /**
     * Draws text in black on a white bitmap maxWidth pixels wide and one line high, centered both
     * ways. The text gets a space on each side and is sized to fit two thirds of maxWidth and one
     * third of maxHeight; for example, 384 by 90 allows 256 wide and 30 tall.
     */
    public Bitmap createTextBitmap(String text, int maxWidth, int maxHeight)
    {
        String textToPrint =  " " + text + " ";
        int scaleFactor = fitTextSize(textToPrint,maxWidth*2/3,maxHeight/3);
        Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(scaleFactor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        textPaint.getTextBounds(textToPrint, 0, textToPrint.length(), bounds);
        int w = maxWidth;
        // The bitmap height is the font spacing at the chosen size, not maxHeight.
        int h = (int) textPaint.getFontSpacing();

        Bitmap bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(255,255,255,255);
        //Centered horizontally and vertically
        int x = canvas.getWidth()/2;
        // ascent is negative, so subtracting the average of descent and ascent puts the text's
        // vertical middle at the bitmap's middle.
        int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
        canvas.drawText(textToPrint, x , y, textPaint);
        return bitmap;
    }

    /**
     * Constant patterns read by writeBits from bit 7 downward, so each entry's leftmost module is
     * its top bit.
     */
    public static class BarcodeTables{
        /**
         * Guard widths as written: EAN and UPC-A edges 3 modules, centers 5, UPC-E end 6, ITF
         * start 4 and end 5, Code 93 guard 9 at the start and 8 at the stop.
         */
        public static int eanCenterGuard = 0x50;
        public static int eanGuard = 0xA0;
        public static int upcaGuard = 0xA0;
        public static int upcaCenterGuard = 0x50;
        public static int upceEndGuard = 0x54;
        public static int itfStartGuard = 0xA0;
        public static int itfEndGuard = 0xE8;
        public static int code93Guard = 0xAF;
        /**
         * Indexed by a value; check-digit code stores the entry for 0 to 9, and Code 128 uses it
         * to show set C values as two digits.
         */
        public static int[] hexCharCodes = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};
        /**
         * Digit patterns indexed 0 to 9, each written as 7 modules from bits 7 to 1.
         */
        public static int[] eanLeftOdd = {0x1A, 0x32, 0x26, 0x7A, 0x46, 0x62, 0x5E, 0x76, 0x6E, 0x16};
        public static int[] eanLeftEven = {0x4E, 0x66, 0x36, 0x42, 0x3A, 0x72, 0x0A, 0x22, 0x12, 0x2E};
        public static int[] eanRight = {0xE4, 0xCC, 0xD8, 0x84, 0xB8, 0x9C, 0xA0, 0x88, 0x90, 0xE8};
        public static int[] upcLeftOdd = {0x1A, 0x32, 0x26, 0x7A, 0x46, 0x62, 0x5E, 0x76, 0x6E, 0x16};
        public static int[] upcRight = {0xE4, 0xCC, 0xD8, 0x84, 0xB8, 0x9C, 0xA0, 0x88, 0x90, 0xE8};
        public static int[] upcLeftEven = {0x4E, 0x66, 0x36, 0x42, 0x3A, 0x72, 0x0A, 0x22, 0x12, 0x2E};
        /**
         * ITF digit patterns with one wide-or-narrow flag per element in bits 7 to 3.
         */
        public static int[] itfDigitPatterns = {0x30, 0x88, 0x48, 0xC0, 0x28, 0xA0, 0x60, 0x18, 0x90, 0x50};

        /**
         * The row index is the symbol value used in the checksum. Columns 0 to 2 are matched
         * against data in sets A, B and C; column 3 gives the first 8 modules and the top three
         * bits of column 4 the last 3.
         */
        public static int[][] code128Table = { // Set A, Set B, Set C, pattern
                { 0x20, 0x20, 0x00, 0xD9, 0x80, },
                { 0x21, 0x21, 0x01, 0xCD, 0x80, },
                { 0x22, 0x22, 0x02, 0xCC, 0xC0, },
                { 0x23, 0x23, 0x03, 0x93, 0x00, },
                { 0x24, 0x24, 0x04, 0x91, 0x80, },
                { 0x25, 0x25, 0x05, 0x89, 0x80, },
                { 0x26, 0x26, 0x06, 0x99, 0x00, },
                { 0x27, 0x27, 0x07, 0x98, 0x80, },
                { 0x28, 0x28, 0x08, 0x8C, 0x80, },
                { 0x29, 0x29, 0x09, 0xC9, 0x00, },
                { 0x2A, 0x2A, 0x0A, 0xC8, 0x80, },
                { 0x2B, 0x2B, 0x0B, 0xC4, 0x80, },
                { 0x2C, 0x2C, 0x0C, 0xB3, 0x80, },
                { 0x2D, 0x2D, 0x0D, 0x9B, 0x80, },
                { 0x2E, 0x2E, 0x0E, 0x99, 0xC0, },
                { 0x2F, 0x2F, 0x0F, 0xB9, 0x80, },
                { 0x30, 0x30, 0x10, 0x9D, 0x80, },
                { 0x31, 0x31, 0x11, 0x9C, 0xC0, },
                { 0x32, 0x32, 0x12, 0xCE, 0x40, },
                { 0x33, 0x33, 0x13, 0xCB, 0x80, },
                { 0x34, 0x34, 0x14, 0xC9, 0xC0, },
                { 0x35, 0x35, 0x15, 0xDC, 0x80, },
                { 0x36, 0x36, 0x16, 0xCE, 0x80, },
                { 0x37, 0x37, 0x17, 0xED, 0xC0, },
                { 0x38, 0x38, 0x18, 0xE9, 0x80, },
                { 0x39, 0x39, 0x19, 0xE5, 0x80, },
                { 0x3A, 0x3A, 0x1A, 0xE4, 0xC0, },
                { 0x3B, 0x3B, 0x1B, 0xEC, 0x80, },
                { 0x3C, 0x3C, 0x1C, 0xE6, 0x80, },
                { 0x3D, 0x3D, 0x1D, 0xE6, 0x40, },
                { 0x3E, 0x3E, 0x1E, 0xDB, 0x00, },
                { 0x3F, 0x3F, 0x1F, 0xD8, 0xC0, },
                { 0x40, 0x40, 0x20, 0xC6, 0xC0, },
                { 0x41, 0x41, 0x21, 0xA3, 0x00, },
                { 0x42, 0x42, 0x22, 0x8B, 0x00, },
                { 0x43, 0x43, 0x23, 0x88, 0xC0, },
                { 0x44, 0x44, 0x24, 0xB1, 0x00, },
                { 0x45, 0x45, 0x25, 0x8D, 0x00, },
                { 0x46, 0x46, 0x26, 0x8C, 0x40, },
                { 0x47, 0x47, 0x27, 0xD1, 0x00, },
                { 0x48, 0x48, 0x28, 0xC5, 0x00, },
                { 0x49, 0x49, 0x29, 0xC4, 0x40, },
                { 0x4A, 0x4A, 0x2A, 0xB7, 0x00, },
                { 0x4B, 0x4B, 0x2B, 0xB1, 0xC0, },
                { 0x4C, 0x4C, 0x2C, 0x8D, 0xC0, },
                { 0x4D, 0x4D, 0x2D, 0xBB, 0x00, },
                { 0x4E, 0x4E, 0x2E, 0xB8, 0xC0, },
                { 0x4F, 0x4F, 0x2F, 0x8E, 0xC0, },
                { 0x50, 0x50, 0x30, 0xEE, 0xC0, },
                { 0x51, 0x51, 0x31, 0xD1, 0xC0, },
                { 0x52, 0x52, 0x32, 0xC5, 0xC0, },
                { 0x53, 0x53, 0x33, 0xDD, 0x00, },
                { 0x54, 0x54, 0x34, 0xDC, 0x40, },
                { 0x55, 0x55, 0x35, 0xDD, 0xC0, },
                { 0x56, 0x56, 0x36, 0xEB, 0x00, },
                { 0x57, 0x57, 0x37, 0xE8, 0xC0, },
                { 0x58, 0x58, 0x38, 0xE2, 0xC0, },
                { 0x59, 0x59, 0x39, 0xED, 0x00, },
                { 0x5A, 0x5A, 0x3A, 0xEC, 0x40, },
                { 0x5B, 0x5B, 0x3B, 0xE3, 0x40, },
                { 0x5C, 0x5C, 0x3C, 0xEF, 0x40, },
                { 0x5D, 0x5D, 0x3D, 0xC8, 0x40, },
                { 0x5E, 0x5E, 0x3E, 0xF1, 0x40, },
                { 0x5F, 0x5F, 0x3F, 0xA6, 0x00, },
                { 0x00, 0x60, 0x40, 0xA1, 0x80, },
                { 0x01, 0x61, 0x41, 0x96, 0x00, },
                { 0x02, 0x62, 0x42, 0x90, 0xC0, },
                { 0x03, 0x63, 0x43, 0x85, 0x80, },
                { 0x04, 0x64, 0x44, 0x84, 0xC0, },
                { 0x05, 0x65, 0x45, 0xB2, 0x00, },
                { 0x06, 0x66, 0x46, 0xB0, 0x80, },
                { 0x07, 0x67, 0x47, 0x9A, 0x00, },
                { 0x08, 0x68, 0x48, 0x98, 0x40, },
                { 0x09, 0x69, 0x49, 0x86, 0x80, },
                { 0x0A, 0x6A, 0x4A, 0x86, 0x40, },
                { 0x0B, 0x6B, 0x4B, 0xC2, 0x40, },
                { 0x0C, 0x6C, 0x4C, 0xCA, 0x00, },
                { 0x0D, 0x6D, 0x4D, 0xF7, 0x40, },
                { 0x0E, 0x6E, 0x4E, 0xC2, 0x80, },
                { 0x0F, 0x6F, 0x4F, 0x8F, 0x40, },
                { 0x10, 0x70, 0x50, 0xA7, 0x80, },
                { 0x11, 0x71, 0x51, 0x97, 0x80, },
                { 0x12, 0x72, 0x52, 0x93, 0xC0, },
                { 0x13, 0x73, 0x53, 0xBC, 0x80, },
                { 0x14, 0x74, 0x54, 0x9E, 0x80, },
                { 0x15, 0x75, 0x55, 0x9E, 0x40, },
                { 0x16, 0x76, 0x56, 0xF4, 0x80, },
                { 0x17, 0x77, 0x57, 0xF2, 0x80, },
                { 0x18, 0x78, 0x58, 0xF2, 0x40, },
                { 0x19, 0x79, 0x59, 0xDB, 0xC0, },
                { 0x1A, 0x7A, 0x5A, 0xDE, 0xC0, },
                { 0x1B, 0x7B, 0x5B, 0xF6, 0xC0, },
                { 0x1C, 0x7C, 0x5C, 0xAF, 0x00, },
                { 0x1D, 0x7D, 0x5D, 0xA3, 0xC0, },
                { 0x1E, 0x7E, 0x5E, 0x8B, 0xC0, },
                { 0x1F, 0x7F, 0x5F, 0xBD, 0x00, },
                { 0x33, 0x33, 0x60, 0xBC, 0x40, },
                { 0x32, 0x32, 0x61, 0xF5, 0x00, },
                { 0x53, 0x53, 0x62, 0xF4, 0x40, },
                { 0x43, 0x43, 0x63, 0xBB, 0xC0, },
                { 0x42, 0x34, 0x42, 0xBD, 0xC0, },
                { 0x34, 0x41, 0x41, 0xEB, 0xC0, },
                { 0x31, 0x31, 0x31, 0xF5, 0xC0, },
        };

        /**
         * Start patterns of 11 modules each: the first entry as 8 modules, the top three bits of
         * the second as 3.
         */
        public static int[] code128StartA = {0xD0, 0x80};
        public static int[] code128StartB = {0xD2, 0x00};
        public static int[] code128StartC = {0xD3, 0x80};
        /**
         * Stop pattern of 13 modules: 8 from the first entry and 5 from the top bits of the
         * second.
         */
        public static int[] code128Stop  = {0xC7, 0x58};
        /**
         * Used by encodeCodabar. Columns: character, bit count, first 8 bits, remaining bits.
         */
        public static int[][] codabarTable = {
                {0x30, 12, 0xA8, 0xE0} , {0x31, 12, 0xAE, 0x20} , {0x32, 12, 0xA2, 0xE0} , {0x33, 12, 0xE2, 0xA0} , {0x34, 12, 0xBA, 0x20} ,
                {0x35, 12, 0xEA, 0x20} , {0x36, 12, 0x8A, 0xE0} , {0x37, 12, 0x8B, 0xA0} , {0x38, 12, 0x8E, 0xA0} , {0x39, 12, 0xE8, 0xA0} ,
                {0x2D, 12, 0xA3, 0xA0} , {0x24, 12, 0xB8, 0xA0} , {0x3A, 14, 0xEB, 0xB8} , {0x2F, 14, 0xEE, 0xB8} , {0x2E, 14, 0xEE, 0xE8} ,
                {0x2B, 14, 0xBB, 0xB8} , {0x41, 14, 0xB8, 0x88} , {0x42, 14, 0x88, 0xB8} , {0x43, 14, 0xA2, 0x38} , {0x44, 14, 0xA3, 0x88} ,
        };

        /**
         * Indexed by character minus ' ', each 16 modules written high byte first. Zero entries
         * sit at the positions of characters that encodeCode39 rejects.
         */
        public static int[] code39Patterns ={
                0x8EBA, 0, 0, 0, 0x888A, 0xA222, 0, 0, 0, 0, 0x8BBA, 0x8A22, 0, 0x8AEE, 0xE2BA, 0x88A2,
                0xA3BA, 0xE8AE, 0xB8AE, 0xEE2A, 0xA3AE, 0xE8EA, 0xB8EA, 0xA2EE, 0xE8BA, 0xB8BA, 0, 0, 0, 0, 0, 0,
                0, 0xEA2E, 0xBA2E, 0xEE8A, 0xAE2E, 0xEB8A, 0xBB8A, 0xA8EE, 0xEA3A, 0xBA3A, 0xAE3A, 0xEA8E, 0xBA8E, 0xEEA2, 0xAE8E, 0xEBA2, 0xBBA2,
                0xAB8E, 0xEAE2, 0xBAE2, 0xAEE2, 0xE2AE, 0x8EAE, 0xE3AA, 0x8BAE, 0xE2EA, 0x8EEA,
        };

        /**
         * Indexed by a base-32 digit from 0 to 31. Each entry is looked up again in
         * code39Patterns, so each must have a nonzero pattern there.
         */
        public static int[] code32Charset = {
                0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38,0x39, 0x42, 0x43, 0x44,
                0x46, 0x47, 0x48, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55,
                0x56, 0x57, 0x58, 0x59, 0x5A,
        };

        /**
         * Ten rows selected by the EAN-13 first digit, with one flag for each of the six left
         * digits; 1 selects eanLeftEven.
         */
        public static int[][] ean13Parity = {
                {0, 0, 0, 0, 0, 0}, {0, 0, 1, 0, 1, 1}, {0, 0, 1, 1, 0, 1}, {0, 0, 1, 1, 1, 0},
                {0, 1, 0, 0, 1, 1}, {0, 1, 1, 0, 0, 1}, {0, 1, 1, 1, 0, 0}, {0, 1, 0, 1, 0, 1},
                {0, 1, 0, 1, 1, 0}, {0, 1, 1, 0, 1, 0},
        };

        /**
         * Row chosen by the number-system digit (0 or 1), column by the check digit; each value is
         * a 6-bit mask read from bit 5 downward.
         */
        public static int[][] upceParity = {{0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25}, {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};

        /**
         * 47 rows whose index is the symbol value in both checksums; column 0 is matched against
         * the expanded data, and column 1 is the first 8 of 9 modules. Rows 43 to 46 hold the
         * shift symbols used in code93ExtendedMap.
         */
        public static int[][] code93Table = {
                { 0x30,0x8A,},
                { 0x31,0xA4,},
                { 0x32,0xA2,},
                { 0x33,0xA1,},
                { 0x34,0x94,},
                { 0x35,0x92,},
                { 0x36,0x91,},
                { 0x37,0xA8,},
                { 0x38,0x89,},
                { 0x39,0x85,},
                { 0x41,0xD4,},
                { 0x42,0xD2,},
                { 0x43,0xD1,},
                { 0x44,0xCA,},
                { 0x45,0xC9,},
                { 0x46,0xC5,},
                { 0x47,0xB4,},
                { 0x48,0xB2,},
                { 0x49,0xB1,},
                { 0x4A,0x9A,},
                { 0x4B,0x8D,},
                { 0x4C,0xAC,},
                { 0x4D,0xA6,},
                { 0x4E,0xA3,},
                { 0x4F,0x96,},
                { 0x50,0x8B,},
                { 0x51,0xDA,},
                { 0x52,0xD9,},
                { 0x53,0xD6,},
                { 0x54,0xD3,},
                { 0x55,0xCB,},
                { 0x56,0xCD,},
                { 0x57,0xB6,},
                { 0x58,0xB3,},
                { 0x59,0x9B,},
                { 0x5A,0x9D,},
                { 0x2D,0x97,},
                { 0x2E,0xEA,},
                { 0x20,0xE9,},
                { 0x24,0xE5,},
                { 0x2F,0xB7,},
                { 0x2B,0xBB,},
                { 0x25,0xD7,},
                { 0xF1,0x93,},
                { 0xF2,0xED,},
                { 0xF3,0xEB,},
                { 0xF4,0x99,},
        };

        /**
         * 128 rows indexed by character code. Column 0 is the first symbol and column 1 the
         * second, where 0 means the character is a single symbol.
         */
        public static int[][] code93ExtendedMap = {
                /* 00 NUL */ { 0xF2, 'U', },
                /* 01 SOH */ { 0xF1, 'A', },
                /* 02 STX */ { 0xF1, 'B', },
                /* 03 ETX */ { 0xF1, 'C', },
                /* 04 EOT */ { 0xF1, 'D', },
                /* 05 ENQ */ { 0xF1, 'E', },
                /* 06 ACK */ { 0xF1, 'F', },
                /* 07 BEL */ { 0xF1, 'G', },
                /* 08 BS  */ { 0xF1, 'H', },
                /* 09 TAB */ { 0xF1, 'I', },
                /* 0A LF  */ { 0xF1, 'J', },
                /* 0B VTAB*/ { 0xF1, 'K', },
                /* 0C FF  */ { 0xF1, 'L', },
                /* 0D CR  */ { 0xF1, 'M', },
                /* 0E SO  */ { 0xF1, 'N', },
                /* 0F SI  */ { 0xF1, 'O', },
                /* 10 DLE */ { 0xF1, 'P', },
                /* 11 DC1 */ { 0xF1, 'Q', },
                /* 12 DC2 */ { 0xF1, 'R', },
                /* 13 DC3 */ { 0xF1, 'S', },
                /* 14 DC4 */ { 0xF1, 'T', },
                /* 15 NAK */ { 0xF1, 'U', },
                /* 16 SYN */ { 0xF1, 'V', },
                /* 17 ETB */ { 0xF1, 'W', },
                /* 18 CAN */ { 0xF1, 'X', },
                /* 19 EM  */ { 0xF1, 'Y', },
                /* 1A SUB */ { 0xF1, 'Z', },

                /* 1B ESC */ { 0xF2, 'A', },
                /* 1C FS  */ { 0xF2, 'B', },
                /* 1D GS  */ { 0xF2, 'C', },
                /* 1E RS  */ { 0xF2, 'D', },
                /* 1F US  */ { 0xF2, 'E', },

                /* 20 SPACE */ { ' ', 0x00 },
                /* 21  ! */ { 0xF3, 'A', },
                /* 22  " */ { 0xF3, 'B', },
                /* 23  # */ { 0xF3, 'C', },
                /* 24 $  */
                { '$',0x00 },
                /* 25 % */
                { '%',0x00 },
                /* 26 & */ { 0xF3, 'F', },
                /* 27 ' */ { 0xF3, 'G', },
                /* 28 ( */ { 0xF3, 'H', },
                /* 29 ) */ { 0xF3, 'I', },
                /* 2A * */ { 0xF3, 'J', },
                /* 2B + */
                { '+',0x00 },
                /* 2C , */ { 0xF3, 'L', },
                /* 2D - */
                { '-',0x00 },
                /* 2E . */
                { '.',0x00 },
                /* 2F / */
                { '/',0x00 },
                /* Numbers */
                { '0',0x00 },
                { '1',0x00 },
                { '2',0x00 },
                { '3',0x00 },
                { '4',0x00 },
                { '5',0x00 },
                { '6',0x00 },
                { '7',0x00 },
                { '8',0x00 },
                { '9',0x00 },
                /* 3A : */ { 0xF3, 'Z', },
                /* 3B ; */ { 0xF2, 'F', },
                /* 3C < */ { 0xF2, 'G', },
                /* 3D = */ { 0xF2, 'H', },
                /* 3E > */ { 0xF2, 'I', },
                /* 3F ? */ { 0xF2, 'J', },
                /* 40 @ */ { 0xF2, 'V', },
                /* Upper case */
                { 'A',0x00 },
                { 'B',0x00 },
                { 'C',0x00 },
                { 'D',0x00 },
                { 'E',0x00 },
                { 'F',0x00 },
                { 'G',0x00 },
                { 'H',0x00 },
                { 'I',0x00 },
                { 'J',0x00 },
                { 'K',0x00 },
                { 'L',0x00 },
                { 'M',0x00 },
                { 'N',0x00 },
                { 'O',0x00 },
                { 'P',0x00 },
                { 'Q',0x00 },
                { 'R',0x00 },
                { 'S',0x00 },
                { 'T',0x00 },
                { 'U',0x00 },
                { 'V',0x00 },
                { 'W',0x00 },
                { 'X',0x00 },
                { 'Y',0x00 },
                { 'Z',0x00 },
                /* 5B [ */ { 0xF2, 'K', },
                /* 5C backslash */ { 0xF2, 'L', },
                /* 5D ] */ { 0xF2, 'M', },
                /* 5E ^ */ { 0xF2, 'N', },
                /* 5F _ */ { 0xF2, 'O', },
                /* 60 ` */ { 0xF2, 'W', },
                /* Lower case */
                /*61 */ { 0xF4, 'A', },
                /*62 */ { 0xF4, 'B', },
                /*63 */ { 0xF4, 'C', },
                /*64 */ { 0xF4, 'D', },
                /*65 */ { 0xF4, 'E', },
                /*66 */ { 0xF4, 'F', },
                /*67 */ { 0xF4, 'G', },
                /*68 */ { 0xF4, 'H', },
                /*69 */ { 0xF4, 'I', },
                /*6A */ { 0xF4, 'J', },
                /*6B */ { 0xF4, 'K', },
                /*6C */ { 0xF4, 'L', },
                /*6D */ { 0xF4, 'M', },
                /*6E */ { 0xF4, 'N', },
                /*6F */ { 0xF4, 'O', },
                /*70 */ { 0xF4, 'P', },
                /*71 */ { 0xF4, 'Q', },
                /*72 */ { 0xF4, 'R', },
                /*73 */ { 0xF4, 'S', },
                /*74 */ { 0xF4, 'T', },
                /*75 */ { 0xF4, 'U', },
                /*76 */ { 0xF4, 'V', },
                /*77 */ { 0xF4, 'W', },
                /*78 */ { 0xF4, 'X', },
                /*79 */ { 0xF4, 'Y', },
                /*7A */ { 0xF4, 'Z', },
                /* 7B { */ { 0xF2, 'P', },
                /* 7C | */ { 0xF2, 'Q', },
                /* 7D } */ { 0xF2, 'R', },
                /* 7E ~ */ { 0xF2, 'S', },
                /* 7F DEL */ { 0xF2, 'T', },
        };




    }
}
