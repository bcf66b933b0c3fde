/*
 * STAND-IN PRINTER. The thermal printer is a device that can't be had here: this class plays one
 * for tests and runs. It keeps a printer's state, answers the queries the project's code sends
 * (shared/STANDIN.md lists them) from that state, and records every other byte it receives as
 * printed output. The links (USB shadow, TCP, serial, Bluetooth) feed it with receive() and take
 * its answers with takeReply(); USB control reads and the Ethernet UDP side channel use
 * controlReply().
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInPrinter {

    /** ACK and NAK. */
    public static final int ACK = 0x06, NAK = 0x15;

    /** The model id it reports; ids over 255 are reported as ff, then two bytes. */
    public int modelId;
    /** Four characters of firmware text. */
    public String firmware = "1.23";
    /** The serial number given to USB getSerial and to the device-information query (code 0). */
    public String serial = "SI0000000001";
    /** The four status bytes, in the layout PrinterStatus decodes. */
    public byte[] status = new byte[4];
    /** The one-byte paper status (ESC v) of the S'Print models. */
    public int paperStatus = 0;
    /** The features byte of the FEATURES_QUERY reply, in the layout PrinterFeatures.parse reads. */
    public int features = 0;
    /** The head width in dots. */
    public int headWidth = 576;
    /** Device state (GS I 53); over 255 it is sent as two bytes. */
    public int deviceState = 1;
    /** Battery: state letter and percent, recharge count, serial; batteryInfo false answers NAK. */
    public boolean batteryInfo = false;
    public char batteryState = 'C';
    public int batteryPercent = 80;
    public int batteryRecharges = 300;
    public String batterySerial = "BAT0000000000001";
    /** Whether it answers the second interface (USB control reads, Ethernet UDP side channel). */
    public boolean sideChannel = true;

    /** Scanner state: the four status bytes in the layout ScannerStatus decodes, and what it read. */
    public byte[] scannerStatus = new byte[4];
    public byte[] barcode = new byte[0];
    public byte[] cardData = null;
    public int imageId = 0;
    /** The image files by type (1 and 2), and the veriprint image file. */
    public byte[][] images = new byte[3][];
    public byte[] veriprintImage = new byte[0];
    public int hardwareThreshold = 128, softwareThreshold = 128;
    /** Whether a print-and-verify barcode reads back. */
    public boolean verifyReads = true;
    /** The last ticket programming file received. */
    public byte[] ticketFile = null;

    /** Resets and queue clears, as "reset control", "clear udp", "reset inband" and the like. */
    public final List<String> events = new ArrayList<>();

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
    private byte[] pending = new byte[0];

    public StandInPrinter(int modelId) {
        this.modelId = modelId;
    }

    // The queries it answers in the byte stream; a stream that holds a proper prefix of one waits
    // for more bytes before it decides.
    private static final int[][] QUERIES = {
            {0x1c, 0x3c, 0x45, 0x50, 0x4f, 0x53, 0x3e, 0x18}, // EPOS_ENTER
            {0x1d, 0x49, 0x01}, {0x1d, 0x49, 0xff}, {0x1d, 0x49, 0x35}, {0x1d, 0x49, 0x03},
            {0x10, 0x04, 0x14}, {0x10, 0x01, 0x01}, {0x1b, 0x76},
            {0x1c, 0xdd, 0x01, 0xff, 0x00}, {0x1c, 0x49, 0x31},
            {0x1b, 0x73, 0x52, -1, -1}, // INFO_QUERY with an info code
            {0x1c, 0xc0, 0x18, 0x10, 0x14, 0x1a}, {0x1c, 0xc0, 0x18, 0x10, 0x14, 0x17},
            {0x1f, 'j'}, {0x1f, 'G', 0}, {0x1f, 'U'}, {0x1f, 'h', 'R'}, {0x1f, 's', 'R'},
            {0x1f, 'h', 'W', -1}, {0x1f, 's', 'W', -1}, {0x1f, 'b', -1}, {0x1f, 'B', -1},
            {0x1f, 'o', 0xff}, {0x1f, 'O', 0xff}, {0x1f, 0xe3},
    };

    /** Bytes from the host. */
    public synchronized void receive(byte[] data, int off, int len) {
        byte[] all = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(data, off, all, pending.length, len);
        int i = 0;
        while (i < all.length) {
            int used = step(all, i);
            if (used == 0) {
                break;
            }
            i += used;
        }
        pending = Arrays.copyOfRange(all, i, all.length);
        notifyAll();
    }

    public void receive(byte[] data) {
        receive(data, 0, data.length);
    }

    /** Handles what starts at i: the count of bytes used, 0 when more bytes are needed. */
    private int step(byte[] b, int i) {
        int rest = b.length - i;
        for (int[] q : QUERIES) {
            int n = match(b, i, q);
            if (n == q.length) {
                answer(q, b, i);
                return n;
            }
            if (n == rest) {
                return 0;
            }
        }
        int c = b[i] & 0xff;
        // a print-and-verify barcode: 1f 6b 45|49, a length byte, the data
        if (c == 0x1f && rest >= 2 && (b[i + 1] & 0xff) == 0x6b) {
            if (rest < 4) return 0;
            int n = 4 + (b[i + 3] & 0xff);
            if (rest < n) return 0;
            printed.write(b, i, n);
            reply(verifyReads ? ACK : NAK);
            return n;
        }
        // a ticket programming file: 1f e0, a 24-bit little-endian length, the file
        if (c == 0x1f && rest >= 2 && (b[i + 1] & 0xff) == 0xe0) {
            if (rest < 5) return 0;
            int n = 5 + ((b[i + 2] & 0xff) | (b[i + 3] & 0xff) << 8 | (b[i + 4] & 0xff) << 16);
            if (rest < n) return 0;
            ticketFile = Arrays.copyOfRange(b, i + 5, i + n);
            reply(ACK);
            return n;
        }
        // a raster row, ESC * b <digits> W <data>: the data is printed as it is
        if (c == 0x1b && rest >= 3 && b[i + 1] == '*' && b[i + 2] == 'b') {
            int j = i + 3;
            while (j < b.length && Character.isDigit(b[j])) j++;
            if (j == b.length) return 0;
            if (b[j] == 'W') {
                int n = j + 1 - i + Integer.parseInt(new String(b, i + 3, j - i - 3, StandardCharsets.US_ASCII));
                if (rest < n) return 0;
                printed.write(b, i, n);
                return n;
            }
        }
        printed.write(c);
        return 1;
    }

    private static int match(byte[] b, int i, int[] q) {
        int n = 0;
        while (n < q.length && i + n < b.length && (q[n] == -1 || (b[i + n] & 0xff) == q[n])) n++;
        return n;
    }

    private void answer(int[] q, byte[] b, int i) {
        int last = b[i + q.length - 1] & 0xff;
        switch (q[0] << 8 | q[1]) {
            case 0x1c3c: // EPOS_ENTER: mode switch, no answer
                break;
            case 0x1d49:
                if (last == 0x01) reply(modelId > 255 ? 0xff : modelId);
                else if (last == 0xff) reply(modelId >> 8, modelId);
                else if (last == 0x35) reply(deviceState > 255 ? new int[]{deviceState >> 8, deviceState} : new int[]{deviceState});
                else reply(firmwareBytes());
                break;
            case 0x1004:
                reply(concat(new byte[]{0x10, 0x0f}, status));
                break;
            case 0x1001:
                reply(concat(new byte[]{0x10, 0x0f}, scannerStatus));
                break;
            case 0x1b76:
                reply(paperStatus);
                break;
            case 0x1cdd:
                reply(ACK, features);
                break;
            case 0x1c49:
                reply(ACK, headWidth >> 8, headWidth);
                break;
            case 0x1b73:
                reply(info((b[i + 3] & 0xff) << 8 | last));
                break;
            case 0x1cc0:
                events.add(last == 0x1a ? "reset inband" : "clear inband");
                break;
            case 0x1f6a:
                reply(imageId, imageId >> 8);
                break;
            case 0x1f47:
                reply(concat(new byte[]{ACK, (byte) barcode.length}, barcode));
                break;
            case 0x1f55:
                if (cardData == null) {
                    reply(0);
                } else {
                    reply(concat(new byte[]{1, (byte) cardData.length, (byte) (cardData.length >> 8)}, cardData));
                }
                break;
            case 0x1f68:
                if (q[2] == 'R') reply(hardwareThreshold); else hardwareThreshold = last;
                break;
            case 0x1f73:
                if (q[2] == 'R') reply(softwareThreshold); else softwareThreshold = last;
                break;
            case 0x1f62:
                reply(size(image(last)));
                break;
            case 0x1f42:
                reply(image(last));
                break;
            case 0x1f6f:
                reply(size(veriprintImage));
                break;
            case 0x1f4f:
                reply(veriprintImage);
                break;
            case 0x1fe3:
                reply(ACK);
                break;
            default:
                break;
        }
    }

    private byte[] image(int type) {
        byte[] file = images[(type & 0x0f) % images.length];
        return file == null ? new byte[0] : file;
    }

    private static byte[] size(byte[] file) {
        int n = file.length;
        return new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }

    /** The INFO_QUERY info answers: 0 serial, 25 battery state, 26 recharges, 27 battery serial. */
    private byte[] info(int code) {
        if (code == 0) return concat(new byte[]{ACK}, text16(serial));
        if (!batteryInfo) return new byte[]{NAK};
        switch (code) {
            case 25: return new byte[]{ACK, (byte) batteryState, (byte) batteryPercent};
            case 26: return new byte[]{ACK, (byte) (batteryRecharges >> 8), (byte) batteryRecharges};
            case 27: return concat(new byte[]{ACK}, text16(batterySerial));
            default: return new byte[]{NAK};
        }
    }

    private static byte[] text16(String s) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), 16);
    }

    private byte[] firmwareBytes() {
        return Arrays.copyOf(firmware.getBytes(StandardCharsets.US_ASCII), 4);
    }

    /**
     * The answer to a USB control read (request type c1) or a UDP side-channel command with that
     * request byte; null when the second interface is off or the request unknown.
     */
    public synchronized byte[] controlReply(int request) {
        if (!sideChannel) return null;
        switch (request) {
            case 0x01: return new byte[]{0x43, 0x2e, 0x45, 0x2e};
            case 0x20: return new byte[]{(byte) (modelId > 255 ? 0xff : modelId)};
            case 0x21: return new byte[]{(byte) (modelId >> 8), (byte) modelId};
            case 0x25: return firmwareBytes();
            case 0x10: return concat(new byte[]{0x10, 0x0f}, status);
            case 0xa0:
            case 0xa1:
                events.add((request == 0xa0 ? "reset" : "clear") + " side");
                return new byte[]{ACK};
            default: return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private void reply(int... values) {
        for (int v : values) replies.write(v);
    }

    private void reply(byte[] data) {
        replies.write(data, 0, data.length);
    }

    /** Up to max answer bytes, waiting up to timeoutMs for the first; an empty array if none came. */
    public synchronized byte[] takeReply(int max, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long left;
        while (replies.size() == 0 && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        byte[] all = replies.toByteArray();
        int n = Math.min(max, all.length);
        replies.reset();
        replies.write(all, n, all.length - n);
        return Arrays.copyOf(all, n);
    }

    /** Every byte received that was not a query, raw. */
    public synchronized byte[] printed() {
        return printed.toByteArray();
    }

    /** Forgets what was printed so far. */
    public synchronized void clearPrinted() {
        printed.reset();
    }

    /**
     * The printable text in what was printed: ESC, GS, FS and DLE commands are skipped with their
     * parameters, LF ends a line, other control bytes are dropped, bytes 0x80 and up read as
     * ISO-8859-1.
     */
    public synchronized String printedText() {
        byte[] b = printed.toByteArray();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xff;
            int next = i + 1 < b.length ? b[i + 1] & 0xff : -1;
            if (c == 0x1b && (next == '*' || next == '&')) {
                // PCL-style parameters end at an upper-case letter; W carries that many data bytes
                int j = i + 3;
                while (j < b.length && !Character.isUpperCase(b[j])) j++;
                int n = 0;
                if (j < b.length && b[j] == 'W') {
                    n = Integer.parseInt("0" + new String(b, i + 3, j - i - 3, StandardCharsets.US_ASCII).replaceAll("\\D", ""));
                }
                i = j + 1 + n;
            } else if (c == 0x1b) {
                i += "@2im<=".indexOf(next) >= 0 ? 2 : next == 'p' ? 5 : 3;
            } else if (c == 0x1d) {
                i += "LWP".indexOf(next) >= 0 ? 4 : next == 'V' ? 4 : 3;
            } else if (c == 0x1c || c == 0x10) {
                i += 3;
            } else if (c == 0x0a) {
                out.append('\n');
                i++;
            } else {
                if (c >= 0x20 && c != 0x7f) out.append((char) c);
                i++;
            }
        }
        return out.toString();
    }
}
