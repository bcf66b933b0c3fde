/*
 * STAND-IN NETWORK for the Ethernet link's tests. The printer's UDP services use fixed ports at
 * both ends and discovery probes interface broadcasts, so they can't run on this host's own
 * network: this makes a small network of its own out of Linux network namespaces (root needed)
 * and veth pairs, and runs Java processes inside it.
 *   printer namespace  10.213.A.2/30 <-veth-> 10.213.A.1/30  this namespace (the test JVM)
 *   printer namespace  10.213.A.6/30 <-veth-> 10.213.A.5/30  client namespace (lo and the veth:
 *                                                             no eth0 or wlan0)
 * Nothing here sends to any other address. close() ends the processes it started and deletes the
 * namespaces (the veths go with them); a shutdown hook does the same, and namespaces left by a
 * run that was killed are removed by the next one.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInNetwork implements Closeable {

    private static final String PREFIX = "sin";
    private static final AtomicInteger COUNT = new AtomicInteger();

    public final String printerNs, clientNs;
    /** The printer's address seen from this namespace, and from the client namespace. */
    public final String printerAddress, printerAddressForClient;
    private final List<Process> processes = new ArrayList<>();
    private final Thread hook = new Thread(this::close);

    public StandInNetwork() throws IOException {
        removeLeftovers();
        long pid = ProcessHandle.current().pid();
        String tag = pid + "n" + COUNT.getAndIncrement();
        printerNs = PREFIX + "P" + tag;
        clientNs = PREFIX + "C" + tag;
        String used = run("ip", "-o", "-4", "addr");
        int a = (int) (pid % 250);
        for (int tries = 0; used.contains(" 10.213." + a + "."); tries++) {
            if (tries == 250) throw new IOException("no free 10.213.x.0/24 for a stand-in network");
            a = (a + 1) % 250;
        }
        String net = "10.213." + a + ".";
        printerAddress = net + 2;
        printerAddressForClient = net + 6;
        Runtime.getRuntime().addShutdownHook(hook);
        try {
            run("ip", "netns", "add", printerNs);
            run("ip", "netns", "add", clientNs);
            String root = "sinR" + tag, toRoot = "sinX" + tag, toClient = "sinY" + tag, client = "sinZ" + tag;
            run("ip", "link", "add", root, "type", "veth", "peer", "name", toRoot, "netns", printerNs);
            run("ip", "link", "add", client, "netns", clientNs, "type", "veth", "peer", "name", toClient, "netns", printerNs);
            run("ip", "addr", "add", net + "1/30", "dev", root);
            run("ip", "link", "set", root, "up");
            run("ip", "-n", printerNs, "addr", "add", net + "2/30", "dev", toRoot);
            run("ip", "-n", printerNs, "addr", "add", net + "6/30", "dev", toClient);
            run("ip", "-n", clientNs, "addr", "add", net + "5/30", "dev", client);
            for (String[] up : new String[][]{{printerNs, toRoot}, {printerNs, toClient}, {printerNs, "lo"},
                    {clientNs, client}, {clientNs, "lo"}}) {
                run("ip", "-n", up[0], "link", "set", up[1], "up");
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Starts java with this JVM's class path in namespace ns: the JVM options, the main class and
     * its arguments. Its stderr joins its stdout.
     */
    public synchronized Process java(String ns, List<String> options, String main, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ip", "netns", "exec", ns,
                ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(options);
        cmd.add(main);
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        processes.add(p);
        return p;
    }

    @Override
    public synchronized void close() {
        for (Process p : processes) {
            p.destroy();
            try {
                if (!p.waitFor(3, TimeUnit.SECONDS)) p.destroyForcibly().waitFor(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        processes.clear();
        for (String ns : new String[]{printerNs, clientNs}) {
            if (ns != null) {
                try {
                    run("ip", "netns", "del", ns);
                } catch (IOException ignored) {
                    // not made, or gone already
                }
            }
        }
        try {
            Runtime.getRuntime().removeShutdownHook(hook);
        } catch (IllegalStateException ignored) {
            // the JVM is shutting down and this is the hook
        }
    }

    /** Deletes namespaces of this kind whose run (the pid in the name) is no longer alive. */
    private static void removeLeftovers() throws IOException {
        for (String line : run("ip", "netns", "list").split("\n")) {
            String name = line.split(" ")[0];
            if (name.matches(PREFIX + "[PC]\\d+n\\d+")) {
                long pid = Long.parseLong(name.substring(4, name.indexOf('n', 4)));
                if (ProcessHandle.of(pid).isEmpty()) run("ip", "netns", "del", name);
            }
        }
    }

    static String run(String... cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!p.waitFor(10, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroyForcibly();
                throw new IOException(String.join(" ", cmd) + " failed: " + out);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return out;
    }
}
