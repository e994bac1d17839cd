/*
 * Carries three String values through plain getters and setters; there is no parsing, checking or
 * equality logic, so each value is null until set and is returned exactly as stored.
 */
package garmevo.infogeonlib.POJO;

public class RespondQuestionBean {

    private String guid;
    private String submittedTime;
    private String answeredValue;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public String getAnsweredValue() {
        return answeredValue;
    }

    public void setAnsweredValue(String answeredValue) {
        this.answeredValue = answeredValue;
    }
}
