/*
 * Carries two int ids and three Strings through plain accessors with no logic; sid and fieldId
 * read 0 until set, and the Strings read null.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportDataBean {

    private int sid;
    private int fieldId;
    private String fieldType;
    private String fieldValue;
    /**
     * Kept as text, so totals across beans need parsing first, and a non-numeric value only fails
     * at that point.
     */
    private String points;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
