package com.soltevo.ci.collector.domain.datasource.response;

/**
 * One item of a data source cleanup.
 */
public class CleanupDetail {
}
