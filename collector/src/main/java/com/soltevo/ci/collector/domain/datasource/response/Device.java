package com.soltevo.ci.collector.domain.datasource.response;

/**
 * A device a data source acquires.
 */
public class Device {
}
