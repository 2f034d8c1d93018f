/*
 * Models an acquisition unit as exchanged in JSON: identity, network address, status, lease
 * timing, restart and upgrade details, pinning and version. Setting the id also derives the unit's
 * REST self path. Jackson annotations control what gets serialized: the public key and the
 * computed active flag are left out, and the self path is included through its field. isActive
 * combines status with lease timing against the current clock.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AcquisitionUnit {
    private String id;
    /**
     * The annotation is what brings this field into JSON, because the class has no getter for it.
     * It is filled only by setId.
     */
    @JsonProperty
    private String self;
    private String name;
    private String uuid;
    private String ip;
    private String status;
    private String type;
    private long leasePeriod;
    private long nextLeaseRenewal;
    /**
     * Kept out of JSON by the annotation, so the key never goes out in serialized output.
     */
    @JsonIgnore private String publicKey;
    private long restartRequestTime;
    private long auUpgradeToImageUploadedTime;
    private UpgradeType upgradeType;
    private boolean upgradeOverDue;
    private String upgradeOverDueMessage;
    private String versionToBeUpgradedTo;
    private boolean isPinned;
    private String auVersion;

    public String getId() {
        return id;
    }

    /**
     * Keeps the self path in step with the id. For example, id "42" gives
     * "/rest/v1/au/acquisitionUnits/42". A null id gives a path ending in "null".
     */
    public void setId(String id) {
        this.id = id;
        this.self = "/rest/v1/au/acquisitionUnits/" + id;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLeasePeriod() {
        return leasePeriod;
    }

    public void setLeasePeriod(long leasePeriod) {
        this.leasePeriod = leasePeriod;
    }

    public long getNextLeaseRenewal() {
        return nextLeaseRenewal;
    }

    public void setNextLeaseRenewal(long nextLeaseRenewal) {
        this.nextLeaseRenewal = nextLeaseRenewal;
    }

    public long getRestartRequestTime() {
        return restartRequestTime;
    }

    public void setRestartRequestTime(long restartRequestTime) {
        this.restartRequestTime = restartRequestTime;
    }

    /**
     * Marked ignored so Jackson does not write a derived "active" property.
     */
    @JsonIgnore
    public boolean isActive() {
        // True only when status is not exactly "Not connected" and the next renewal time is now or
        // later. A renewal 1000 ms ahead passes; one 1 ms past fails. A null status throws
        // NullPointerException.
        return !status.equals("Not connected") && nextLeaseRenewal - System.currentTimeMillis() >= 0;
    }

    public long getAuUpgradeToImageUploadedTime() {
        return auUpgradeToImageUploadedTime;
    }

    public void setAuUpgradeToImageUploadedTime(long auUpgradeToImageUploadedTime) {
        this.auUpgradeToImageUploadedTime = auUpgradeToImageUploadedTime;
    }

    public AcquisitionUnit.UpgradeType getUpgradeType() {
        return this.upgradeType;
    }

    public void setUpgradeType(AcquisitionUnit.UpgradeType upgradeType) {
        this.upgradeType = upgradeType;
    }

    public boolean isUpgradeOverDue() {
        return this.upgradeOverDue;
    }

    public void setUpgradeOverDue(boolean upgradeOverDue) {
        this.upgradeOverDue = upgradeOverDue;
    }

    public String getUpgradeOverDueMessage() {
        return upgradeOverDueMessage;
    }

    public void setUpgradeOverDueMessage(String upgradeOverDueMessage) {
        this.upgradeOverDueMessage = upgradeOverDueMessage;
    }

    public String getVersionToBeUpgradedTo() {
        return versionToBeUpgradedTo;
    }

    public void setVersionToBeUpgradedTo(String versionToBeUpgradedTo) {
        this.versionToBeUpgradedTo = versionToBeUpgradedTo;
    }

    /**
     * The getter is named getIsPinned, so Jackson's bean naming exposes the property as "isPinned"
     * rather than "pinned".
     */
    public boolean getIsPinned() {
        return this.isPinned;
    }

    public void setIsPinned(boolean pinned) {
        this.isPinned = pinned;
    }

    public String getAuVersion() {
    	return auVersion;
    }
    
    public void setAuVersion(String auVersion) {
    	this.auVersion = auVersion;
    }

    /**
     * toString gives the lowercase label ("auto" or "manual"), while name() still returns AUTO or
     * MANUAL.
     */
    public enum UpgradeType {
        AUTO("auto"),
        MANUAL("manual");

        private final String type;

        private UpgradeType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }
}
