/*
 * Holds two int ids, a JSON document as a String and two coordinate Strings, with plain accessors
 * and no parsing, so fullJson is kept exactly as set.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportDataJSON {

    private int sid;
    private int nid;
    /**
     * Never parsed here; malformed text is only caught by a later parser.
     */
    private String fullJson;
    private String latitude;
    private String longitude;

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
}
