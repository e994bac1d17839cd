/*
 * Six string properties, each with a getter and setter. Nothing is validated, derived or copied:
 * setters store the reference they are given, and unset properties read back as null.
 */
package garmevo.infogeonlib.POJO;

public class AccountProfileFieldDataBean {

    /**
     * The ids are strings, so matching them against other records needs equals rather than ==, and
     * "07" and "7" count as different values.
     */
    private String field_id;
    private String field_value_id;
    private String account_id;
    private String field_guid;
    private String field_value;
    /**
     * Any text is accepted here; no set of allowed status values is enforced.
     */
    private String field_status;

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getField_value_id() {
        return field_value_id;
    }

    public void setField_value_id(String field_value_id) {
        this.field_value_id = field_value_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getField_guid() {
        return field_guid;
    }

    public void setField_guid(String field_guid) {
        this.field_guid = field_guid;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public String getField_status() {
        return field_status;
    }

    public void setField_status(String field_status) {
        this.field_status = field_status;
    }
}
