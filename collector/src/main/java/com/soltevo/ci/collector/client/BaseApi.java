package com.soltevo.ci.collector.client;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all the *Api classes.
 * It just holds the CollectorRestClient and some helper methods
 */
public class BaseApi {
    /**
     * Shared by all *Api subclasses, which call the collector through this client.
     */
    final CollectorRestClient client;
    static final Map<String, String> EMPTY_MAP = Collections.emptyMap();

    public BaseApi(CollectorRestClient collectorRestClient) {
        this.client = collectorRestClient;
    }

    /**
     * A whitespace-only body does not count as empty and goes on to JSON parsing.
     */
    static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
