package com.soltevo.ci.collector.domain.datasource;

/**
 * The status of one package of a data source.
 */
public class DataSourcePackageStatus {
}
