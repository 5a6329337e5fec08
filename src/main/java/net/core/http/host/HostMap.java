package net.core.http.host;

import java.util.HashMap;
import java.util.Map;

/**
 * The hosts whose requests the library may route; the log reporter reads it to give a routed
 * request back its host name.
 */
public class HostMap {
    public static Map<String, String> hosts = new HashMap<String, String>();

    /**
     * With route false, nothing is added. Each name maps to itself, and a repeated name adds no
     * new entry.
     */
    public static void init(boolean route, String... names) {
        if (!route) {
            return;
        }
        for (String name : names) {
            hosts.put(name, name);
        }
    }
}
