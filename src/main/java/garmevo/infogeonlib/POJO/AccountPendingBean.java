/*
 * Plain holder with one int and five strings, read and written only through getters and setters
 * with no checks. id reads 0 until set, and the string properties read null.
 */
package garmevo.infogeonlib.POJO;

public class AccountPendingBean {

    private int id;
    private String json;
    private String guid;
    private String upload_status;
    private String acc_name;
    /**
     * Stored as given. No date or time format is checked or parsed.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }

    public String getAcc_name() {
        return acc_name;
    }

    public void setAcc_name(String acc_name) {
        this.acc_name = acc_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
