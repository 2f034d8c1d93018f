/*
 * Models a table-valued attribute: a list of typed column templates and a list of rows, each row
 * holding its own copies of those column attributes. createRow copies every column into a new row,
 * and the Rows list checks each added row's fields against the columns by name and type. The
 * column list object is shared between the attribute and Rows, so columns added through getColumns
 * count for later validation and row creation. A list has no single value: its string views return
 * null and setValueFromString always throws.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSourceListAttribute<T> extends DataSourceAttribute<T> {
    /**
     * Column templates that createRow copies into each new row.
     */
    private List<DataSourceSimpleAttribute> columns;
    private Rows values;

    DataSourceListAttribute(String name, List<DataSourceSimpleAttribute> columns) {
        super(DataSourceTypeAttribute.Type.LIST, name);
        this.columns = columns;
        this.values = new Rows(columns, name, new ArrayList<>());
    }

    public String getDefaultValueAsString(){
        return null;
    }

    public String getValueAsString(){
        return null;
    }

    public void setValueFromString(String value){
        throw new UnsupportedOperationException("Cannot set a value for a list type.");
    }

    public List<DataSourceSimpleAttribute> getColumns() {
        return columns;
    }

    /**
     * Returns the live Rows list, so rows added through it are validated.
     */
    public List<Row> getRows(){
        return this.values;
    }

    public Row createRow() {
        List<DataSourceSimpleAttribute> newRowAttributes = new ArrayList<>();
        for(DataSourceSimpleAttribute column : columns){
            @SuppressWarnings("unchecked")
            DataSourceSimpleAttribute copy = copy(column);
            newRowAttributes.add(copy);
        }
        return new Row(newRowAttributes);
    }

    /**
     * Dispatches on the type string to the matching copy constructor; types other than the five
     * handled, such as DYNAMIC_ENUM, give null.
     */
    private DataSourceSimpleAttribute copy(final DataSourceSimpleAttribute column) {
        DataSourceTypeAttribute.Type type = DataSourceTypeAttribute.Type.fromString(column.getType());
        if(type == DataSourceTypeAttribute.Type.BOOLEAN){
            return new DataSourceBooleanAttribute((DataSourceBooleanAttribute)column);
        }
        else if(type == DataSourceTypeAttribute.Type.STRING){
            return new DataSourceStringAttribute((DataSourceStringAttribute)column);
        }
        else if(type == DataSourceTypeAttribute.Type.INTEGER){
            return new DataSourceIntegerAttribute((DataSourceIntegerAttribute)column);
        }
        else if(type == DataSourceTypeAttribute.Type.FLOAT){
            return new DataSourceFloatAttribute((DataSourceFloatAttribute)column);
        }
        else if(type == DataSourceTypeAttribute.Type.ENUM){
            return new DataSourceEnumAttribute((DataSourceEnumAttribute)column);
        }
        else
            return null;
    }

    public static class Row {
        List<DataSourceSimpleAttribute> rowValues;

        Row(List<DataSourceSimpleAttribute> rowValues) {
            this.rowValues = rowValues;
        }

        public DataSourceSimpleAttribute getAttributeByIndex(int index){
            return this.rowValues.get(index);
        }

        public List<DataSourceSimpleAttribute> getRowValues(){
            return Collections.unmodifiableList(rowValues);
        }

        /**
         * Builds a new TreeMap on each call; its values are the row's own attribute objects, and a
         * repeated name keeps the later field.
         */
        public Map<String, DataSourceSimpleAttribute<?>> getRowFieldsAsMapByName(){
            Map<String, DataSourceSimpleAttribute<?>> result = new TreeMap<>();
            for(DataSourceSimpleAttribute<?> field : this.rowValues){
                result.put(field.getName(), field);
            }
            return result;
        }
    }

    @SuppressWarnings("unchecked")
    private static class Rows extends ArrayList<Row> {
        private List<DataSourceSimpleAttribute> columns;
        private String name;

        Rows(List<DataSourceSimpleAttribute> columns, String name, ArrayList<Row> items) {
            super(items);
            this.columns = columns;
            this.name = name;
        }

        @Override
        public boolean add(Row row){
            // Validation runs before insertion, so a rejected row is never added.
            this.validateRowAgainstColumns(row);
            return super.add(row);
        }

        private Map<String, DataSourceSimpleAttribute> getColumnsAsMapByName(){
            Map<String, DataSourceSimpleAttribute> result = new TreeMap<>();
            for(DataSourceSimpleAttribute column : columns){
                result.put(column.getName(), column);
            }
            return result;
        }
        
        /**
         * Checks only that each field names a column of the same type, so a row that lacks some
         * columns still passes. The column map is rebuilt for each field, so it reflects columns
         * added since construction.
         */
        private void validateRowAgainstColumns(DataSourceListAttribute.Row row) throws IllegalArgumentException {
            for(DataSourceSimpleAttribute rowField : row.rowValues){
                DataSourceSimpleAttribute column = this.getColumnsAsMapByName().get(rowField.getName());
                if (column == null || !column.getType().equals(rowField.getType())){
                    throw new IllegalArgumentException("Added row does not match the columns for this list." +
                            "Field " + rowField.getName() + " is not a column or is the wrong type in list " + name);
                }
            }
        }

        private void validateRowsAgainstColumns(Collection<? extends  Row> c){
            for(Row row : c){
                this.validateRowAgainstColumns(row);
            }
        }

        @Override
        public void add(int index, Row o){
            this.validateRowAgainstColumns(o);
            super.add(index, o);
        }

        @Override
        public boolean addAll(Collection<? extends Row> c){
            // Every row is validated before any is added, so one bad row leaves the list
            // unchanged.
            this.validateRowsAgainstColumns(c);
            return super.addAll(c);
        }

        @Override
        public boolean addAll(int index, Collection<? extends Row> c){
            this.validateRowsAgainstColumns(c);
            return super.addAll(index, c);
        }

        /**
         * A snapshot copy; later changes to the rows do not show in it.
         */
        public ArrayList<Row> items(){
            return new ArrayList<>(this);
        }
    }

}
