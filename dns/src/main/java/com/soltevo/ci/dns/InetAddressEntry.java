/*
 * Describes one resolved address, host name and canonical name, and also carries lookup markers: a
 * hostAddress beginning with a comma encodes a lookup kind rather than an address. Static
 * factories build the marker entries and the is* checks recognise them by exact hostAddress.
 * Equality and hashing over all three fields let sets, such as those DnsEntry builds, drop
 * duplicates.
 */
package com.soltevo.ci.dns;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class InetAddressEntry {

    private String hostAddress;
    private String hostName;
    private String canonicalHostName;
    /**
     * Shared sentinel with all three fields empty, so isValid returns false for it.
     */
    private static final InetAddressEntry INET_ADDRESS_INVALID = new InetAddressEntry("", "", "");

    public static InetAddressEntry addressInvalid() {
        return INET_ADDRESS_INVALID;
    }

    public static boolean isLookupEncoding(InetAddressEntry inetAddressEntry) {
        return inetAddressEntry.getHostAddress().startsWith(",");
    }

    public static String lookupEncoding(String address) {
        return "," + address;
    }

    public static InetAddressEntry barenameLookup() {
        return new InetAddressEntry(",*", "", "");
    }

    /**
     * A dot is inserted only when the domain lacks one: host with example.com or with .example.com
     * both give canonicalHostName host.example.com.
     */
    public static InetAddressEntry createConcatDomainLookup(String hostAddress, String domain) {
        return new InetAddressEntry(",.", "", hostAddress + (domain.startsWith(".") ? domain : ("." + domain)));
    }

    public static InetAddressEntry reverseLookup() {
        return new InetAddressEntry(",:", "", "");
    }

    public static boolean isBarenameLookup(InetAddressEntry inetAddressEntry) {
        return inetAddressEntry.getHostAddress().equals(",*");
    }

    public static boolean isConcatDomainLookup(InetAddressEntry inetAddressEntry) {
        return inetAddressEntry.getHostAddress().equals(",.");
    }

    public static boolean isReverseLookup(InetAddressEntry inetAddressEntry) {
        return inetAddressEntry.getHostAddress().equals(",:");
    }

    public InetAddressEntry() {

    }

    public InetAddressEntry(String hostAddress, String hostName, String canonicalHostName) {
        this.hostAddress = hostAddress;
        this.hostName = hostName;
        this.canonicalHostName = canonicalHostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getCanonicalHostName() {
        return canonicalHostName;
    }

    public void setCanonicalHostName(String canonicalHostName) {
        this.canonicalHostName = canonicalHostName;
    }

    /**
     * JsonIgnore keeps this derived flag out of JSON; an entry counts as valid when any of its
     * three fields is non-empty.
     */
    @JsonIgnore
    public boolean isValid() {
        return StringUtils.isNotEmpty(hostAddress) || StringUtils.isNotEmpty(hostName) || StringUtils.isNotEmpty(canonicalHostName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InetAddressEntry that = (InetAddressEntry) o;
        return Objects.equals(hostAddress, that.hostAddress) && Objects.equals(hostName, that.hostName)
                && Objects.equals(canonicalHostName, that.canonicalHostName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostAddress, hostName, canonicalHostName);
    }

    @Override
    public String toString() {
        return "InetAddressEntry{" +
                "hostAddress='" + hostAddress + '\'' +
                ", hostName='" + hostName + '\'' +
                ", canonicalHostName='" + canonicalHostName + '\'' +
                '}';
    }
}
