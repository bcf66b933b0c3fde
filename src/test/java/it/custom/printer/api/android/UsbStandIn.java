package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.printer.usb.PrinterConnection;
import logging.Logger;
import standin.StandInPrinter;
import standin.StandInUsbConnection;
import util.Config;

/**
 * Base of the library tests: opens a driver over the USB stand-in printer, reads back the pictures
 * it printed, and puts back the static settings a test may change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class UsbStandIn {

    /**
     * One API object per test instance; its printerDriver field is the driver that putBack
     * disconnects.
     */
    protected final CustomAndroidAPI api = new CustomAndroidAPI();
    protected StandInPrinter printer;
    protected CustomPrinter driver;

    protected CustomPrinter open(int modelId) throws CustomException {
        return open(new StandInPrinter(modelId));
    }

    /**
     * Each call attaches a new USB device and replaces printer and driver, so a test may open
     * several times.
     */
    protected CustomPrinter open(StandInPrinter standIn) throws CustomException {
        Context ctx = RuntimeEnvironment.getApplication();
        printer = standIn;
        driver = api.getPrinterDriverUSB(StandInUsbConnection.attach(ctx, standIn), ctx);
        return driver;
    }

    @After
    public void putBack() throws CustomException {
        // The driver the API holds, if any, is disconnected before the static settings below are
        // reset for the next test.
        if (api.printerDriver != null) api.printerDriver.disconnect();
        Config.printImageSync = false;
        Config.printBarcodeSync = false;
        Config.sleepMsAfterOpenPort = 0;
        Logger.setEnabled(true);
        PrinterConnection.checkSecondInterface = true;
    }

    /** What was printed since the last call, as hex. */
    protected String taken() {
        // Because taken reads and clears in one step, each call covers only what was printed since
        // the previous call or since open.
        String s = hex(printer.printed());
        printer.clearPrinted();
        return s;
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // String.format turns a negative byte into its unsigned value, so 0xff prints as ff.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public interface Call {
        void run() throws Exception;
    }

    /**
     * The check passes only when call throws a CustomException with this code; fail's
     * AssertionError and any other exception pass on to the test.
     */
    public static void assertCode(long code, Call call) throws Exception {
        try {
            call.run();
            fail("no CustomException " + code);
        } catch (CustomException e) {
            assertEquals(code, e.GetErrorCode());
        }
    }

    /**
     * The pages of raster graphics in what was printed since the last call: each page opens with
     * ESC & l height P|R, places rows with ESC * p y Y and sends RLE rows as ESC * b n W data.
     */
    protected List<boolean[][]> pages(int width) {
        byte[] b = printer.printed();
        printer.clearPrinted();
        List<boolean[][]> pages = new ArrayList<>();
        boolean[][] page = null;
        int y = 0;
        // The loop looks for ESC followed by '*' or '&' and skips every other byte one at a time.
        for (int i = 0; i + 2 < b.length; ) {
            if (b[i] != 0x1b || (b[i + 1] != '*' && b[i + 1] != '&')) {
                i++;
                continue;
            }
            // The digits after the three command bytes form a decimal number n, and the byte after
            // the digits names the command.
            int j = i + 3, n = 0;
            while (Character.isDigit(b[j])) n = n * 10 + b[j++] - '0';
            byte end = b[j];
            boolean open = b[i + 1] == '&' && b[i + 2] == 'l' && (end == 'P' || end == 'R');
            i = j + 1;
            // ESC & l n P or R opens a page of n rows by width columns, and ESC * p n Y sets the
            // next row to y = n; other commands are passed over.
            if (open) pages.add(page = new boolean[n][width]);
            else if (end == 'Y') y = n;
            else if (end == 'W') {
                // n data bytes follow a W command. A byte that appears twice in a row starts a run
                // whose third byte is the count, so ff ff 03 gives 24 black dots; any other byte
                // stands for itself once. Dots past width are dropped.
                for (int x = 0, e = i + n; i < e; ) {
                    int v = b[i] & 0xff, count = 1;
                    if (i + 1 < e && b[i + 1] == b[i]) {
                        count = b[i + 2] & 0xff;
                        i += 3;
                    } else i++;
                    // Bits are taken most significant first: shifting by k % 8 brings the next bit
                    // to 0x80, so 0x0f gives four white dots and then four black ones.
                    for (int k = 0; k < 8 * count && x < width; k++, x++) page[y][x] = (v << (k % 8) & 0x80) != 0;
                }
                // Each W command fills one row and moves y down, so rows that follow each other
                // need no Y command between them.
                y++;
            }
        }
        return pages;
    }

    /** The bounds {left, top, right, bottom} of the black dots of a page, or null when all white. */
    protected static int[] blackBox(boolean[][] page) {
        int[] box = null;
        for (int y = 0; y < page.length; y++)
            for (int x = 0; x < page[y].length; x++)
                if (page[y][x]) {
                    // Rows are scanned from the top, so the first black dot sets the top edge and
                    // later dots only move the left, right and bottom edges.
                    if (box == null) box = new int[]{x, y, x, y};
                    box[0] = Math.min(box[0], x);
                    box[2] = Math.max(box[2], x);
                    box[3] = y;
                }
        return box;
    }

    /** The symbology and text of the barcode printed on a page, as a scanner reads them. */
    protected static String scan(boolean[][] page) throws Exception {
        // A 20-dot white border is added on every side as a quiet zone, and black dots become
        // opaque black ARGB pixels.
        int w = page[0].length + 40, h = page.length + 40;
        int[] px = new int[w * h];
        Arrays.fill(px, 0xffffffff);
        for (int y = 0; y < page.length; y++)
            for (int x = 0; x < page[y].length; x++)
                if (page[y][x]) px[(y + 20) * w + x + 20] = 0xff000000;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        // TRY_HARDER makes the reader search more thoroughly; decode throws when it finds no
        // barcode, so a missing barcode fails the test.
        Result r = new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, true));
        return r.getBarcodeFormat() + " " + r.getText();
    }
}
