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
 * Picks the printer driver for a model id. Each model class lists the ids it serves in its first
 * static int[] field, whatever that field is called (modelSignature, modelCode, setupCode,
 * cutPrefix, statusCodes or printCommand); those lists are read here as they are. No id appears
 * in two lists, so the order of the checks below does not matter.
 */
public class PrinterFactory {

    /**
     * Builds the driver whose id list holds model, passing model and channel to its constructor.
     * Only the matching driver is built, since a driver constructor may already talk to the
     * printer. An id that no list holds gives null.
     */
    public static CustomPrinter create(int model, PrinterConnection channel) {

        if (listed(CustomD1Printer.modelSignature, model)) {
            return new CustomD1Printer(model, channel);
        } else if (listed(EcrTouchPrinter.modelSignature, model)) {
            return new EcrTouchPrinter(model, channel);
        } else if (listed(FlexTtPrinter.modelSignature, model)) {
            return new FlexTtPrinter(model, channel);
        } else if (listed(FusionPrinter.modelSignature, model)) {
            return new FusionPrinter(model, channel);
        } else if (listed(GeniusPrinter.modelSignature, model)) {
            return new GeniusPrinter(model, channel);
        } else if (listed(GlpFlexPrinter.modelSignature, model)) {
            return new GlpFlexPrinter(model, channel);
        } else if (listed(K3LotteryPrinter.modelSignature, model)) {
            return new K3LotteryPrinter(model, channel);
        } else if (listed(K3Printer.modelSignature, model)) {
            return new K3Printer(model, channel);
        } else if (listed(K80Printer.modelSignature, model)) {
            return new K80Printer(model, channel);
        } else if (listed(Km216hc200Printer.modelSignature, model)) {
            return new Km216hc200Printer(model, channel);
        } else if (listed(Km216hc300Printer.modelSignature, model)) {
            return new Km216hc300Printer(model, channel);
        } else if (listed(Kpm180Printer.modelSignature, model)) {
            return new Kpm180Printer(model, channel);
        } else if (listed(Kpm216h200Printer.setupCode, model)) {
            return new Kpm216h200Printer(model, channel);
        } else if (listed(Kpm216h300Printer.setupCode, model)) {
            return new Kpm216h300Printer(model, channel);
        } else if (listed(Kpm216hiiEth200Printer.setupCode, model)) {
            return new Kpm216hiiEth200Printer(model, channel);
        } else if (listed(Kpm216hiiEth300Printer.setupCode, model)) {
            return new Kpm216hiiEth300Printer(model, channel);
        } else if (listed(Kpm302Printer.modelSignature, model)) {
            return new Kpm302Printer(model, channel);
        } else if (listed(Kpm862Printer.modelSignature, model)) {
            return new Kpm862Printer(model, channel);
        } else if (listed(KpmH150BPrinter.modelSignature, model)) {
            return new KpmH150BPrinter(model, channel);
        } else if (listed(KubeIiiScannerPrinter.cutPrefix, model)) {
            return new KubeIiiScannerPrinter(model, channel);
        } else if (listed(KubePrinter.cutPrefix, model)) {
            return new KubePrinter(model, channel);
        } else if (listed(KubeScannerPrinter.cutPrefix, model)) {
            return new KubeScannerPrinter(model, channel);
        } else if (listed(Modus3Printer.cutPrefix, model)) {
            return new Modus3Printer(model, channel);
        } else if (listed(Modus3xPrinter.modelCode, model)) {
            return new Modus3xPrinter(model, channel);
        } else if (listed(MpRangerPrinter.cutPrefix, model)) {
            return new MpRangerPrinter(model, channel);
        } else if (listed(My3Printer.modelCode, model)) {
            return new My3Printer(model, channel);
        } else if (listed(MyPrinter.modelCode, model)) {
            return new MyPrinter(model, channel);
        } else if (listed(P3Printer.modelCode, model)) {
            return new P3Printer(model, channel);
        } else if (listed(Plus2Printer.modelCode, model)) {
            return new Plus2Printer(model, channel);
        } else if (listed(Plus4Printer.modelCode, model)) {
            return new Plus4Printer(model, channel);
        } else if (listed(Q1Q3Printer.modelCode, model)) {
            return new Q1Q3Printer(model, channel);
        } else if (listed(SPrintPrinter.statusCodes, model)) {
            return new SPrintPrinter(model, channel);
        } else if (listed(Tg02hPrinter.modelCode, model)) {
            return new Tg02hPrinter(model, channel);
        } else if (listed(Tg1260hPrinter.modelCode, model)) {
            return new Tg1260hPrinter(model, channel);
        } else if (listed(Tg2460hEjPrinter.modelCode, model)) {
            return new Tg2460hEjPrinter(model, channel);
        } else if (listed(Tg2460hPrinter.modelCode, model)) {
            return new Tg2460hPrinter(model, channel);
        } else if (listed(Tg2480hPrinter.modelCode, model)) {
            return new Tg2480hPrinter(model, channel);
        } else if (listed(Tl60EjDriver.printCommand, model)) {
            return new Tl60EjDriver(model, channel);
        } else if (listed(Tl60Printer.modelCode, model)) {
            return new Tl60Printer(model, channel);
        } else if (listed(Tl80Driver.printCommand, model)) {
            return new Tl80Driver(model, channel);
        } else if (listed(Tptcm112IiiDriver.printCommand, model)) {
            return new Tptcm112IiiDriver(model, channel);
        } else if (listed(Tptcm60IiiDriver.printCommand, model)) {
            return new Tptcm60IiiDriver(model, channel);
        } else if (listed(TTouchDriver.printCommand, model)) {
            return new TTouchDriver(model, channel);
        } else if (listed(Vk80300DpiDriver.printCommand, model)) {
            return new Vk80300DpiDriver(model, channel);
        } else if (listed(Vk80Driver.printCommand, model)) {
            return new Vk80Driver(model, channel);
        } else if (listed(Vkp558Driver.printCommand, model)) {
            return new Vkp558Driver(model, channel);
        } else if (listed(Vkp60Driver.printCommand, model)) {
            return new Vkp60Driver(model, channel);
        } else if (listed(Vkp80Driver.printCommand, model)) {
            return new Vkp80Driver(model, channel);
        } else if (listed(Vkp80IiiDriver.printCommand, model)) {
            return new Vkp80IiiDriver(model, channel);
        }

        return null;
    }

    /**
     * True when ids holds model.
     */
    private static boolean listed(int[] ids, int model) {
        for (int id : ids) {
            if (id == model) {
                return true;
            }
        }
        return false;
    }
}
