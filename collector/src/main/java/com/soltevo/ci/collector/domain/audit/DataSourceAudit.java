package com.soltevo.ci.collector.domain.audit;

/**
 * An audit record of a data source.
 */
public class DataSourceAudit {

    /**
     * The package an audit record is filed under.
     */
    public static class Package {

        public static final Package LEGACY_INVENTORY = new Package("Legacy Inventory");

        public static final Package LEGACY_PERFORMANCE = new Package("Legacy Performance");

        private String auditName;

        public Package(String auditName) {
            this.auditName = auditName;
        }

        public String getAuditName() {
            return auditName;
        }

        public void setAuditName(String auditName) {
            this.auditName = auditName;
        }
    }
}
