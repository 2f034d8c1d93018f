package com.soltevo.ci.collector.domain.datasource;

/**
 * A package of a data source configuration.
 */
public class DataSourceConfigPackage {
}
