/*
 * Mutable holder of seventeen values with plain getters and setters and no logic, so each value is
 * returned exactly as it was set. The four ints read 0 until set, the thirteen Strings read null,
 * and equality is the default identity check.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportBean {

    private int sid;
    private int nid;
    private int rid;
    private String rdid;
    private String type;
    private String custGuid;
    private String reportName;
    private String periodicType;
    private String gid;
    /**
     * Both times are kept as text; nothing here parses or compares them.
     */
    private String submittedTime;
    private String dueDateTime;
    /**
     * Text, not a number, like the points in the other report beans.
     */
    private String points;
    /**
     * Stored as the given text; no set of allowed values is enforced here.
     */
    private String status;
    /**
     * Holds a whole JSON document as a String; it is not parsed here, so malformed text is only
     * detected by whoever parses it later.
     */
    private String fullJson;
    /**
     * The coordinates are text, so a missing or non-numeric value only fails where a caller
     * converts it to a number.
     */
    private String latitude;
    private String longitude;
    /**
     * An int count as set by the caller; 0 is also the unset value.
     */
    private int noReports;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRdid() {
        return rdid;
    }

    public void setRdid(String rdid) {
        this.rdid = rdid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustGuid() {
        return custGuid;
    }

    public void setCustGuid(String custGuid) {
        this.custGuid = custGuid;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getPeriodicType() {
        return periodicType;
    }

    public void setPeriodicType(String periodicType) {
        this.periodicType = periodicType;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    public void setDueDateTime(String dueDateTime) {
        this.dueDateTime = dueDateTime;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFullJson() {
        return fullJson;
    }

    public void setFullJson(String fullJson) {
        this.fullJson = fullJson;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getNoReports() {
        return noReports;
    }

    public void setNoReports(int noReports) {
        this.noReports = noReports;
    }
}
