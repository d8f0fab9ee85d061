package com.hikvision.isms.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Cache of the white-listed hosts, shared by the request threads.
 */
public class WhilteIPListCache {
    private static volatile Set<String> hosts = Collections.emptySet();

    private WhilteIPListCache() {
    }

    /**
     * @param host the host to look up
     * @return true when the host is cached
     */
    public static boolean hasHost(String host) {
        return hosts.contains(host);
    }

    /**
     * Replaces the cached hosts.
     *
     * @param newHosts the hosts to cache
     */
    public static void reloadCache(Set<String> newHosts) {
        hosts = Collections.unmodifiableSet(new HashSet<>(newHosts));
    }
}
