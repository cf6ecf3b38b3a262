/*
 * Walks the device's network interfaces and their addresses in the order the system lists them,
 * stopping at the first match. Interface state is not checked, so the result can come from
 * whichever interface the system lists first.
 */
package app.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class IpUtils {
    /**
     * The first IPv4 address of this device that is not a loopback address, or "" when it has none.
     */
    public static String getClientIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration means no interfaces were found, which gives the same empty result
            // as finding no match.
            if (interfaces == null) {
                return "";
            }
            // Collections.list copies each enumeration into a list so the for-each loops can
            // iterate it.
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only non-loopback ones.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }
}
