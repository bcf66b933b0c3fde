/*
 * STAND-IN DISCOVERY CLIENT for the Ethernet discovery test. Discovery probes the broadcast of an
 * eth0 or wlan0 interface besides Config.discoveryAddress, so it may only run where neither
 * exists: EthernetLinkTest starts this class in the client namespace of a StandInNetwork
 * (ip netns exec ... org.junit.runner.JUnitCore standin.StandInDiscoveryRun), with
 * -Dstandin.discoveryAddress set to the stand-in printer's address there. It runs the library's
 * CustomAndroidAPI.EnumEthernetDevices under Robolectric, first while another socket holds UDP
 * 15001 (code 8), then again, and prints what it found. Its name keeps
 * surefire from picking it up; it refuses to run on a host that has eth0 or wlan0.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.DatagramSocket;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;

import app.printer.usb.EthernetConnection;
import it.custom.printer.api.android.CustomAndroidAPI;
import it.custom.printer.api.android.CustomException;
import util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandInDiscoveryRun {

    @Test
    public void discover() throws Exception {
        String target = System.getProperty("standin.discoveryAddress");
        assertNotNull("standin.discoveryAddress is not set", target);
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertFalse("refusing to probe: " + ni.getName() + " is here",
                    ni.getName().contains("eth0") || ni.getName().contains("wlan0"));
        }
        Config.discoveryAddress = target;
        try (DatagramSocket taken = new DatagramSocket(EthernetConnection.DISCOVERY_PORT)) {
            CustomAndroidAPI.EnumEthernetDevices(1000, RuntimeEnvironment.getApplication());
            fail("a scan with no port to listen on");
        } catch (CustomException e) {
            assertEquals(8, e.GetErrorCode());
        }
        String[] found = CustomAndroidAPI.EnumEthernetDevices(1000, RuntimeEnvironment.getApplication());
        System.out.println("discovery found: " + Arrays.toString(found));
    }
}
