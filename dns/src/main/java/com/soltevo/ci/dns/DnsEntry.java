/*
 * Maps each source name to a list of InetAddressEntry results, with an optional auUuid and ttl,
 * and keeps each list free of duplicates as InetAddressEntry equality defines them.
 */
package com.soltevo.ci.dns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DnsEntry {

    private String auUuid;
    private Long ttl;
    private Map<String, List<InetAddressEntry>> dnsEntryMap = new HashMap<>();

    public DnsEntry() {
    }

    public DnsEntry(String auUuid) {
        this.auUuid = auUuid;
    }

    public String getAuUuid() {
        return auUuid;
    }

    public void setAuUuid(String auUuid) {
        this.auUuid = auUuid;
    }

    public Long getTtl() {
        return ttl;
    }

    public void setTtl(Long ttl) {
        this.ttl = ttl;
    }

    public Map<String, List<InetAddressEntry>> getDnsEntryMap() {
        return dnsEntryMap;
    }

    public void setDnsEntryMap(Map<String, List<InetAddressEntry>> dnsEntryMap) {
        this.dnsEntryMap = dnsEntryMap;
    }

    /**
     * A missing key gets a de-duplicated copy of to; an existing list keeps its order and only the
     * entries it lacks are appended. Example: existing [A, B] plus to [B, C, C] gives [A, B, C].
     */
    public void addAllDns(String from, List<InetAddressEntry> to) {
        dnsEntryMap.compute(from, (k, v) -> {
            Set<InetAddressEntry> newEntries = new HashSet<>(to);
            if (v == null) {
                return new ArrayList<>(newEntries);
            }
            Set<InetAddressEntry> curEntries = new HashSet<>(v);
            newEntries.removeAll(curEntries);
            v.addAll(newEntries);
            return v;
        });
    }

    /**
     * Drops the old list for from and stores the distinct entries of to, in HashSet iteration
     * order rather than the order of to.
     */
    public void replaceAllDns(String from, List<InetAddressEntry> to) {
        Set<InetAddressEntry> all = new HashSet<>(to);
        dnsEntryMap.put(from, new ArrayList<>(all));
    }

}
