/*
 * Mutable request pairing a test id with a list of DataSourceTestResult entries; the no-arg
 * constructor and setters let it be filled field by field, and testResults stays null until it is
 * set.
 */
package com.soltevo.ci.collector.domain.datasource.request;

import com.soltevo.ci.collector.domain.datasource.DataSourceTestResult;

import java.util.List;

public class DataSourceTestResultRequest {
	private String testId;

	private List<DataSourceTestResult> testResults;
        
        public DataSourceTestResultRequest() {
        }
	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public List<DataSourceTestResult> getTestResults() {
		return testResults;
	}

	public void setTestResults(List<DataSourceTestResult> testResults) {
		this.testResults = testResults;
	}
}
