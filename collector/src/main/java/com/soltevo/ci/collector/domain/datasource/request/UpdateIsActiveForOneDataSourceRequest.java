/*
 * Request carrying one data source id and the active flag to apply to it; both default to 0 and
 * false until set.
 */
package com.soltevo.ci.collector.domain.datasource.request;

public class UpdateIsActiveForOneDataSourceRequest {

	private long dataSourceId;
	private boolean isActive;

	public long getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(long dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
}
