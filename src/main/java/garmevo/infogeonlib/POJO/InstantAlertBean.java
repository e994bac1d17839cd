/*
 * Holds eight text fields for one instant alert entry, among them several ids, a token, two status
 * values, a title and a time value. All are Strings passed through unchanged, so any parsing or
 * validation happens outside this class.
 */
package garmevo.infogeonlib.POJO;

public class InstantAlertBean {

    private String alertId;
    private String aid;
    private String nid;
    private String discussion_token;
    private String status;
    private String title;
    /**
     * muteStatus and status are separate Strings; setting one never changes the other.
     */
    private String muteStatus;
    /**
     * exception_time is plain text with no enforced format, so parsing it may fail on whatever
     * value a caller stored.
     */
    private String exception_time;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getDiscussion_token() {
        return discussion_token;
    }

    public void setDiscussion_token(String discussion_token) {
        this.discussion_token = discussion_token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(String muteStatus) {
        this.muteStatus = muteStatus;
    }

    public String getException_time() {
        return exception_time;
    }

    public void setException_time(String exception_time) {
        this.exception_time = exception_time;
    }
}
