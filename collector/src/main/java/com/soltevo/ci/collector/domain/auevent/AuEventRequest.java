/*
 * Describes one acquisition-unit event that is sent to a set of units grouped by tenant, with an
 * event type, a string payload, and request metadata. The four-argument constructor stamps each
 * new request with a random UUID and the current time. The no-argument constructor starts with an
 * empty map and leaves the other fields to the setters. Equality covers every field, including id
 * and timestamp. The text form leaves out the payload and the unit map.
 */
package com.soltevo.ci.collector.domain.auevent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Instances built through the four-argument constructor differ by id and timestamp, so equals
 * separates two requests that carry the same event.
 */
public class AuEventRequest {
    private String requestId;
    private String requestFrom;
    private long requestTimestamp;
    private String eventType;
    private String eventData;
    /**
     * Keyed by tenant; each value holds the unit identifiers under that tenant.
     */
    private Map<String, Set<String>> tenantToAusList;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public Map<String, Set<String>> getTenantToAusList() {
        return tenantToAusList;
    }

    /**
     * Stores the caller's map as given; the four-argument constructor instead copies the entries
     * into its own HashMap.
     */
    public void setTenantToAusList(Map<String, Set<String>> tenantToAusList) {
        this.tenantToAusList = tenantToAusList;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestFrom() {
        return requestFrom;
    }

    public void setRequestFrom(String requestFrom) {
        this.requestFrom = requestFrom;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public AuEventRequest() {
        // Starts with an empty map rather than null, so getTenantToAusList returns a usable map
        // before any setter runs.
        this.tenantToAusList = new HashMap<>();
    }

    public AuEventRequest(String eventType, String eventData, Map<String, Set<String>> tenantToAusList, String requestFrom) {
        this.tenantToAusList = new HashMap<>();
        this.eventType = eventType;
        this.eventData = eventData;
        // Copies the entries into this object's own HashMap, so later changes to the caller's map
        // do not show here. A null map makes putAll throw NullPointerException.
        this.tenantToAusList.putAll(tenantToAusList);
        this.requestFrom = requestFrom;
        // The timestamp is epoch milliseconds taken when the object is built.
        this.requestTimestamp = System.currentTimeMillis();
        this.requestId = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuEventRequest that = (AuEventRequest) o;
        return requestTimestamp == that.requestTimestamp &&
                Objects.equals(requestId, that.requestId) &&
                Objects.equals(requestFrom, that.requestFrom) &&
                Objects.equals(eventType, that.eventType) &&
                Objects.equals(eventData, that.eventData) &&
                Objects.equals(tenantToAusList, that.tenantToAusList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestId, requestFrom, requestTimestamp, eventType, eventData, tenantToAusList);
    }

    @Override
    public String toString() {
        // Only the type and the request metadata are printed, so the payload and the tenant map
        // never appear in logs built from this string.
        return "AuEventRequest{" +
                "eventType='" + eventType + '\'' +
                ", requestId='" + requestId + '\'' +
                ", requestFrom='" + requestFrom + '\'' +
                ", requestTimestamp=" + requestTimestamp +
                '}';
    }
}
