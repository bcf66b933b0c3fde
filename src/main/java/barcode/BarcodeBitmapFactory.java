/*
 * Turns text into a printable 2D barcode bitmap. createBarcode maps a CustomPrinter barcode type
 * constant to a ZXing format, then calls encodeMatrix. encodeMatrix encodes the text into a module
 * matrix and paints each set module as a black square on a white bitmap. An unsupported type, or
 * any exception thrown during encoding, becomes a CustomException with a wrong-parameter code.
 */
package barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import logging.Logger;

public class BarcodeBitmapFactory
{

    /**
     * Returns null for null contents or for contents the chosen format rejects. The bitmap's width
     * is the largest multiple of the module count that fits in targetWidth.
     */
    public final Bitmap encodeMatrix(String contents, BarcodeFormat format, int targetWidth) throws WriterException
    {
        if (contents==null)
        {
            return null;
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Asking for 0 x 0 lets the writer pick its smallest matrix, so one matrix cell is one
            // module; an IllegalArgumentException here means the format rejects the contents.
            result = writer.encode(contents, format, 0, 0, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        // Each matrix module is drawn as a square of einzelZellen pixels
        int einzelZellen = targetWidth / result.getWidth();
        // Integer division truncates: a 29-module-wide QR code with targetWidth 200 gives 6 pixels
        // per module and a 174-pixel-wide bitmap. A targetWidth below the module count gives a
        // zero size, which Bitmap.createBitmap rejects.
        int breite = result.getWidth() * einzelZellen;
        int hoehe = result.getHeight() * einzelZellen;

        Bitmap bitmap =  Bitmap.createBitmap(breite, hoehe, Bitmap.Config.ARGB_8888);

       Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is filled white first, so only set modules need drawing.
        canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);

        Paint paint = new Paint();
        paint.setColor(0xFF000000);

        Rect rect = new Rect();
        // One Rect is reused, and set cell (x, y) covers pixels x*size up to (x+1)*size
        // horizontally, and the same vertically.
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                if (result.get(x, y)) {
                    rect.set(x * einzelZellen, y * einzelZellen, x * einzelZellen
                            + einzelZellen, y * einzelZellen + einzelZellen);
                    canvas.drawRect(rect, paint);
                }
            }
        }
        return bitmap;
    }

    public Bitmap createBarcode(String contents, int barcodeType, int breite) throws CustomException
    {
        BarcodeFormat bc;
        switch(barcodeType)
        {
            case CustomPrinter.BARCODE_TYPE_QRCODE:
                Logger.info("Barcode 2D BARCODE_TYPE_QRCODE");
                bc = BarcodeFormat.QR_CODE;
                break;
            case CustomPrinter.BARCODE_TYPE_PDF417:
                Logger.info("Barcode 2D BARCODE_TYPE_PDF417");
                bc = BarcodeFormat.PDF_417;
                break;
            case CustomPrinter.BARCODE_TYPE_DATAMATRIX:
                Logger.info("Barcode 2D BARCODE_TYPE_DATAMATRIX");
                bc = BarcodeFormat.DATA_MATRIX;
                break;
            case CustomPrinter.BARCODE_TYPE_AZTEC:
                Logger.info("Barcode 2D BARCODE_TYPE_AZTEC");
                bc = BarcodeFormat.AZTEC;
                break;
            default:
                Logger.error("Barcode 2D Type " + barcodeType + " Not supported");
                throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Barcode 2D Type not Found");
        }
        // WriterException and runtime errors, such as a zero-size bitmap, become CustomException;
        // a null from encodeMatrix is returned unchanged.
        try
        {
            return encodeMatrix(contents, bc, breite);
        } catch(Exception ex)
        {
            throw new CustomException(CustomException.ERR_WRONGPARAMETERVALUE, "Barcode 2D Creation Error");
        }
    }
}
