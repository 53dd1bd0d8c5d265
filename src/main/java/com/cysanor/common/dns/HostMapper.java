package com.cysanor.common.dns;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 域名映射：把受管域名解析为IP并缓存，请求改用IP访问并带上原Host头。
 * 受管域名：addHost加入的域名（含其子域名）与setResolveDomains给出的域名；
 * addMapping(from, to)让from使用to的解析结果。mode为1时启用。
 */
public class HostMapper {
    private static final HostMapper instance = new HostMapper();

    private int mode = 0;
    private final Set<String> hosts = new HashSet<String>();
    private final Set<String> resolveDomains = new HashSet<String>();
    private final Map<String, String> mappings = new HashMap<String, String>();
    private final Map<String, String> resolved = new HashMap<String, String>();

    public static HostMapper getInstance() {
        return instance;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void addHost(String host) {
        hosts.add(host);
    }

    public synchronized void addMapping(String from, String to) {
        mappings.put(from, to);
    }

    public synchronized void setResolveDomains(String[] domains) {
        resolveDomains.clear();
        if (domains != null) {
            resolveDomains.addAll(Arrays.asList(domains));
        }
    }

    /** 清空已缓存的解析结果 */
    public synchronized void reset() {
        resolved.clear();
    }

    /**
     * @return host对应的IP；未启用、非受管域名或解析失败时返回null
     */
    public String resolve(String host) {
        String target;
        synchronized (this) {
            // Mode must be exactly 1. Any other value turns mapping off, and null or unmanaged
            // hosts are never looked up.
            if (mode != 1 || host == null || !isManaged(host)) {
                return null;
            }
            // A mapped host is resolved and cached under its target, so several hosts can share
            // one cached IP.
            target = mappings.containsKey(host) ? mappings.get(host) : host;
            String ip = resolved.get(target);
            if (ip != null) {
                return ip;
            }
        }
        // The lookup runs outside the lock so a slow DNS query does not block other callers. Two
        // threads may look up the same name; the later result is the one kept.
        try {
            String ip = InetAddress.getByName(target).getHostAddress();
            synchronized (this) {
                resolved.put(target, ip);
            }
            return ip;
        } catch (Exception e) {
            // Failures are not cached, so the next call tries the lookup again.
            return null;
        }
    }

    /**
     * Reads the shared sets, so it must only be called while holding this object's lock.
     */
    private boolean isManaged(String host) {
        if (resolveDomains.contains(host) || mappings.containsKey(host)) {
            return true;
        }
        for (String h : hosts) {
            // The dot is required. With h "example.com", "a.example.com" matches but
            // "badexample.com" does not.
            if (host.equals(h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }
}
