/*
 * Plain data holder with a getter and setter per field and no logic: values go in and come out
 * unchanged, with no validation, so unset Strings read as null and an unset fieldId reads as 0.
 */
package garmevo.infogeonlib.POJO;

public class PeriodicDoneReportDetailsBean {

    private int fieldId;
    private String fieldValue;
    private String fieldType;
    /**
     * Points are kept as text, so callers must parse them before doing any arithmetic.
     */
    private String points;
    private String submittedDate;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }
}
