/*
 * Builds a data source's package and attribute model in two passes. The constructor walks the type
 * attributes and splits each package-qualified name on dots. By its second segment it records a
 * LIST header or column, a REQUIRES dependency, a DISPLAY_NAME, or a typed simple attribute,
 * creating packages on demand in a name-sorted map. createOrUpdateAttributesFromDBProperties then
 * applies stored values to that model, skipping any whose package the first pass did not create,
 * and adding string attributes, list rows and columns the model lacks. The packages map is shared
 * live with callers through getPackages.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.client.CollectorRestClientException;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeVendorModel;
import com.soltevo.ci.collector.utils.ClientUtils;
import com.onaro.commons.util.CollectionPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class DataSourceConfiguration {
    /**
     * Held only to be returned by getVendorModel and shown in toString; nothing here reads it to
     * build packages.
     */
    private final DataSourceTypeVendorModel vendorModel;

    public DataSourceTypeVendorModel getVendorModel() {
        return vendorModel;
    }

    /**
     * Keyed by package name; the TreeMap keeps packages in sorted name order, which also orders
     * the toString output.
     */
    private final Map<String, DataSourcePackage> packages = new TreeMap<>();

    private long id;
    private String name;
    private long acquisitionUnitId;

    private long resumeTime;
    /**
     * The list passed to the constructor, kept as given and returned by
     * getDataSourceTypeAttributes.
     */
    private List<DataSourceTypeAttribute> dataSourceTypeAttributes;


    /**
     * All packages are built here, so values applied later through
     * createOrUpdateAttributesFromDBProperties can find their packages. An attribute of an
     * unrecognized or LIST type, or a malformed list entry, aborts construction with
     * CollectorRestClientException.
     */
    public DataSourceConfiguration(DataSourceTypeVendorModel vendorModel, List<DataSourceTypeAttribute> typeAttributes) throws CollectorRestClientException{
        this.vendorModel = vendorModel;
        dataSourceTypeAttributes = typeAttributes;

        this.createPackagesFromDBProperties(typeAttributes);
    }



    private void createPackagesFromDBProperties(List<DataSourceTypeAttribute> typeAttributes) throws CollectorRestClientException {
        for(DataSourceTypeAttribute typeAttribute : typeAttributes){

            // Rejoins package and attribute name so one split yields the whole path, e.g. package
            // LIVE with name LIST.hosts.1.ip gives [LIVE, LIST, hosts, 1, ip]; only the first
            // segment is then treated as the package.
            String attributeName = typeAttribute.getDataSourcePackageName() + "." + typeAttribute.getName();
            String[] nameParts = attributeName.split("\\.");

            // The test on the second segment ignores case, so list, List and LIST all take this
            // branch.
            if(nameParts[1].equalsIgnoreCase("LIST")){
                this.createListAttributeFromProperties(typeAttribute, nameParts);
            }

            else if( nameParts[1].equalsIgnoreCase("REQUIRES")){
                DataSourcePackage thePackage = getOrCreatePackage(nameParts[0]);
                // For REQUIRES the default value names the package depended on; no attribute is
                // created for this entry.
                String dependencyPackageName = (String) typeAttribute.getDefaultValue();
                DataSourcePackage.PackageName dependency = new DataSourcePackage.PackageName(dependencyPackageName);
                thePackage.getDependencies().add(dependency);
            }

            else if(nameParts[1].equalsIgnoreCase("DISPLAY_NAME")){
                DataSourcePackage thePackage = getOrCreatePackage(nameParts[0]);
                String packageDisplayName = (String) typeAttribute.getDefaultValue();
                // A blank display name leaves the package's display name unchanged, but the entry
                // is still stored below as an ordinary attribute named after its remaining
                // segments.
                if(StringUtils.isNotBlank(packageDisplayName)){
                    thePackage.setDisplayName(packageDisplayName);
                }
                this.createStandardAttributeFromDBProperty(typeAttribute, nameParts);
            }

            else {
                this.createStandardAttributeFromDBProperty(typeAttribute, nameParts);
            }

        }
    }


    /**
     * Applies stored values to the model built by the constructor. A name such as LIVE.timeout is
     * split into package LIVE and attribute timeout; names whose second segment is LIST go to
     * handleListProperty. Each value is cast to String, so a non-string value throws
     * ClassCastException.
     */
    public void createOrUpdateAttributesFromDBProperties(List<DataSourceAttribute> attributes) throws CollectorRestClientException{
        for(DataSourceAttribute attribute: attributes){
            String propertyKey = attribute.getName();
            String[] parts = propertyKey.split("\\.");
            String packageNameString = parts[0];
            String attributeName = buildAttributeNameFromDBPropertyString(parts);
            String value = (String) attribute.getValue();

            DataSourcePackage.PackageName packageName = new DataSourcePackage.PackageName(packageNameString);
            DataSourcePackage pkg = packages.get(packageName.getName());
            // Values for packages that the type attributes never mentioned are dropped without
            // notice.
            if(pkg ==null){
                continue;
            }

            Map<String, DataSourceAttribute> attrMap = pkg.getAttributesMapByName();


            if(parts[1].equalsIgnoreCase("LIST")){
                handleListProperty(parts, value, attrMap);

            } else {
                // The generic cast is unchecked at runtime, so the entry may be an integer, float,
                // boolean or enum attribute; each subclass parses the string in its own
                // setValueFromString.
                DataSourceSimpleAttribute<String> simpleAttrToSet =
                        (DataSourceSimpleAttribute<String>) attrMap.get(attributeName);

                if(simpleAttrToSet == null){
                    //getting here means the DB probably has items that are not part of this configuration.
                    simpleAttrToSet = new DataSourceStringAttribute(attributeName, null, false);
                    pkg.getAttributesMapByName().put(attributeName, simpleAttrToSet);
                }

                // When ClientUtils.needPollTimeConversion reports true, the stored value is parsed
                // as an integer and divided by 60 with integer division, e.g. 300 becomes 5 and 90
                // becomes 1; non-numeric text throws NumberFormatException.
                if(ClientUtils.needPollTimeConversion(attributeName, packageNameString)) {
                    simpleAttrToSet.setValueFromString(String.valueOf(Integer.valueOf(value) / 60));
                } else {
                    simpleAttrToSet.setValueFromString(value);
                }
            }
        }
    }

    /**
     * parts[2] is the list name, parts[3] a row number counted from 1, and the remaining parts the
     * column name. A row number of 0 or less is ignored. A list or column that the type attributes
     * do not declare is added, as unknown simple attributes are. Missing rows up to the row number are
     * appended; e.g. row 3 with 1 existing row creates rows 2 and 3, and the value goes into row
     * 3.
     */
    private void handleListProperty(String[] parts, String value, Map<String, DataSourceAttribute> attrMap){
        String listName = parts[2];
        DataSourceListAttribute list = (DataSourceListAttribute) attrMap.get(listName);
        if (list == null) {
            //getting here means the DB probably has a list that is not part of this configuration.
            list = new DataSourceListAttribute<>(listName, new ArrayList<>());
            attrMap.put(listName, list);
        }
        // Non-numeric row text throws NumberFormatException before any value is set; a list
        // created just above stays in the map either way.
        int rowNumber =  Integer.parseInt(parts[3]);
        String name = buildColumnNameFromPropertyName(parts);

        if (rowNumber > 0){
            DataSourceListAttribute.Row row = null;

            // Each appended row is built by createRow from the current columns and checked by
            // Rows.add; the loop leaves row pointing at the last one created, which is the
            // requested row.
            if(list.getRows().size() < rowNumber){
                for(int i =  list.getRows().size(); i < rowNumber; i++){
                    row = list.createRow();
                    list.getRows().add(row);
                }
            } else {
                // Row numbers count from 1, so row 1 is index 0.
                row = (DataSourceListAttribute.Row) list.getRows().get(rowNumber - 1);
            }
            // getRowFieldsAsMapByName builds a fresh map on each call, so the lookup below sees a
            // column added here.
            if (!row.getRowFieldsAsMapByName().containsKey(name)) {
                // a column the configuration does not declare is added as a string column, to every row
                DataSourceStringAttribute column = new DataSourceStringAttribute(name, null, false);
                // getColumns returns the same list object that Rows validates against, so later
                // createRow calls include this column too.
                list.getColumns().add(column);
                for (Object other : list.getRows()) {
                    ((DataSourceListAttribute.Row) other).rowValues.add(new DataSourceStringAttribute(column));
                }
            }
            // The map holds the row's own attribute object, so setting it changes the row itself.
            row.getRowFieldsAsMapByName().get(name).setValueFromString(value);
        }

    }

    /**
     * Only standard attributes take the editable and bulk-editable flags from the type attribute;
     * list columns made in createListAttributeFromProperties are not given them.
     */
    private void createStandardAttributeFromDBProperty(DataSourceTypeAttribute attribute, String[] nameParts) throws CollectorRestClientException {
        String propertyName = buildAttributeNameFromDBPropertyString(nameParts);
        String packageName = nameParts[0];
        DataSourceAttribute dsa = createDataSourceSimpleAttributeFromDB(attribute, propertyName);
        dsa.setBulkEditable(attribute.isBulkEditable());
        dsa.setEditable(attribute.getIsEditable());
        DataSourcePackage pkg = getOrCreatePackage(packageName);
        // A later attribute with the same name in the same package replaces the earlier one.
        pkg.getAttributesMapByName().put(dsa.getName(), dsa);
    }


    /**
     * Chooses the concrete class from the declared type and casts the default, minimum and maximum
     * to its boxed type, so a value of another type throws ClassCastException. For DYNAMIC_ENUM
     * the enums string is passed as the enum class. LIST is rejected because lists are built
     * separately from headers and columns.
     */
    private DataSourceSimpleAttribute<?> createDataSourceSimpleAttributeFromDB(DataSourceTypeAttribute attribute, String name) throws CollectorRestClientException {
        DataSourceSimpleAttribute<?> result;
        DataSourceTypeAttribute.Type type = attribute.getTypeEnum();

        if(type == DataSourceTypeAttribute.Type.BOOLEAN) {
            result = new DataSourceBooleanAttribute(name, (Boolean)attribute.getDefaultValue());
        } else if(type == DataSourceTypeAttribute.Type.ENUM){
            String defaultValue = (String) attribute.getDefaultValue();
            String enumList = attribute.getEnumsStr();
            result = new DataSourceEnumAttribute(name, defaultValue, enumList);
        } else if((type == DataSourceTypeAttribute.Type.DYNAMIC_ENUM)){
            String defaultValue = (String) attribute.getDefaultValue();
            String enumClass = attribute.getEnumsStr();
            result = new DataSourceDynamicEnumAttribute(name, defaultValue, enumClass);
        }
        else if (type == DataSourceTypeAttribute.Type.FLOAT){
            Float defaultValue = (Float) (attribute.getDefaultValue());
            Float min = (Float)attribute.getMinValue();
            Float max = (Float) attribute.getMaxValue();
            result = new DataSourceFloatAttribute(name, defaultValue, min, max);
        }
        else if (type == DataSourceTypeAttribute.Type.INTEGER){
            Integer defaultValue = (Integer)attribute.getDefaultValue();
            Integer min = (Integer)attribute.getMinValue();
            Integer max = (Integer)attribute.getMaxValue();
            result = new DataSourceIntegerAttribute(name, defaultValue, min, max);
        }
        else if (type == DataSourceTypeAttribute.Type.STRING) {
            String defaultValue = (String) attribute.getDefaultValue();
            result = new DataSourceStringAttribute(name, defaultValue, attribute.getIsEncrypted());
        }
        else if(type == DataSourceTypeAttribute.Type.LIST) {
            throw new CollectorRestClientException("Cannot create a DataSourceSimpleAttribute of Type LIST");
        }
        else{
            throw new CollectorRestClientException("Unrecognized DataSource Attribute Type: " + type.name());
        }

        return result;
    }



    /**
     * Returns null for null or whitespace-only text; otherwise Float.parseFloat, which trims, so "
     * 7 " gives 7.0 and bad text throws NumberFormatException.
     */
    private Float getSafeFloat(String valueString){
        Float returnValue = null;
        if(!(valueString == null) && !valueString.trim().equals("")){
            returnValue = Float.parseFloat(valueString);
        }
        return returnValue;
    }

    /**
     * Same null rule as getSafeFloat, but Integer.parseInt does not trim, so " 7 " throws
     * NumberFormatException.
     */
    private Integer getSafeInteger(String valueString){
        Integer returnValue = null;
        if(!(valueString == null) && !valueString.trim().equals("")){
            returnValue = Integer.parseInt(valueString);
        }
        return returnValue;
    }

    /**
     * Any non-blank text other than true, in any case, parses to false rather than failing.
     */
    private Boolean getSafeBoolean(String valueString){
        Boolean returnValue = null;
        if(!(valueString == null) && !valueString.trim().equals("")){
            returnValue = Boolean.parseBoolean(valueString);
        }
        return returnValue;
    }


    /**
     * Drops the package segment, e.g. [LIVE, poll, interval] gives poll.interval.
     */
    private static String buildAttributeNameFromDBPropertyString(String[] nameParts) {
        return buildNameFromRemainingParts(nameParts, 1);
    }


    /**
     * Rejoins parts from start with the dots the split removed; at least one part must exist from
     * start on, or deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    private static String buildNameFromRemainingParts(String[] nameParts, int start) {
        StringBuilder sb = new StringBuilder();

        for(int i = start; i < nameParts.length; i++) {
            sb.append(nameParts[i]).append(".");
        }

        sb.deleteCharAt(sb.length()-1);

        return sb.toString();
    }

    /**
     * Skips package, LIST, list name and row number, e.g. [LIVE, LIST, hosts, 1, ip, v4] gives
     * ip.v4.
     */
    private String buildColumnNameFromPropertyName(String[] nameParts){
        return buildNameFromRemainingParts(nameParts, 4);
    }


    /**
     * Three parts declare an empty list; five or more declare a column whose row segment is
     * ignored and whose type comes from the type attribute. A column entry seen before its header
     * still works, because both branches create the list on demand; exactly four parts throw.
     */
    private void createListAttributeFromProperties(DataSourceTypeAttribute attribute, String[] nameParts) throws CollectorRestClientException {
        String packageName = nameParts[0];
        String listName  = nameParts[2];

        DataSourcePackage thePackage = getOrCreatePackage(packageName);

        // LIVE.LIST.listPropertyName form
        if (nameParts.length == 3){
            getOrCreateListAttribute(listName, thePackage);

        }
        // LIVE.LIST.listPropertyName.rowNumber.columnName
        else if( nameParts.length > 4){
            DataSourceListAttribute<?> listAttr = getOrCreateListAttribute(listName, thePackage);
            String columnName = buildColumnNameFromPropertyName(nameParts);
            DataSourceSimpleAttribute<?> columnAttribute = this.createDataSourceSimpleAttributeFromDB(attribute, columnName);
            // Columns are appended in the order the type attributes list them, which becomes the
            // field order of every row createRow builds.
            listAttr.getColumns().add(columnAttribute);

        }
        else {
            // Form does not match a valid list attribute definition
            throw new CollectorRestClientException("LIST's property entry with parts " +
                    CollectionPrinter.STRING.toString(nameParts) + " has the wrong form appeared before list header for property : " + listName);
        }
    }

    /**
     * New lists start with an empty column list that column definitions then fill.
     */
    private DataSourceListAttribute<?> getOrCreateListAttribute(String listName, DataSourcePackage thePackage) {
        DataSourceListAttribute<?> listAttr =
                (DataSourceListAttribute<?>) thePackage.getAttributesMapByName().get(listName);
        if (listAttr == null) {
            listAttr = new DataSourceListAttribute<>(listName, new ArrayList<>());
            thePackage.getAttributesMapByName().put(listName, listAttr);
        }
        return listAttr;
    }

    /**
     * Keeps one package per name, so all entries for a name share the same package object.
     */
    private DataSourcePackage getOrCreatePackage(String packageName) throws CollectorRestClientException{
        if(!packages.containsKey(packageName)) {
            packages.put(packageName, new DataSourcePackage(packageName));
        }
        return packages.get(packageName);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getResumeTime() {
        return resumeTime;
    }
    public void setResumeTime(long resumeTime) { this.resumeTime = resumeTime; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }

    public long getAcquisitionUnitId() { return acquisitionUnitId; }
    public void setAcquisitionUnitId(long acquisitionUnitId) { this.acquisitionUnitId = acquisitionUnitId; }

    public DataSourcePackage getPackageByName(String name) {
        return packages.get(name);
    }

    /**
     * Returns the internal map itself, so changes made by callers alter this configuration.
     */
    public Map<String, DataSourcePackage> getPackages(){
        return packages;
    }

    public List<DataSourceTypeAttribute> getDataSourceTypeAttributes(){
        return dataSourceTypeAttributes;
    }


    @Override
    public String toString() {
        return "{ vendorModel='" + this.getVendorModel() + "', packages='" + this.getPackages() + "', id='" + this.getId() + "', name='" + this.getName() + "', acquisitionUnitId='" + this.getAcquisitionUnitId() + "', resumeTime='" + this.getResumeTime() + "'}";
    }


}
