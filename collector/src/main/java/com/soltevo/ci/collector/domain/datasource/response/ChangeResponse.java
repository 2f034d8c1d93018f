package com.soltevo.ci.collector.domain.datasource.response;

/**
 * A change reported for a data source.
 */
public class ChangeResponse {
}
