/*
 * Holds one profile field and its value as seven strings, each with a plain getter and setter.
 * Nothing is validated or converted, so a property reads back null until it is set.
 */
package garmevo.infogeonlib.POJO;

public class AccounProfileFieldBean {

    private String profile_field_id;
    private String profile_field_name;
    private String profile_field_option;
    private String profile_status;
    /**
     * The weight is kept as text, so ordering by it needs parsing first: compared as strings, "10"
     * sorts before "9".
     */
    private String profile_field_weight;
    /**
     * Like the other ids here, this is a string, so compare it with equals, not ==.
     */
    private String profile_value_id;
    private String profile_value;

    public String getProfile_field_id() {
        return profile_field_id;
    }

    public void setProfile_field_id(String profile_field_id) {
        this.profile_field_id = profile_field_id;
    }

    public String getProfile_field_name() {
        return profile_field_name;
    }

    public void setProfile_field_name(String profile_field_name) {
        this.profile_field_name = profile_field_name;
    }

    public String getProfile_field_option() {
        return profile_field_option;
    }

    public void setProfile_field_option(String profile_field_option) {
        this.profile_field_option = profile_field_option;
    }

    public String getProfile_status() {
        return profile_status;
    }

    public void setProfile_status(String profile_status) {
        this.profile_status = profile_status;
    }

    public String getProfile_field_weight() {
        return profile_field_weight;
    }

    public void setProfile_field_weight(String profile_field_weight) {
        this.profile_field_weight = profile_field_weight;
    }

    public String getProfile_value_id() {
        return profile_value_id;
    }

    public void setProfile_value_id(String profile_value_id) {
        this.profile_value_id = profile_value_id;
    }

    public String getProfile_value() {
        return profile_value;
    }

    public void setProfile_value(String profile_value) {
        this.profile_value = profile_value;
    }
}
