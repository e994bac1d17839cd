/*
 * Represents one leaderboard row: an int uid, five text profile fields and a float score, all set
 * and read through plain accessors.
 */
package garmevo.infogeonlib.POJO;

public class LeaderboardBean {

    private int uid;
    private String first_name;
    private String last_name;
    private String email_id;
    private String role;
    private String picture;
    /**
     * score is a float defaulting to 0.0, so an unset row ties with a real zero; setScore(12.5f)
     * stores it exactly, but a value like 0.1f is only approximated.
     */
    private float score;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
