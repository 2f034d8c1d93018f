/*
 * Reads data source types from the collector service, through both the older datasourceTypes path
 * and the newer datasource_types path. Every method issues an authenticated GET via
 * CollectorRestClient and decodes the body with CollectorObjectMapper. Any exception is wrapped in
 * a CollectorRestClientException with status 500. The paths differ on an empty body: the older
 * list method returns an empty ArrayList, while the newer methods return null, so callers moving
 * over must handle null.
 */
package com.soltevo.ci.collector.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.ci.client.RequestContext;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DataSourceTypeApi extends BaseApi {

    public DataSourceTypeApi(CollectorRestClient collectorRestClient) {
        super(collectorRestClient);
    }

    /**
     * @deprecated Use {@link com.soltevo.ci.collector.client.DataSourceTypeApi#getDataSourceTypes(RequestContext)} instead.
     */
    @Deprecated
    public List<DataSourceType> getAllDataSourceTypes(RequestContext requestContext) throws CollectorRestClientException {
        try {
            String response = this.client.doGet(requestContext, UrlPaths.DATASOURCE_TYPES_PATH, Map.of());
            if (isNullOrEmpty(response)) {
                return new ArrayList<>();
            }
            // Decoding into an array and wrapping it with Arrays.asList yields a fixed-size list.
            return Arrays.asList(CollectorObjectMapper.getInstance().readValue(response, DataSourceType[].class));
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }

    /**
     * @deprecated Use {@link com.soltevo.ci.collector.client.DataSourceTypeApi#getDataSourceTypes(RequestContext, Set)} instead.
     */
    @Deprecated
    public DataSourceType getDataSourceType(RequestContext requestContext, long dataSourceTypeId) throws CollectorRestClientException {
        try {
            final String url = String.format("%s/%d", UrlPaths.DATASOURCE_TYPES_PATH, dataSourceTypeId);
            String response = this.client.doGet(requestContext, url, EMPTY_MAP);
            // An empty body means no such type and yields null rather than an exception.
            if (isNullOrEmpty(response)) {
                return null;
            }
            return CollectorObjectMapper.getInstance().readValue(response, DataSourceType.class);
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }

    public List<DataSourceType> getDataSourceTypes(RequestContext requestContext) throws
        CollectorRestClientException {
        try {
            String response = this.client.doGet(requestContext, UrlPaths.DATASOURCE_TYPES_PATH_V2, Map.of());
            if (isNullOrEmpty(response)) {
                return null;
            }
            // The anonymous TypeReference subclass keeps the List<DataSourceType> element type at
            // run time, so Jackson builds DataSourceType objects instead of maps.
            return CollectorObjectMapper.getInstance()
                .readValue(response, new TypeReference<List<DataSourceType>>() {
                });
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }

    public List<DataSourceType> getDataSourceTypes(RequestContext requestContext, Set<Long> dataSourceTypeIds)
        throws CollectorRestClientException {
        try {
            // Ids are sent as one comma-joined query parameter: the set {3, 5} becomes ids=3,5 in
            // the set's iteration order. An empty set sends an empty ids value, and a null set
            // throws NullPointerException, which is wrapped like any other failure.
            String response = this.client.doGet(requestContext, UrlPaths.DATASOURCE_TYPES_PATH_V2,
                Map.of("ids", dataSourceTypeIds.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(","))));

            if (isNullOrEmpty(response)) {
                return null;
            }
            return CollectorObjectMapper.getInstance()
                .readValue(response, new TypeReference<List<DataSourceType>>() {
                });
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }
}
