/*
 * Mutable holder of ten values with plain getters and setters and no logic; values are neither
 * checked nor converted.
 */
package garmevo.infogeonlib.POJO;

public class WebformBean {

    /**
     * A boxed Integer, unlike fieldId, so it can be null; unboxing it into an int while it is
     * unset throws NullPointerException.
     */
    private Integer nodeId;
    private int fieldId;
    private String fieldName;
    private String fieldType;
    private String defaultValue;
    /**
     * An int, not a boolean, so callers compare it with a number; it reads 0 until set.
     */
    private int isMandatory;
    /**
     * Stored as given; this class applies no ordering by it.
     */
    private int weight;
    /**
     * The boolean fields default to false until set.
     */
    private boolean isMultipleSelect;
    private boolean asList;
    /**
     * An int as set by the caller; it reads 0 when unset.
     */
    private int cameraType;

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(int isMandatory) {
        this.isMandatory = isMandatory;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean getIsMultipleSelect() {
        return isMultipleSelect;
    }

    public void setIsMultipleSelect(boolean isMultipleSelect) {
        this.isMultipleSelect = isMultipleSelect;
    }

    public boolean getAsList() {
        return asList;
    }

    public void setAsList(boolean asList) {
        this.asList = asList;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }
}
