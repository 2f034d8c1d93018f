/*
 * Carries the outcome of testing one data source: the area tested, a PASSED, WARNING or FAILED
 * status, and a message. It is a mutable bean with a no-argument constructor and setters, plus a
 * constructor that sets all three fields.
 */
package com.soltevo.ci.collector.domain.datasource;

/**
 * Result returned by testing a data source.
 *
 */
public class DataSourceTestResult {
    /**
     * Typed as the nested Package enum below, not the PackageName class of the data source
     * package.
     */
    private Package packageName;
    private Result result;
    private String message;

    public DataSourceTestResult() {
    }

    public DataSourceTestResult(Package thePackage, Result result, String message) {
        this.packageName = thePackage;
        this.result = result;
        this.message = message;
    }

    public Package getPackageName() {
        return packageName;
    }

    public void setPackageName(Package packageName) {
        this.packageName = packageName;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Result status.
     */
    public enum Result {
        WARNING, PASSED, FAILED
    }

    /**
     * Package name.
     */
    public enum Package {
        NONE("None"),
        CONFIGURATION("Configuration"),
        PERFORMANCE("Performance"),
        INTEGRATION("Integration");

        private final String name;

        Package(String name) {
            this.name = name;
        }

        /**
         * Returns the label, so CONFIGURATION prints as "Configuration" in string concatenation
         * and logs.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }
}
