/*
 * Reads data sources from the collector service with authenticated GET calls. Each method builds a
 * path from UrlPaths and sends it through the shared CollectorRestClient. That client attaches a
 * bearer token, either taken from the RequestContext or minted for five minutes. The JSON body is
 * then mapped with CollectorObjectMapper. An empty or null body becomes an empty list, or null for
 * the single lookup.
 */
package com.soltevo.ci.collector.client;

import com.soltevo.ci.client.RequestContext;
import com.soltevo.ci.collector.domain.datasource.DataSource;
import com.soltevo.ci.collector.domain.datasource.response.DataSourceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataSourceApi extends BaseApi {

    public DataSourceApi(CollectorRestClient collectorRestClient) {
        super(collectorRestClient);
    }

    public List<DataSourceResponse> getAllDataSources(RequestContext requestContext) throws CollectorRestClientException {
        try {
            String response = this.client.doGet(requestContext, UrlPaths.DATASOURCES_PATH, EMPTY_MAP);
            if (isNullOrEmpty(response)) {
                return new ArrayList<>();
            }
            // Arrays.asList gives a fixed-size list, so callers can set elements but not add or
            // remove them, unlike the empty ArrayList returned above.
            return Arrays.asList(CollectorObjectMapper.getInstance().readValue(response, DataSourceResponse[].class));
        } catch (Exception e) {
            // The message-and-cause constructor is used, so getStatusCode reports 500 whatever the
            // server sent; the original exception stays reachable as the cause.
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }

    public List<DataSourceResponse> getAllDataSourceResponsesForAcquisitionUnit(RequestContext requestContext,
            long auId) throws CollectorRestClientException {
        try {
            // For auId 7 this yields /rest/v1/collector/datasources/acquisitionUnit/7.
            final String url = String.format("%s/acquisitionUnit/%d", UrlPaths.DATASOURCES_PATH, auId);
            String response = this.client.doGet(requestContext, url, EMPTY_MAP);
            if (isNullOrEmpty(response)) {
                return new ArrayList<>();
            }
            return Arrays.asList(CollectorObjectMapper.getInstance().readValue(response, DataSourceResponse[].class));
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }

    public List<DataSource> getAllDataSourcesForAcqusitionUnit(RequestContext requestContext, long auId) throws CollectorRestClientException{
        try {
            // Unlike the method above, this calls /rest/v1/collector/datasources/au/{auId} and
            // decodes full DataSource objects rather than DataSourceResponse.
            final String url = String.format("%s/%d", UrlPaths.DATASOURCE_ACQUISITION_PATH, auId);
            String response = this.client.doGet(requestContext, url, EMPTY_MAP);
            if (isNullOrEmpty(response)) {
                return new ArrayList<>();
            }
            return Arrays.asList(CollectorObjectMapper.getInstance().readValue(response, DataSource[].class));
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }

    public DataSourceResponse getDataSource(RequestContext requestContext, long dataSourceId, String expands) throws CollectorRestClientException {
        try {
            final String url = String.format("%s/%d", UrlPaths.DATASOURCES_PATH, dataSourceId);
            String response;
            // isNotBlank treats null, empty and whitespace-only strings alike, so only a real
            // value adds the expand query parameter; Map.of would reject a null value.
            if (StringUtils.isNotBlank(expands)) {
                response = this.client.doGet(requestContext, url, Map.of("expand", expands));
            } else {
                response = this.client.doGet(requestContext, url, EMPTY_MAP);
            }
            if (isNullOrEmpty(response)) {
                // no content, return null
                return null;
            }
            return CollectorObjectMapper.getInstance().readValue(response, DataSourceResponse.class);
        } catch (Exception e) {
            throw new CollectorRestClientException(e.getMessage(), e);
        }
    }
}
