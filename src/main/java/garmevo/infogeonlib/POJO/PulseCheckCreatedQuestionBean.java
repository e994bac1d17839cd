/*
 * Mutable holder of five String values with plain getters and setters; nothing is checked or
 * converted, so any of them may be null until set, and two instances are equal only when they are
 * the same object.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckCreatedQuestionBean {

    private String guid;
    private String assignedGroup;
    private String questionTitle;
    private String questionType;
    /**
     * Stored as the given text, not parsed into a time value.
     */
    private String createdDate;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAssignedGroup() {
        return assignedGroup;
    }

    public void setAssignedGroup(String assignedGroup) {
        this.assignedGroup = assignedGroup;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
