/*
 * Wraps ConnectivityManager queries about the active network and finds the device's IPv4 address
 * by walking the network interfaces. Each call fetches the system service again; nothing is cached
 * between calls.
 */
package dorralin.pro.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        // With no active network the info is null and the result is false; a network that exists
        // but is still connecting also gives false.
        return info != null && info.isConnected();
    }

    // a network the user pays by volume (mobile data, metered hotspot)
    public static boolean isMeteredNetwork(Context context) {
        return getManager(context).isActiveNetworkMetered();
    }

    /**
     * The IPv4 address of this device on its first running, non-loopback interface (the TV's address in its QR code),
     * or null without one.
     */
    public static String getLocalIpAddress() throws SocketException {
        // Interfaces and their addresses are scanned in the order the platform enumerates them,
        // and the first IPv4 match wins. IPv6 addresses are skipped, so a device with only IPv6
        // addresses gets null.
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!face.isUp() || face.isLoopback()) continue;
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
