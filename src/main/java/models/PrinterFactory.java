/*
 * Maps a numeric model id to one printer driver object built over a given connection. create walks
 * a fixed chain of checks, one per driver class. Each check asks listed whether that class's
 * static modelIds array holds the id, and the first hit builds that driver and returns it at once.
 * The factory keeps no state, so every call with the same id builds a new driver.
 */
package models;

import app.printer.usb.PrinterConnection;

import it.custom.printer.api.android.CustomPrinter;

import printer.models.CustomD1Printer;
import printer.models.EcrTouchPrinter;
import printer.models.FlexTtPrinter;
import printer.models.FusionPrinter;
import printer.models.GeniusPrinter;
import printer.models.GlpFlexPrinter;
import printer.models.K3LotteryPrinter;
import printer.models.K3Printer;
import printer.models.K80Printer;
import printer.models.Km216hc200Printer;
import printer.models.Km216hc300Printer;
import printer.models.Kpm180Printer;
import printer.models.Kpm216h200Printer;
import printer.models.Kpm216h300Printer;
import printer.models.Kpm216hiiEth200Printer;
import printer.models.Kpm216hiiEth300Printer;
import printer.models.Kpm302Printer;
import printer.models.Kpm862Printer;
import printer.models.KpmH150BPrinter;
import printer.models.KubeIiiScannerPrinter;
import printer.models.KubePrinter;
import printer.models.KubeScannerPrinter;
import printer.models.Modus3Printer;
import printer.models.Modus3xPrinter;
import printer.models.MpRangerPrinter;
import printer.models.My3Printer;
import printer.models.MyPrinter;
import printer.models.P3Printer;
import printer.models.Plus2Printer;
import printer.models.Plus4Printer;
import printer.models.Q1Q3Printer;
import printer.models.SPrintPrinter;
import printer.models.Tg02hPrinter;
import printer.models.Tg1260hPrinter;
import printer.models.Tg2460hEjPrinter;
import printer.models.Tg2460hPrinter;
import printer.models.Tg2480hPrinter;
import printer.models.Tl60EjDriver;
import printer.models.Tl60Printer;
import printer.models.Tl80Driver;
import printer.models.Tptcm112IiiDriver;
import printer.models.Tptcm60IiiDriver;
import printer.models.TTouchDriver;
import printer.models.Vk80300DpiDriver;
import printer.models.Vk80Driver;
import printer.models.Vkp558Driver;
import printer.models.Vkp60Driver;
import printer.models.Vkp80Driver;
import printer.models.Vkp80IiiDriver;

/**
 * Picks the printer driver for a model id. Each model class lists the ids it serves in its
 * static int[] field modelIds. No id appears in two lists, so the order of the checks below does
 * not matter.
 */
public class PrinterFactory {

    /**
     * Builds the driver whose id list holds model, passing model and channel to its constructor.
     * Only the matching driver is built, since a driver constructor may already talk to the
     * printer. An id that no list holds gives null.
     */
    public static CustomPrinter create(int model, PrinterConnection channel) {

        // Checks run top to bottom and stop at the first match, so an id held by two lists would
        // build the earlier class. Reading each modelIds field initializes that class if it is not
        // yet initialized, so an id late in the chain loads every earlier class without building
        // any of them. channel is not checked here and goes to the chosen constructor as given,
        // null included.
        if (listed(CustomD1Printer.modelIds, model)) {
            // model is passed on unchanged, so a driver that serves several ids receives the exact
            // one asked for.
            return new CustomD1Printer(model, channel);
        } else if (listed(EcrTouchPrinter.modelIds, model)) {
            return new EcrTouchPrinter(model, channel);
        } else if (listed(FlexTtPrinter.modelIds, model)) {
            return new FlexTtPrinter(model, channel);
        } else if (listed(FusionPrinter.modelIds, model)) {
            return new FusionPrinter(model, channel);
        } else if (listed(GeniusPrinter.modelIds, model)) {
            return new GeniusPrinter(model, channel);
        } else if (listed(GlpFlexPrinter.modelIds, model)) {
            return new GlpFlexPrinter(model, channel);
        } else if (listed(K3LotteryPrinter.modelIds, model)) {
            return new K3LotteryPrinter(model, channel);
        } else if (listed(K3Printer.modelIds, model)) {
            return new K3Printer(model, channel);
        } else if (listed(K80Printer.modelIds, model)) {
            return new K80Printer(model, channel);
        } else if (listed(Km216hc200Printer.modelIds, model)) {
            return new Km216hc200Printer(model, channel);
        } else if (listed(Km216hc300Printer.modelIds, model)) {
            return new Km216hc300Printer(model, channel);
        } else if (listed(Kpm180Printer.modelIds, model)) {
            return new Kpm180Printer(model, channel);
        } else if (listed(Kpm216h200Printer.modelIds, model)) {
            return new Kpm216h200Printer(model, channel);
        } else if (listed(Kpm216h300Printer.modelIds, model)) {
            return new Kpm216h300Printer(model, channel);
        } else if (listed(Kpm216hiiEth200Printer.modelIds, model)) {
            return new Kpm216hiiEth200Printer(model, channel);
        } else if (listed(Kpm216hiiEth300Printer.modelIds, model)) {
            return new Kpm216hiiEth300Printer(model, channel);
        } else if (listed(Kpm302Printer.modelIds, model)) {
            return new Kpm302Printer(model, channel);
        } else if (listed(Kpm862Printer.modelIds, model)) {
            return new Kpm862Printer(model, channel);
        } else if (listed(KpmH150BPrinter.modelIds, model)) {
            return new KpmH150BPrinter(model, channel);
        } else if (listed(KubeIiiScannerPrinter.modelIds, model)) {
            return new KubeIiiScannerPrinter(model, channel);
        } else if (listed(KubePrinter.modelIds, model)) {
            return new KubePrinter(model, channel);
        } else if (listed(KubeScannerPrinter.modelIds, model)) {
            return new KubeScannerPrinter(model, channel);
        } else if (listed(Modus3Printer.modelIds, model)) {
            return new Modus3Printer(model, channel);
        } else if (listed(Modus3xPrinter.modelIds, model)) {
            return new Modus3xPrinter(model, channel);
        } else if (listed(MpRangerPrinter.modelIds, model)) {
            return new MpRangerPrinter(model, channel);
        } else if (listed(My3Printer.modelIds, model)) {
            return new My3Printer(model, channel);
        } else if (listed(MyPrinter.modelIds, model)) {
            return new MyPrinter(model, channel);
        } else if (listed(P3Printer.modelIds, model)) {
            return new P3Printer(model, channel);
        } else if (listed(Plus2Printer.modelIds, model)) {
            return new Plus2Printer(model, channel);
        } else if (listed(Plus4Printer.modelIds, model)) {
            return new Plus4Printer(model, channel);
        } else if (listed(Q1Q3Printer.modelIds, model)) {
            return new Q1Q3Printer(model, channel);
        } else if (listed(SPrintPrinter.modelIds, model)) {
            return new SPrintPrinter(model, channel);
        } else if (listed(Tg02hPrinter.modelIds, model)) {
            return new Tg02hPrinter(model, channel);
        } else if (listed(Tg1260hPrinter.modelIds, model)) {
            return new Tg1260hPrinter(model, channel);
        } else if (listed(Tg2460hEjPrinter.modelIds, model)) {
            return new Tg2460hEjPrinter(model, channel);
        } else if (listed(Tg2460hPrinter.modelIds, model)) {
            return new Tg2460hPrinter(model, channel);
        } else if (listed(Tg2480hPrinter.modelIds, model)) {
            return new Tg2480hPrinter(model, channel);
        } else if (listed(Tl60EjDriver.modelIds, model)) {
            return new Tl60EjDriver(model, channel);
        } else if (listed(Tl60Printer.modelIds, model)) {
            return new Tl60Printer(model, channel);
        } else if (listed(Tl80Driver.modelIds, model)) {
            return new Tl80Driver(model, channel);
        } else if (listed(Tptcm112IiiDriver.modelIds, model)) {
            return new Tptcm112IiiDriver(model, channel);
        } else if (listed(Tptcm60IiiDriver.modelIds, model)) {
            return new Tptcm60IiiDriver(model, channel);
        } else if (listed(TTouchDriver.modelIds, model)) {
            return new TTouchDriver(model, channel);
        } else if (listed(Vk80300DpiDriver.modelIds, model)) {
            return new Vk80300DpiDriver(model, channel);
        } else if (listed(Vk80Driver.modelIds, model)) {
            return new Vk80Driver(model, channel);
        } else if (listed(Vkp558Driver.modelIds, model)) {
            return new Vkp558Driver(model, channel);
        } else if (listed(Vkp60Driver.modelIds, model)) {
            return new Vkp60Driver(model, channel);
        } else if (listed(Vkp80Driver.modelIds, model)) {
            return new Vkp80Driver(model, channel);
        } else if (listed(Vkp80IiiDriver.modelIds, model)) {
            // A new driver needs a branch of the same shape: a listed call on its modelIds, then
            // its constructor with (model, channel). Without that branch, its ids fall through to
            // null.
            return new Vkp80IiiDriver(model, channel);
        }

        // Reached after all 49 listed calls fail. The miss is signalled only by this null; no
        // exception is thrown.
        return null;
    }

    /**
     * True when ids holds model.
     */
    private static boolean listed(int[] ids, int model) {
        // A linear scan. An empty array gives false, and a null array throws NullPointerException
        // from the for-each loop.
        for (int id : ids) {
            if (id == model) {
                // Returns at the first equal id, so the same id listed twice in one array changes
                // nothing.
                return true;
            }
        }
        // Example: listed({3, 7}, 7) is true after two compares. listed({3, 7}, 5) reaches this
        // line after comparing both.
        return false;
    }
}
