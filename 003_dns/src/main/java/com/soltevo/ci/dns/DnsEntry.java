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
	 * Merges into any list already stored for the key, then removes duplicates. Example: stored
	 * [a, b] plus [b, c] gives three entries, in no set order.
	 */
	public void addAllDns(String from, List<InetAddressEntry> to){
		List<InetAddressEntry> resolved = dnsEntryMap.containsKey(from) ? dnsEntryMap.get(from) : new ArrayList<>();
		resolved.addAll(to);
		replaceAllDns(from, resolved);
	}

	/**
	 * Duplicates are judged by InetAddressEntry equals and hashCode. A new list is stored, so the
	 * caller's list is not kept.
	 */
	public void replaceAllDns(String from, List<InetAddressEntry> to){
		// drop duplicate addresses
		Set<InetAddressEntry> all = new HashSet<>(to);
		dnsEntryMap.put(from, new ArrayList<>(all));
	}
}
