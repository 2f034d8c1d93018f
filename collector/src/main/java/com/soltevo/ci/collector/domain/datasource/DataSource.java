/*
 * A mutable record for one data source: its id and the REST path derived from it, the owning
 * unit's id, a vendor/model descriptor, status text, timestamps for scheduling and polling, a set
 * of named attributes, and lists of packages, package statuses, audits and devices. Fields marked
 * JsonIgnore, and the getters derived from vendorModel, are left out of Jackson JSON. setId should
 * run before addAttribute, because each added attribute gets the id current at that moment.
 * getAttributesAsProperties flattens the attributes plus vendor and model into Properties.
 * isPostponed reads resumeTime against the clock, and equals and hashCode cover only a subset of
 * the fields.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.soltevo.ci.collector.domain.audit.DataSourceAudit;
import com.soltevo.ci.collector.domain.datasource.response.ChangeResponse;
import com.soltevo.ci.collector.domain.datasource.response.Device;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeVendorModel;
import com.soltevo.ci.collector.domain.patch.PatchHistory;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A data source tied to an acquisition unit through auId. The vendor, model and id getters derived
 * from vendorModel throw NullPointerException while vendorModel is unset.
 */
public class DataSource {
	
	/**
	 * Sentinel for "no resume time". isPostponed never reports postponement while resumeTime holds
	 * it.
	 */
	public static final long    DEFAULT_RESUME_TIME =       -1L;

    /**
     * Held in pollStatus. No constructor assigns it, so it is null until setPollStatus is called.
     */
    public enum PollStatus {
        DONE, ACQUIRING, POSTPONED, SUBMITTED
    }

	/**
	 * 0 until setId runs. addAttribute copies this value onto each attribute it adds, and
	 * removeAttribute sets the removed attribute's copy back to 0.
	 */
	private long id;
	private long auId;
	/**
	 * Rebuilt by setId from the id, so it is null on an object built by either constructor.
	 */
	private String self;
	private String name;
	private Type type;

	/**
	 * The only source for getDsTypeId, getVendorModelId, getVendor, getModel and the two
	 * datasource.* keys in getAttributesAsProperties.
	 */
	private DataSourceTypeVendorModel vendorModel;
	private String status;
	private String statusExt;

    @JsonIgnore
    private PollStatus pollStatus;
    @JsonIgnore
    private String foundationIp;
	@JsonIgnore
	private long impactIndex = -1L;
	private long time;
	/**
	 * The full constructors take this value as given. The no-argument constructor leaves it at 0,
	 * not DEFAULT_RESUME_TIME.
	 */
	private long resumeTime;
	private int manual;
	private boolean active;
	private long lastAcquired;
	private long lastPoll;
	/**
	 * Unlike the other collections it has no initializer, so getChangeResponses returns null until
	 * setChangeResponses is called.
	 */
	private List<ChangeResponse> changeResponses;

    @ArraySchema(
            schema = @Schema(description = "Data collector attribute", implementation = DataSourceAttribute.class))
	private Set<DataSourceAttribute> attributes = new HashSet<>();

	private AcquisitionUnit acquisitionUnit;

	@JsonIgnore
	private List<DataSourcePackage> packages = new ArrayList<>();

    @JsonIgnore
    private List<DataSourcePackageStatus> packageStatuses = new ArrayList<>();

    @JsonIgnore
	private List<DataSourceAudit> dataSourceAudits = new ArrayList<>();

    @JsonIgnore
	private List<Device> devices = new ArrayList<>();

	@JsonIgnore
    private DataSourceConfiguration config;
    @JsonIgnore
	private String note;
	
	@JsonIgnore
    private PatchHistory activePatch;
	
	/**
	 * Leaves every field at its default: type, vendorModel, self and the status strings are null,
	 * resumeTime is 0 and impactIndex is -1.
	 */
	public DataSource() {	
	}
	
	/**
	 * Same as the full constructor with type fixed to REGULAR.
	 */
	public DataSource(long auId, String name, DataSourceTypeVendorModel vendorModel, String status, String statusExt,
					  long time, long resumeTime, int manual, boolean active) {
		this(auId, name, Type.REGULAR, vendorModel, status, statusExt, time, resumeTime, manual, active);
	}

	/**
	 * id stays 0 and self null until setId is called. Collections start empty.
	 */
	public DataSource(long auId, String name, Type type, DataSourceTypeVendorModel vendorModel, String status, String statusExt,
	                  long time, long resumeTime, int manual, boolean active) {
		this.auId = auId;
		this.name = name;
		this.type = type;
		this.vendorModel = vendorModel;
		this.status = status;
		this.statusExt = statusExt;
		this.time = time;
        this.resumeTime = resumeTime;
		this.manual = manual;
		this.active = active;
	}

	public long getId() {
		return id;
	}

	/**
	 * Keeps self in step with id. For example, id 42 gives "/rest/v1/collector/datasources/42". A
	 * later setSelf overrides it.
	 */
	public void setId(long id) {
		this.id = id;
		this.self = "/rest/v1/collector/datasources/" + id;
	}
	
	public String getSelf() {
		return self;
	}
	
	public void setSelf(String self) {
		this.self = self;
	}
	
	/**
	 * JsonIgnore keeps Jackson from calling this during serialization, which would throw while
	 * vendorModel is null. The same applies to the other three vendorModel getters.
	 */
	@JsonIgnore
	public long getDsTypeId() {
        return vendorModel.getDataSourceTypeVendorModelId().getDsTypeId();
    }
	
	public long getAuId() {
		return auId;
	}

	public void setAuId(long auId) {
		this.auId = auId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public DataSourceTypeVendorModel getVendorModel() {
		return vendorModel;
	}

	public void setVendorModel(DataSourceTypeVendorModel vendorModel) {
		this.vendorModel = vendorModel;
	}

	@JsonIgnore
	public long getVendorModelId() {
        // Reads the same nested id object as getDsTypeId, so a null id object inside vendorModel
        // also throws here.
        return vendorModel.getDataSourceTypeVendorModelId().getId();
    }
	
	@JsonIgnore
	public String getVendor() {
        return vendorModel.getVendorName();
	}
	
	@JsonIgnore
	public String getModel() {
        return vendorModel.getModelName();
        
	}
	

	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusExt() {
		return this.statusExt;
	}
	
	public void setStatusExt(String statusExt) {
		this.statusExt = statusExt;
	}

    public PollStatus getPollStatus() {
        return pollStatus;
    }

    public void setPollStatus(PollStatus pollStatus) {
        this.pollStatus = pollStatus;
    }

    public String getFoundationIp() {
        return foundationIp;
    }

    public void setFoundationIp(String foundationIp) {
        this.foundationIp = foundationIp;
    }
    public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public int getManual() {
		return manual;
	}
	
	public List<ChangeResponse> getChangeResponses() {
		return changeResponses;
	}

	public void setChangeResponses(List<ChangeResponse> changeResponses) {
		this.changeResponses = changeResponses;
	}

	public void setManual(int manual) {
		this.manual = manual;
	}


	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public long getLastAcquired() {
		return this.lastAcquired;
	}
	
	public void setLastAcquired(long lastAcquired) {
		this.lastAcquired = lastAcquired;
	}
	
	public long getLastPoll() {
		return this.lastPoll;
	}
	
	public void setLastPoll(long lastPoll) {
		this.lastPoll = lastPoll;
	}

	public long getImpactIndex() {
		return impactIndex;
	}

	public void setImpactIndex(long impactIndex) {
		this.impactIndex = impactIndex;
	}

	public AcquisitionUnit getAcquisitionUnit() {
		return acquisitionUnit;
	}

	public void setAcquisitionUnit(AcquisitionUnit acquisitionUnit) {
		this.acquisitionUnit = acquisitionUnit;
	}

	public List<DataSourcePackage> getPackages() {
		return packages;
	}

    public List<DataSourcePackageStatus> getPackageStatuses() {
        return packageStatuses;
    }

    public List<DataSourceAudit> getDataSourceAudits() {
		return dataSourceAudits;
	}

	public List<Device> getDevices() {
        return devices;
    }

    /**
     * Replaces the list object itself, so a list obtained earlier from getDevices is no longer the
     * one this object holds.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

	public DataSourceConfiguration getConfig() {
		return config;
	}

	public void setConfig(DataSourceConfiguration config) {
		this.config = config;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

    public PatchHistory getActivePatch() {
        return activePatch;
    }

    public void setActivePatch(PatchHistory activePatch) {
        this.activePatch = activePatch;
    }

	public Set<DataSourceAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Set<DataSourceAttribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Stamps the current id onto the attribute. An attribute added before setId keeps 0, because
	 * setId does not update existing attributes.
	 */
	public void addAttribute(DataSourceAttribute dsa) {
		dsa.setDataSourceId(this.id);
		// Set.add ignores an attribute equal to one already held, but by then the id has already
		// been stamped on the argument.
		this.attributes.add(dsa);
	}

	/**
	 * The owner id is reset only after removal, so the set lookup sees the attribute as it was
	 * stored.
	 */
	public void removeAttribute(DataSourceAttribute dsa) {
		this.attributes.remove(dsa);
		dsa.setDataSourceId(0L);
	}

	/**
	 * Properties rejects null keys and values, so an attribute with a null name or value, or a
	 * null vendor or model, throws NullPointerException. Vendor and model are put last and
	 * overwrite attributes with the same names.
	 */
	@JsonIgnore
	public Properties getAttributesAsProperties() {
		Properties p = new Properties();
		// HashSet iteration order is unspecified, so if two attributes share a name, which value
		// ends up in the Properties depends on that order.
		for(DataSourceAttribute dsa: this.attributes) {
			p.put(dsa.getName(), dsa.getValue());
		}
        p.put("datasource.vendor", getVendor());
        p.put("datasource.model", getModel());
		return p;
	}
	
	public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }
    
    /**
     * Postponed only while the current epoch millis is below resumeTime. For example, resumeTime 0
     * never postpones, because now is always greater.
     */
    public boolean isPostponed() {
        // The sentinel is checked first. Calendar's time in millis is the current epoch time, so
        // with resumeTime set to now plus 60000 the source reads as postponed for about the next
        // minute.
        return this.resumeTime != DEFAULT_RESUME_TIME && Calendar.getInstance().getTimeInMillis() < this.resumeTime;
    }

	public enum DSStatus {
		Stopped, Running
	}
	
	/**
	 * Compares identity, schedule and attribute fields only. self, pollStatus, foundationIp,
	 * impactIndex, changeResponses, acquisitionUnit, packages, statuses, audits, devices, config,
	 * note and activePatch are ignored.
	 */
	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    // Matching exact classes means an instance of a subclass never equals a plain DataSource,
	    // even when the fields match.
	    if (o == null || getClass() != o.getClass()) return false;
	
	    DataSource that = (DataSource) o;
	
	    if (id != that.id) return false;
	    if (auId != that.auId) return false;
	    if (name != null ? !name.equals(that.name) : that.name != null) return false;
	    // Enum constants are single instances, so comparing references is enough and also handles
	    // null.
	    if (type != that.type) return false;
	    // Null-safe comparison: two null vendorModels are equal, and only one null is unequal.
	    if (vendorModel != null) {
	    	if (that.vendorModel == null) {
	    		return false;
	    	} else if (!vendorModel.equals(that.vendorModel)) {
	    		return false;
	    	}
	    } else if (that.vendorModel != null) {
	    	return false;
	    }
	    if (status != null ? !status.equals(that.status) : that.status != null) return false;
	    if (statusExt != null ? !statusExt.equals(that.statusExt) : that.statusExt != null) return false;
	    if (time != that.time) return false;
	    if (lastAcquired != that.lastAcquired) return false;
	    if (lastPoll != that.lastPoll) return false;
	    if (resumeTime != that.resumeTime) return false;
	    if (manual != that.manual) return false;
	    if (active != that.active) return false;
	    // Set equality ignores order, so two sources whose attributes were added in different
	    // orders still compare equal.
	    if (attributes != null ? !attributes.equals(that.attributes) : that.attributes != null) return false;
	
	    return true;
	}

	/**
	 * Must use the same fields as equals. The type's name is hashed because it stays the same
	 * across runs, unlike an enum's identity hash.
	 */
	@Override
	public int hashCode() {
	    // Each long is folded into an int by XOR-ing its high and low halves. For example, id 42
	    // gives 42, and id 4294967296 (1 shifted left 32) gives 1. Every field used here has a
	    // setter, so changing one while the object is a key in a hash-based collection leaves it
	    // under its old hash.
	    int result = (int) (id ^ (id >>> 32));
	    result = 31 * result + (int) (auId ^ (auId >>> 32));
	    result = 31 * result + (name != null ? name.hashCode() : 0);
	    result = 31 * result + (type != null ? type.name().hashCode() : 0);
	    result = 31 * result + (vendorModel != null ? vendorModel.hashCode() : 0);
	    result = 31 * result + (status != null ? status.hashCode() : 0);
	    result = 31 * result + (statusExt != null ? statusExt.hashCode() : 0);
	    result = 31 * result + (int) (time ^ (time >>> 32));
	    result = 31 * result + (int) (lastAcquired ^ (lastAcquired >>> 32));
	    result = 31 * result + (int) (lastPoll ^ (lastPoll >>> 32));
	    result = 31 * result + (int) (resumeTime ^ (resumeTime >>> 32));
	    // manual is already an int, so it is added without folding.
	    result = 31 * result + manual;
	    // Same constants Boolean.hashCode uses.
	    result = 31 * result + (active ? 1231 : 1237);
	    result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
	    return result;
	}
	
	/**
	 * The nine-argument constructor always sets REGULAR. equals compares the constant, and
	 * hashCode hashes its name.
	 */
	public enum Type {
		REGULAR,
		ETHERNET,
		ONTAP
	}

    /**
     * Uses only plain getters, so it still works when vendorModel is null. All nested collections
     * are included, so the text can be long.
     */
    @Override
    public String toString() {
        // Every value, numbers included, is wrapped in single quotes, and a null field prints as
        // null. The last entry has no trailing comma before the closing brace.
        final StringBuilder sb = new StringBuilder("{ ");
        sb.append("id='").append(getId()).append("\', ");
        sb.append("auId='").append(getAuId()).append("\', ");
        sb.append("self='").append(getSelf()).append("\', ");
        sb.append("name='").append(getName()).append("\', ");
        sb.append("type='").append(getType()).append("\', ");
        sb.append("vendorModel='").append(getVendorModel()).append("\', ");
        sb.append("status='").append(getStatus()).append("\', ");
        sb.append("statusExt='").append(getStatusExt()).append("\', ");
        sb.append("pollStatus='").append(getPollStatus()).append("\', ");
        sb.append("foundationIp='").append(getFoundationIp()).append("\', ");
        sb.append("impactIndex='").append(getImpactIndex()).append("\', ");
        sb.append("time='").append(getTime()).append("\', ");
        sb.append("resumeTime='").append(getResumeTime()).append("\', ");
        sb.append("manual='").append(getManual()).append("\', ");
        sb.append("active='").append(isActive()).append("\', ");
        sb.append("lastAcquired='").append(getLastAcquired()).append("\', ");
        sb.append("lastPoll='").append(getLastPoll()).append("\', ");
        // Printed through the Set's own toString, so the order of the attributes follows HashSet
        // iteration and can differ between two equal objects.
        sb.append("attributes='").append(getAttributes()).append("\', ");
        sb.append("acquisitionUnit='").append(getAcquisitionUnit()).append("\', ");
        sb.append("packages='").append(getPackages()).append("\', ");
        sb.append("packageStatuses='").append(getPackageStatuses()).append("\', ");
        sb.append("dataSourceAudits='").append(getDataSourceAudits()).append("\', ");
        sb.append("devices='").append(getDevices()).append("\', ");
        sb.append("config='").append(getConfig()).append("\', ");
        sb.append("note='").append(getNote()).append("\', ");
        sb.append("activePatch='").append(getActivePatch()).append("\'");
        sb.append('}');
        return sb.toString();
    }
}
