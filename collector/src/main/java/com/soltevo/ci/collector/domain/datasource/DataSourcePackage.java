/*
 * Models one package of a data source as a package identity plus a dependency list and a
 * name-sorted attribute map. PackageName maps the seven built-in keys, matched ignoring case, to
 * fixed display names, mandatory flags and shared legacy audit packages. Any other name keeps the
 * values passed in. DataSourcePackage copies the mandatory flag from its PackageName when it is
 * built and forwards display-name reads and writes to it. The dependency list and attribute map
 * are handed out live for callers to fill.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.audit.DataSourceAudit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Package instance that holds the attributes associated with a specific package of a Data Source.
 */
public class DataSourcePackage {

    /**
     * The package name.
     */
    private final PackageName packageName;

    /**
     * A list of package names that this package is dependent on.
     */
    private final List<PackageName> dependencies = new LinkedList<>();

    /**
     * Mandatory flag, derived from the packageName, stored in POJO for convenience
     */
    private final boolean isMandatory;

    /**
     * The list of attributes for this package - this collection is sorted by attribute name.
     */
    private final Map<String, DataSourceAttribute> attributes = new TreeMap<>();

    /**
     * Package names with their display names, mandatory flags and audit packages.
     */
    public static class PackageName {

        /**
         * Each lowercase key is the canonical name the constructor stores for a built-in package,
         * and the *_DISP_NAME constant below it is the display name that key always gets.
         */
        public static final String FOUNDATION = "foundation";

        public static final String FOUNDATION_DISP_NAME = "Inventory";

        public static final String HOST_VIRTUALIZATION = "hostvirtualization";

        public static final String HOST_VIRTUALIZATION_DISP_NAME = "VM Performance";

        public static final String PERFORMANCE = "performance";

        public static final String PERFORMANCE_DISP_NAME = "Switch Performance";

        public static final String STORAGE_PERFORMANCE = "storageperformance";

        public static final String STORAGE_PERFORMANCE_DISP_NAME = "Array Performance";

        public static final String INTEGRATION = "integration";

        public static final String INTEGRATION_DISP_NAME = "Integration";

        public static final String NAS = "nas";

        public static final String NAS_DISP_NAME = "NAS Inventory";

        public static final String CLOUD = "cloud";

        public static final String CLOUD_DISP_NAME = "Cloud";


        private final String name;

        /**
         * Not final, unlike the other fields, because setDisplayName can rename a package after
         * construction.
         */
        private String displayName;

        private final boolean isMandatory;

        private final DataSourceAudit.Package auditPackage;

        /**
         * Matches name against the seven built-in keys ignoring case; a match stores the canonical
         * lowercase key with that key's fixed display name, mandatory flag and legacy audit
         * package, and the other three arguments are ignored. For example, "NAS" becomes name
         * "nas", display name "NAS Inventory", not mandatory, with LEGACY_INVENTORY. Only
         * foundation and integration are mandatory, and only the three performance keys map to
         * LEGACY_PERFORMANCE. A null name throws NullPointerException at the first comparison.
         */
        public PackageName(String name, String displayName, boolean isMandatory, DataSourceAudit.Package auditPackage) {
            if(name.equalsIgnoreCase(FOUNDATION)) {
                this.name = FOUNDATION;
                this.displayName = FOUNDATION_DISP_NAME;
                this.isMandatory = true;
                this.auditPackage = DataSourceAudit.Package.LEGACY_INVENTORY;
            } else if(name.equalsIgnoreCase(HOST_VIRTUALIZATION)) {
                this.name = HOST_VIRTUALIZATION;
                this.displayName = HOST_VIRTUALIZATION_DISP_NAME;
                this.isMandatory = false;
                this.auditPackage = DataSourceAudit.Package.LEGACY_PERFORMANCE;
            } else if(name.equalsIgnoreCase(PERFORMANCE)) {
                this.name = PERFORMANCE;
                this.displayName = PERFORMANCE_DISP_NAME;
                this.isMandatory = false;
                this.auditPackage = DataSourceAudit.Package.LEGACY_PERFORMANCE;
            } else if(name.equalsIgnoreCase(STORAGE_PERFORMANCE)) {
                this.name = STORAGE_PERFORMANCE;
                this.displayName = STORAGE_PERFORMANCE_DISP_NAME;
                this.isMandatory = false;
                this.auditPackage = DataSourceAudit.Package.LEGACY_PERFORMANCE;
            } else if(name.equalsIgnoreCase(INTEGRATION)) {
                this.name = INTEGRATION;
                this.displayName = INTEGRATION_DISP_NAME;
                this.isMandatory = true;
                this.auditPackage = DataSourceAudit.Package.LEGACY_INVENTORY;
            } else if(name.equalsIgnoreCase(NAS)) {
                this.name = NAS;
                this.displayName = NAS_DISP_NAME;
                this.isMandatory = false;
                this.auditPackage = DataSourceAudit.Package.LEGACY_INVENTORY;
            } else if(name.equalsIgnoreCase(CLOUD)) {
                this.name = CLOUD;
                this.displayName = CLOUD_DISP_NAME;
                this.isMandatory = false;
                this.auditPackage = DataSourceAudit.Package.LEGACY_INVENTORY;
            } else {
                // Any other name is kept exactly as passed, case included, together with the
                // caller's display name, flag and audit package.
                this.name = name;
                this.displayName = displayName;
                this.isMandatory = isMandatory;
                this.auditPackage = auditPackage;
            }
        }

        /**
         * Capitalizes only the first character, so "myPkg" gets display name "MyPkg". For a
         * built-in key this derived name is replaced by the fixed one.
         */
        public PackageName(String name) {
            this(name, StringUtils.capitalize(name));
        }

        /**
         * Gives a non-mandatory name with a new audit package made from the display name; a
         * built-in key still takes its fixed values and legacy audit package.
         */
        public PackageName(String name, String displayName) {
            this(name, displayName, false, new DataSourceAudit.Package(displayName));
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Also renames the audit package, so the audit name stays in step with the display name.
         * The legacy audit packages are shared by the built-in names and keep their audit names.
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
            if (auditPackage != DataSourceAudit.Package.LEGACY_INVENTORY && auditPackage != DataSourceAudit.Package.LEGACY_PERFORMANCE) {
                auditPackage.setAuditName(displayName);
            }
        }

        public boolean isMandatory() {
            return isMandatory;
        }

        public String toAuditPackageName() {
            return auditPackage.getAuditName();
        }

        public String getName() {
            return name;
        }

        public DataSourceAudit.Package getAuditPackage() {
            return auditPackage;
        }

        /**
         * Equality and hashCode use only name, so display name, flag and audit package are
         * ignored. Because built-in keys are stored canonically, PackageName("Foundation") equals
         * PackageName("FOUNDATION"), while custom names compare case-sensitively.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PackageName that = (PackageName) o;
            return Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }

        @Override
        public String toString() {
            return "PackageName{" +
                    "name='" + name + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", isMandatory=" + isMandatory +
                    ", auditPackage=" + auditPackage +
                    '}';
        }
    }

    /**
     * The flag is copied once here and stays in step because PackageName holds it in a final
     * field.
     */
    public DataSourcePackage(PackageName packageName) {
        this.packageName = packageName;
        this.isMandatory = packageName.isMandatory();
    }

    /**
     * Renames the given PackageName in place rather than a copy, so every holder of that instance
     * sees the new display name, and a custom audit package is renamed as well.
     */
    public DataSourcePackage(PackageName packageName, String displayName) {
        this.packageName = packageName;
        this.isMandatory = packageName.isMandatory();
        packageName.setDisplayName(displayName);
    }

    public DataSourcePackage(String name) {
        this(new PackageName(name));
    }

    public PackageName getName() {
        return packageName;
    }

    public String getDisplayName() {
        return packageName.getDisplayName();
    }

    public void setDisplayName(String displayName) {
        packageName.setDisplayName(displayName);
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    /**
     * Returns the live list, not a copy; callers add dependencies through it, and those changes
     * affect equals and hashCode.
     */
    public List<PackageName> getDependencies() {
        return dependencies;
    }

    /**
     * Return an unmodifiable list of attribute values.
     */
    public List<DataSourceAttribute> getAttributes() {
        // Copies the values into a new list, giving a snapshot in attribute-name order that later
        // map changes do not reach.
        List<DataSourceAttribute> attributeList = new ArrayList<>(this.attributes.values());
        return Collections.unmodifiableList(attributeList);
    }

    /**
     * Returns the live name-sorted map; this is how attributes are added or replaced.
     */
    public Map<String, DataSourceAttribute> getAttributesMapByName() {
        return this.attributes;
    }

    @Override
    public boolean equals(Object o) {

        if(o == this) {
            return true;
        }

        if (!(o instanceof DataSourcePackage)) {
            return false;
        }

        DataSourcePackage dataSourcePackage = (DataSourcePackage) o;

        // Dependencies compare element by element in order, so the same dependencies added in
        // another order make two packages unequal; attribute maps compare by their entries.
        return Objects.equals(packageName, dataSourcePackage.packageName)
                && Objects.equals(dependencies, dataSourcePackage.dependencies)
                && isMandatory == dataSourcePackage.isMandatory
                && Objects.equals(attributes, dataSourcePackage.attributes);
    }

    @Override
    public int hashCode() {
        // Hashes the same mutable fields as equals, so the hash changes whenever dependencies or
        // attributes are added.
        return Objects.hash(packageName, dependencies, isMandatory, attributes);
    }

    @Override
    public String toString() {
        // Attributes are printed through getAttributes, so they appear in name order.
        return "{"
                + " packageName='" + packageName + "'"
                + ", dependencies='" + dependencies + "'"
                + ", isMandatory='" + isMandatory + "'"
                + ", attributes='" + getAttributes() + "'"
                + "}";
    }

    /**
     * Builds a package from the "foundation" key through the String constructor and prints it,
     * showing the fixed Inventory display name and the mandatory flag.
     */
    public static void main(String args[]) {
        //for testing
        DataSourcePackage test = new DataSourcePackage(PackageName.FOUNDATION);
        System.out.println(test);
    }
}
