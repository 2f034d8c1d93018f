package com.soltevo.ci.collector.domain.datasource.response;

import com.soltevo.ci.collector.domain.datasource.DataSource;

/**
 * A data source as the collector's REST API returns it.
 */
public class DataSourceResponse extends DataSource {
}
