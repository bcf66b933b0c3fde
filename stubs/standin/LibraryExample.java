/*
 * LIBRARY EXAMPLE: how an app uses the printer library (CustomAndroidAPI, CustomPrinter). It opens
 * a printer over Ethernet, prints a line of text, a 1D barcode, a QR code and an image, cuts, reads
 * the status and closes, then shows what the printer received. No printer can be had here, so the
 * printer is the stand-in (StandInPrinter) listening on a loopback TCP port of this machine
 * (StandInNetPrinter); the Android host is Robolectric. Run it with
 *   mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 * (its name keeps it out of the plain `mvn test` run).
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import it.custom.printer.api.android.CustomAndroidAPI;
import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.PrinterStatus;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text, barcode and QR bitmaps are drawn for real
public class LibraryExample {

    private interface Step {
        void run() throws CustomException;
    }

    @Test
    public void printATicket() throws Exception {
        StandInPrinter standIn = new StandInPrinter(0x5f); // reports the id of a KubePrinter model
        try (StandInNetPrinter network = new StandInNetPrinter(standIn)) {
            int port = network.serveTcp(InetAddress.getLoopbackAddress(), 0);

            CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverETH("127.0.0.1", port);
            System.out.println("Opened the " + printer.getClass().getSimpleName() + " driver, " + printer.getPrinterInfo());

            step(standIn, "text line", () -> printer.printTextLF("Ticket A042 - 3 people waiting"));
            step(standIn, "CODE39 barcode", () -> printer.printBarcode("A042-0915", CustomPrinter.BARCODE_TYPE_CODE39,
                    CustomPrinter.BARCODE_HRI_BOTTOM, CustomPrinter.BARCODE_ALIGN_TO_CENTER, 2, 80));
            step(standIn, "QR code", () -> printer.printBarcode2D("https://example.org/queue/A042",
                    CustomPrinter.BARCODE_TYPE_QRCODE, CustomPrinter.BARCODE_ALIGN_TO_CENTER, 200));
            printer.setGrModeToBlackWhite(CustomPrinter.IMAGE_GRMODE_THRESHOLD, new int[]{128}); // grey up to 128 prints black
            step(standIn, "image", () -> printer.printImage(logo(), CustomPrinter.IMAGE_ALIGN_TO_CENTER,
                    CustomPrinter.IMAGE_SCALE_NONE, 0)); // the last argument is the width for IMAGE_SCALE_TO_WIDTH
            step(standIn, "cut", () -> printer.cut(CustomPrinter.CUT_TOTAL));

            PrinterStatus status = printer.getPrinterFullStatus();
            System.out.printf("Status: %08x (spooling %b, paper rolling %b)%n",
                    status.fullStatus, status.stsSPOOLING, status.stsPAPERROLLING);
            printer.close();
        }
        System.out.println("The printer received " + standIn.printed().length + " bytes; their text:");
        System.out.println(standIn.printedText().trim());
    }

    /** Runs one call and shows how many bytes reached the printer for it. */
    private static void step(StandInPrinter standIn, String what, Step call) throws Exception {
        int before = standIn.printed().length;
        call.run();
        int now;
        do { // the bytes travel over TCP: wait until they stop coming
            now = standIn.printed().length;
            Thread.sleep(50);
        } while (standIn.printed().length != now);
        System.out.printf("  %-16s %6d bytes%n", what, now - before);
    }

    /** A 96 x 48 image: a black frame with a black bar across. */
    private static Bitmap logo() {
        Bitmap b = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 96; x++) {
                boolean ink = x < 4 || x >= 92 || y < 4 || y >= 44 || (y >= 20 && y < 28);
                b.setPixel(x, y, ink ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }
}
