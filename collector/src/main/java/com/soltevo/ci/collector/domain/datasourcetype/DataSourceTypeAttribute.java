/*
 * Models one configurable attribute of a data source type: name, type, role, limits, enum choices,
 * display flags and a typed default value. The main constructor takes every setting as a string,
 * given directly or read from a map by the key constants. It runs each through the get*Value
 * helpers, which supply defaults for absent input or throw IllegalArgumentException when a
 * mandatory value is missing. Setters keep derived state in step: setRole drives isMandatory and
 * isHidden, setLevel drives isAdvanced, and setEnumsStr rebuilds the enum set. Attributes sort by
 * guiorder then id, and are equal by id alone.
 */
package com.soltevo.ci.collector.domain.datasourcetype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class DataSourceTypeAttribute implements Comparable<DataSourceTypeAttribute> {
    @JsonIgnore
    private long id;

    @JsonIgnore
    private long dataSourceTypeId;

    @JsonIgnore
    private String dataSourcePackageName;
    /**
     * These string constants are the map keys read by the map-based constructor.
     */
    private static final String NAME = "name";
    private String name;
    public static final String VALUE = "value";
    @JsonProperty
    private Object defaultValue;
    private Object value;
    public static final String DESCRIPTION = "description";
    private String description;
    public static final String LABEL = "label";
    private String label;
    @JsonIgnore
    private Type typeEnum;
    public static final String TYPE = "type";
    private String type;
    public static final String MIN = "min";
    private Object minValue;
    public static final String MAX = "max";
    private Object maxValue;
    /**
     * Derived from enumsStr by translateEnums; null when enumsStr is null or empty.
     */
    private Set<String> enums;
    public static final String ENUM = "enum";
    @JsonIgnore
    private String enumsStr;
    public static final String ROLE = "role";
    private String role;
    public static final String EDITABLE = "editable";
    @JsonProperty
    private boolean isEditable;
    @JsonIgnore
    public static final String ENCRYPT = "encrypt";
    @JsonProperty
    private boolean isEncrypted;
    private static final String GUIORDER = "guiorder";
    private Integer guiorder;

    @JsonIgnore
    private String version;
    @JsonIgnore
    private String tenantId;
    public final static String CLONEABLE = "cloneable";
    @JsonProperty
    private boolean isCloneable;
    public final static String LEVEL = "level";
    private Level level;
    public final static String BULKEDITABLE = "bulkEditable";
    private boolean bulkEditable;

    /**
     * isMandatory and isHidden are set only by setRole, and isAdvanced only by setLevel.
     */
    @JsonProperty
    private boolean isMandatory;
    @JsonProperty
    private boolean isHidden;
    @JsonProperty
    private boolean isAdvanced;
    @JsonProperty
    private boolean triggersClearing;
    @JsonProperty
    private String listensToTriggers;

    @ArraySchema(schema = @Schema(description = "Data collector type attribute", implementation = DataSourceTypeAttribute.class))
    private List<DataSourceTypeAttribute> entries = new ArrayList<>();

    public DataSourceTypeAttribute() {
    }

    public DataSourceTypeAttribute(long ds_type_id, String name, String defaultValue) {
        // Uses role "implementation", so a null default is accepted because isMandatory is false,
        // and getIsHidden reports the attribute hidden. Type is string, guiorder 0, level
        // ADVANCED, and editable, cloneable and bulk-editable are true.
        this(ds_type_id, name, defaultValue, null, null, "string", null, null, null, "implementation", null, null, "0", Boolean.TRUE.toString(), Level.ADVANCED.name(), Boolean.TRUE.toString());
    }

    public DataSourceTypeAttribute(long ds_type_id, Map<String, String> attributes) {
        // Missing keys arrive as null and fall back to each setting's default, except NAME and
        // GUIORDER, which make the chained constructor throw IllegalArgumentException; a missing
        // ROLE becomes "mandatory", so a missing VALUE then throws too for string, integer, float
        // and boolean types.
        this(ds_type_id, attributes.get(NAME), attributes.get(VALUE), attributes.get(DESCRIPTION), attributes.get(LABEL), attributes.get(TYPE), attributes.get(MIN), attributes.get(MAX), attributes.get(ENUM), attributes.get(ROLE), attributes.get(EDITABLE), attributes.get(ENCRYPT), attributes.get(GUIORDER), attributes.get(CLONEABLE), attributes.get(LEVEL), attributes.get(BULKEDITABLE));
    }

    public DataSourceTypeAttribute(long ds_type_id, String name, String defaultValue, String description, String label, String type, String min, String max, String enums, String role, String isEditable, String isEncrypted, String guiorder, String isCloneable, String level, String bulkEditable) {
        // Mandatory: a null name throws IllegalArgumentException.
        this.name = getStringValue(NAME, name, true, null);
        // typeEnum and the role must be set before the default value is parsed, because
        // setDefaultValueFromString reads both; fromString throws on an unknown type string.
        this.typeEnum = Type.fromString(type);
        this.type = type;
        this.setRole(getStringValue(ROLE, role, false, "mandatory"));
        this.setDefaultValueFromString(defaultValue);

        this.description = getStringValue(DESCRIPTION, description, false, "");
        this.label = getStringValue(LABEL, label, false, "");
        // Min and max default to an empty string, which parses to "" for STRING, null for INTEGER
        // and FLOAT, Boolean false for BOOLEAN, and stays "" for the other types.
        this.minValue = getValueFromString(getStringValue(MIN, min, false, ""), typeEnum, false);
        this.maxValue = getValueFromString(getStringValue(MAX, max, false, ""), typeEnum, false);
        this.enumsStr = getStringValue(ENUM, enums, false, "");
        this.enums = translateEnums();
        // Editable and cloneable default to true and encryption to false when the value is absent
        // or unrecognised.
        this.isEditable = getBooleanValue(EDITABLE, isEditable, false, true);
        this.isEncrypted = getBooleanValue(ENCRYPT, isEncrypted, false, false);
        // guiorder is mandatory, so null or empty throws and the 0 fallback is not reached;
        // non-numeric text throws NumberFormatException.
        this.guiorder = getIntegerValue(GUIORDER, guiorder, true, 0);
        this.isCloneable = getBooleanValue(CLONEABLE, isCloneable, false, true);
        // Level is matched case-insensitively via toUpperCase, so "basic" gives BASIC; null gives
        // ADVANCED, and any other name throws IllegalArgumentException.
        this.setLevel(level == null ? Level.ADVANCED : Level.valueOf(level.toUpperCase(Locale.ROOT)));
        this.bulkEditable = getBooleanValue(BULKEDITABLE, bulkEditable, false, true);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDataSourceTypeId(long dataSourceTypeId) {
        this.dataSourceTypeId = dataSourceTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultValueFromString(String defaultValue) {
        // Parses with the current typeEnum and isMandatory, so call setType and setRole first when
        // changing those as well.
        this.defaultValue = getValueFromString(defaultValue, typeEnum, isMandatory);
    }

    // Converts the string to a value of the given attribute type
    private Object getValueFromString(String strValue, Type typeEnum, boolean isMandatory) {
        Object dbValue;
        if (typeEnum == Type.STRING) {
            dbValue = getStringValue(DataSourceTypeAttribute.VALUE, strValue, isMandatory, null);
        } else if (typeEnum == Type.INTEGER) {
            dbValue = getIntegerValue(DataSourceTypeAttribute.VALUE, strValue, isMandatory, null);
        } else if (typeEnum == Type.FLOAT) {
            dbValue = getFloatValue(DataSourceTypeAttribute.VALUE, strValue, isMandatory, null);
        } else if (typeEnum == Type.BOOLEAN) {
            // A null mandatory boolean throws, while unrecognised text falls back to false.
            dbValue = getBooleanValue(DataSourceTypeAttribute.VALUE, strValue, isMandatory, false);
        } else {
            // ENUM, DYNAMIC_ENUM and LIST values, and a null typeEnum, keep the raw string without
            // any mandatory check.
            dbValue = strValue;
        }

        return dbValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keeps type in step by storing the enum's lowercase text, e.g. INTEGER becomes "integer",
     * which fromString maps back.
     */
    public void setType(Type typeEnum) {
        this.typeEnum = typeEnum;
        this.type = typeEnum.toString();
    }

    /**
     * Parses with the current type and never as mandatory, so missing input never throws, though
     * malformed numbers still do.
     */
    public void setMinValueFromString(String minValue) {
        this.minValue = getValueFromString(minValue, typeEnum, false);
    }

    public void setMinValue(Object minValue) {
        this.minValue = minValue;
    }

    public void setMaxValueFromString(String maxValue) {
        this.maxValue = getValueFromString(maxValue, typeEnum, false);
    }

    public void setMaxValue(Object maxValue) {
        this.maxValue = maxValue;
    }

    public void setEnums(Set<String> enums) {
        this.enums = enums;
    }

    /**
     * Rebuilds the enum set from the new string; setEnums instead leaves enumsStr unchanged.
     */
    public void setEnumsStr(String enums) {
        this.enumsStr = enums;
        this.enums = this.translateEnums();
    }

    /**
     * Only "hidden" sets the isHidden field here, whereas getIsHidden also counts
     * "implementation".
     */
    public void setRole(String role) {
        this.role = role;
        this.isMandatory = "mandatory".equals(role);
        this.isHidden = "hidden".equals(role);
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public void setGuiorder(Integer guiorder) {
        this.guiorder = guiorder;
    }

    public String getDataSourcePackageName() {
        return dataSourcePackageName;
    }

    public void setDataSourcePackageName(String dataSourcePackageName) {
        this.dataSourcePackageName = dataSourcePackageName;
    }

    public long getDataSourceTypeId() {
        return dataSourceTypeId;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public Type getTypeEnum() {
        return typeEnum;
    }

    public String getType() {
        return type;
    }

    public Object getMinValue() {
        return minValue;
    }

    public Object getMaxValue() {
        return maxValue;
    }

    public Set<String> getEnums() {
        return enums;
    }

    public String getEnumsStr() {
        return enumsStr;
    }

    public String getRole() {
        return role;
    }

    public boolean getIsEditable() {
        return isEditable;
    }

    public boolean getIsEncrypted() {
        return isEncrypted;
    }

    /**
     * Unboxes the stored Integer, so a null guiorder throws NullPointerException.
     */
    public int getGuiorder() {
        return guiorder;
    }

    /**
     * Computed from role rather than the isMandatory field, so role must be non-null.
     */
    public boolean getIsMandatory() {
        return role.equals("mandatory");
    }

    // Both the "hidden" and "implementation" roles count as hidden
    public boolean getIsHidden() {
        return role.equals("hidden") || role.equals("implementation");
    }

    @JsonIgnore
    public boolean isSystemAttribute() {
        return name.startsWith("transport");
    }

    public boolean getIsCloneable() {
        return isCloneable;
    }

    public void setIsCloneable(boolean isCloneable) {
        this.isCloneable = isCloneable;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * isAdvanced becomes true only for ADVANCED; a null level makes it false.
     */
    public void setLevel(Level level) {
        this.level = level;
        this.isAdvanced = level == Level.ADVANCED;
    }

    public boolean isBulkEditable() {
        return bulkEditable;
    }

    public void setBulkEditable(boolean bulkEditable) {
        this.bulkEditable = bulkEditable;
    }

    public List<DataSourceTypeAttribute> getEntries() {
        return entries;
    }

    public void setEntries(List<DataSourceTypeAttribute> entries) {
        this.entries = entries;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isTriggersClearing() {
        return triggersClearing;
    }

    public void setTriggersClearing(boolean triggersClearing) {
        this.triggersClearing = triggersClearing;
    }

    public String getListensToTriggers() {
        return listensToTriggers;
    }

    public void setListensToTriggers(String listensToTriggers) {
        this.listensToTriggers = listensToTriggers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DataSourceTypeAttribute that = (DataSourceTypeAttribute) o;
        // Identity is the id alone, so attributes with the same id are equal whatever their other
        // fields, and all those still at the default id 0 equal each other; hashCode hashes the
        // same field.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    // Splits the semicolon-separated enum string into a set
    private Set<String> translateEnums() {
        // A null or empty string yields null rather than an empty set, so callers of getEnums must
        // allow null.
        if (enumsStr == null || enumsStr.length() == 0) {
            return null;
        }

        // Assigns the field directly as well, so enums is updated even before the caller stores
        // the result.
        enums = new HashSet<>(10);
        // StringTokenizer skips empty tokens and the set drops duplicates, so "low;;high;low"
        // gives {low, high} in no fixed order.
        StringTokenizer tok = new StringTokenizer(enumsStr, ";");
        while (tok.hasMoreTokens()) {
            String enumValue = tok.nextToken();
            enums.add(enumValue);
        }

        return enums;
    }

    /**
     * Only a null value is checked against isMandatory; an empty string reaches the last branch
     * and returns the default.
     */
    private boolean getBooleanValue(String attrName, String attrValue, boolean isMandatory, boolean defaultValueInCaseOfNull) {
        boolean value;
        if (attrValue == null) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing defaultValue for a mandatroy attribute [" + attrName + "]");
            }
            value = defaultValueInCaseOfNull;
        } else if (attrValue.equalsIgnoreCase(Boolean.TRUE.toString()) || "1".equals(attrValue)) {
            value = true;
        } else if (attrValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
            value = false;
        } else {
            value = defaultValueInCaseOfNull;
        }

        return value;
    }

    private Integer getIntegerValue(String attrName, String attrValue, boolean isMandatory, Integer defaultValueInCaseOfNull) {
        Integer value;
        // Unlike getStringValue, both null and "" count as missing; other text goes to
        // Integer.parseInt, which throws NumberFormatException for input such as "1.5".
        if (StringUtils.isEmpty(attrValue)) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing defaultValue for a mandatroy attribute [" + attrName + "]");
            }
            value = defaultValueInCaseOfNull;
        } else {
            value = Integer.parseInt(attrValue);
        }

        return value;
    }

    private Float getFloatValue(String attrName, String attrValue, boolean isMandatory, Float defaultValueInCaseOfNull) {
        Float value;
        // As for integers, null and "" are missing; "1.5" parses to 1.5f and "abc" throws
        // NumberFormatException.
        if (StringUtils.isEmpty(attrValue)) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing defaultValue for a mandatroy attribute [" + attrName + "]");
            }
            value = defaultValueInCaseOfNull;
        } else {
            value = Float.parseFloat(attrValue);
        }

        return value;
    }

    private String getStringValue(String attrName, String attrValue, boolean isMandatory, String defaultValueInCaseOfNull) {
        // Only null is missing, so an empty string is returned unchanged.
        if (attrValue == null) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing defaultValue for a mandatroy attribute [" + attrName + "]");
            }
            return defaultValueInCaseOfNull;
        }
        return attrValue;
    }

    /**
     * Validates a candidate value against typeEnum, which must be set; null or empty always
     * passes, and STRING, DYNAMIC_ENUM and LIST accept any text.
     */
    public boolean checkValueType(String value) {
        if (value == null || value.length() == 0) {
            return true;
        }
        switch (this.getTypeEnum()) {
            case INTEGER:
                try {
                    Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return false;
                }
                break;
            case BOOLEAN:
                // Stricter than getBooleanValue: only lowercase "true" or "false" pass, so "TRUE"
                // and "1" are rejected.
                if (!(value.equals(Boolean.TRUE.toString()) || value.equals(Boolean.FALSE.toString()))) {
                    return false;
                }
                break;
            case FLOAT:
                try {
                    Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    return false;
                }
                break;
            case ENUM:
                // Needs a non-empty enum string, since enums is null otherwise; the value must
                // match an entry exactly, case included.
                if (!enums.contains(value)) {
                    return false;
                }
                break;
        }

        return true;
    }

    @Override
    public int compareTo(DataSourceTypeAttribute o) {
        // Orders by ascending guiorder, then by id to break ties: guiorder 2 against 5 returns -3,
        // and two attributes at guiorder 5 with ids 7 and 9 give a negative result.
        if (!this.guiorder.equals(o.guiorder)) {
            return this.guiorder - o.guiorder;
        }

        return Long.compare(this.id, o.id);
    }

    public enum Level {
        BASIC, ADVANCED
    }

    public enum Type {
        STRING("string"),
        INTEGER("integer"),
        FLOAT("float"),
        BOOLEAN("boolean"),
        ENUM("enum"),
        DYNAMIC_ENUM("dynamic_enum"),
        LIST("list");

        private String text;

        Type(String text) {
            this.text = text;
        }

        /**
         * Matches the lowercase text exactly, so "Integer" throws IllegalArgumentException; null
         * or empty defaults to STRING.
         */
        public static Type fromString(String text) {
            if (text == null || text.length() == 0) {
                return STRING;
            }
            for (Type type : Type.values()) {
                if (type.text.equals(text)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Invalid argument type '" + text + "'");
        }

        /**
         * Returns the lowercase text, which setType stores into type.
         */
        public String toString() {
            return this.text;
        }
    }
}
