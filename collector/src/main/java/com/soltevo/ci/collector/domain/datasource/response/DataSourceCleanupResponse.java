/*
 * Carries a cleanup message and a list of CleanupDetail entries, and renders both in toString.
 */
package com.soltevo.ci.collector.domain.datasource.response;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DataSourceCleanupResponse {
    private String message;

    /**
     * Starts as an empty list, so getDetails returns a list until setDetails replaces it.
     */
    private List<CleanupDetail> details = new ArrayList<>();

    public DataSourceCleanupResponse() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public List<CleanupDetail> getDetails() {
        return details;
    }

    public void setDetails(final List<CleanupDetail> details) {
        this.details = details;
    }

    @Override
    public String toString() {
        // Joins each detail's own toString with ", "; a null list prints as "null" because
        // StringUtils.join returns null for it.
        return "DataSourceCleanupResponse{" +
                "message='" + message + '\'' +
                ", details=" + StringUtils.join(details, ", ") +
                '}';
    }
}
