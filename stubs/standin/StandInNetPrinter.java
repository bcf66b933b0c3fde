/*
 * STAND-IN NETWORK PRINTER. Puts the stand-in printer (StandInPrinter) on the network the way an
 * Ethernet printer sits there, for tests and runs of the Ethernet link: a TCP server whose socket
 * bytes go to receive() and whose answers (takeReply) go back, and, when asked, the two UDP
 * services of the printer: the side channel on port 15002 (answered from controlReply) and the
 * discovery answer on port 15000. In a test JVM it serves TCP only (new StandInNetPrinter(...)
 * .serveTcp(...)); the UDP ports need a host of their own, so main() runs it as a plain-Java
 * process inside a network namespace the test makes (StandInNetwork), driven over stdin/stdout.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInNetPrinter implements Closeable {

    /** Side-channel request and reply heads, discovery probe, and the discovery answer. */
    static final byte[] SIDE_REQUEST = "<CE><STSMOQ><CMD><".getBytes(StandardCharsets.US_ASCII);
    static final byte[] SIDE_REPLY = "<CE><STSMOA><CMD><".getBytes(StandardCharsets.US_ASCII);
    static final String PROBE = "<CE><0000>";
    static final String DISCOVERY_ANSWER = "<CE><MAC>02:53:49:00:00:01<NAME>Stand-in</NAME>";

    public final StandInPrinter printer;
    private final List<Closeable> open = new ArrayList<>();
    private final List<Thread> readers = new ArrayList<>();
    private volatile boolean closed;

    public StandInNetPrinter(StandInPrinter printer) {
        this.printer = printer;
    }

    /** Listens on TCP at address:port (port 0: any free one) and returns the port. */
    public int serveTcp(InetAddress address, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 4, address);
        track(server);
        daemon(() -> {
            while (!closed) {
                try {
                    Socket s = server.accept();
                    s.setTcpNoDelay(true);
                    track(s);
                    Thread reader = daemon(() -> pumpIn(s));
                    synchronized (this) {
                        readers.add(reader);
                    }
                    daemon(() -> pumpOut(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server.getLocalPort();
    }

    /** Answers the side channel (UDP 15002) and the discovery probe (UDP 15000, answer to 15001). */
    public void serveUdp() throws IOException {
        DatagramSocket side = new DatagramSocket(15002);
        DatagramSocket discovery = new DatagramSocket(15000);
        track(side);
        track(discovery);
        daemon(() -> udpLoop(side));
        daemon(() -> udpLoop(discovery));
    }

    private void pumpIn(Socket s) {
        byte[] buf = new byte[4096];
        try (InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                printer.receive(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
        quietClose(s);
    }

    private void pumpOut(Socket s) {
        try {
            OutputStream out = s.getOutputStream();
            while (!s.isClosed()) {
                byte[] reply = printer.takeReply(1024, 50);
                if (reply.length > 0) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void udpLoop(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        while (!closed) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] answer = socket.getLocalPort() == 15000 ? discoveryAnswer(in) : sideAnswer(in);
                if (answer != null) {
                    int port = socket.getLocalPort() == 15000 ? 15001 : in.getPort();
                    socket.send(new DatagramPacket(answer, answer.length, in.getAddress(), port));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static byte[] discoveryAnswer(DatagramPacket in) {
        String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII);
        return text.startsWith(PROBE) ? DISCOVERY_ANSWER.getBytes(StandardCharsets.US_ASCII) : null;
    }

    /** {@code <CE><STSMOQ><CMD><} c {@code >} is answered {@code <CE><STSMOA><CMD><} data {@code >}. */
    private byte[] sideAnswer(DatagramPacket in) {
        byte[] req = Arrays.copyOf(in.getData(), in.getLength());
        if (req.length != SIDE_REQUEST.length + 2
                || !Arrays.equals(Arrays.copyOf(req, SIDE_REQUEST.length), SIDE_REQUEST)) {
            return null;
        }
        byte[] data = printer.controlReply(req[SIDE_REQUEST.length] & 0xff);
        if (data == null) {
            return null;
        }
        byte[] out = Arrays.copyOf(SIDE_REPLY, SIDE_REPLY.length + data.length + 1);
        System.arraycopy(data, 0, out, SIDE_REPLY.length, data.length);
        out[out.length - 1] = '>';
        return out;
    }

    private synchronized void track(Closeable c) {
        open.add(c);
    }

    /**
     * Pulls the plug: every socket and listener closes. A socket that a reader is blocked on is
     * let go only when that reader wakes, so this waits for the readers too.
     */
    @Override
    public synchronized void close() {
        closed = true;
        for (Closeable c : open) {
            quietClose(c);
        }
        open.clear();
        for (Thread reader : readers) {
            try {
                reader.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        readers.clear();
    }

    private static void quietClose(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in net printer");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * The printer as a process: args model id and TCP port. It prints "ready" once it listens,
     * then takes lines on stdin: "side on|off", "status b0 b1 b2 b3" (hex), "clear" (forget
     * events and output), "report" (prints "events: ..." and "text: ..." with lines joined by
     * '|'); it ends at the end of stdin.
     */
    public static void main(String[] args) throws IOException {
        StandInNetPrinter net = new StandInNetPrinter(new StandInPrinter(Integer.decode(args[0])));
        StandInPrinter p = net.printer;
        net.serveTcp(InetAddress.getByName("0.0.0.0"), Integer.parseInt(args[1]));
        net.serveUdp();
        System.out.println("ready");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" ");
            synchronized (p) {
                switch (w[0]) {
                    case "side":
                        p.sideChannel = w[1].equals("on");
                        break;
                    case "status":
                        for (int i = 0; i < 4; i++) p.status[i] = (byte) Integer.parseInt(w[i + 1], 16);
                        break;
                    case "clear":
                        p.events.clear();
                        p.clearPrinted();
                        break;
                    case "report":
                        System.out.println("events: " + String.join(",", p.events));
                        System.out.println("text: " + p.printedText().replace('\n', '|'));
                        break;
                    default:
                        break;
                }
            }
            System.out.println("ok");
            System.out.flush();
        }
        net.close();
    }
}
