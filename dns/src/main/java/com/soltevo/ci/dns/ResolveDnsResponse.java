/*
 * Mutable holder that pairs a ResolveDnsJob with a DnsEntry, each read and written through a plain
 * getter and setter.
 */
package com.soltevo.ci.dns;

public class ResolveDnsResponse {
	private ResolveDnsJob resolveDnsJob;
	private DnsEntry dnsEntry;

	/**
	 * Leaves both fields null until their setters run.
	 */
	public ResolveDnsResponse() {

	}

	public ResolveDnsJob getResolveDnsJob() {
		return resolveDnsJob;
	}

	public void setResolveDnsJob(ResolveDnsJob resolveDnsJob) {
		this.resolveDnsJob = resolveDnsJob;
	}

	public DnsEntry getDnsEntry() {
		return dnsEntry;
	}

	public void setDnsEntry(DnsEntry dnsEntry) {
		this.dnsEntry = dnsEntry;
	}
}
