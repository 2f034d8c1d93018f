/*
 * Immutable request holding a test id, a data source name and a data source string, set once
 * through the constructor and exposed only through getters.
 */
package com.soltevo.ci.collector.domain.datasource.request;

public class DataSourceTestRequest {
	private String testId;
	private String dataSourceName;
	private String dataSource;
	
	public DataSourceTestRequest(String testId, String dataSourceName, String dataSource) {
		super();
		this.testId = testId;
		this.dataSourceName = dataSourceName;
		this.dataSource = dataSource;
	}
	public String getTestId() {
		return testId;
	}
	public String getDataSourceName() {
		return dataSourceName;
	}
	public String getDataSource() {
		return dataSource;
	}
}
