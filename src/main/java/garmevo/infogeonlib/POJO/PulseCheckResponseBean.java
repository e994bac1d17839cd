/*
 * Holds five String values behind plain getters and setters, with no conversion, validation or
 * equality logic of its own.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckResponseBean {

    private String guid;
    private String submissionId;
    /**
     * Text as received; no time parsing happens here.
     */
    private String submittedTime;
    private String answeredValue;
    /**
     * A count kept as text, so sums or comparisons need integer parsing first, and a non-numeric
     * value would only fail at that later step.
     */
    private String totalResponded;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSubmissionId() {
        return submissionId;
    }

    public void setSubmissionId(String submissionId) {
        this.submissionId = submissionId;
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

    public String getTotalResponded() {
        return totalResponded;
    }

    public void setTotalResponded(String totalResponded) {
        this.totalResponded = totalResponded;
    }
}
