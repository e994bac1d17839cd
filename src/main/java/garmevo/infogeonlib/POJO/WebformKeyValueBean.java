/*
 * Pairs a key String and a value String with two ids behind plain accessors; nid is a boxed
 * Integer that may be null, while fieldId is an int that reads 0 until set, so unboxing an unset
 * nid throws NullPointerException.
 */
package garmevo.infogeonlib.POJO;

public class WebformKeyValueBean {

    private Integer nid;
    private int fieldId;
    private String key;
    private String value;

    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
