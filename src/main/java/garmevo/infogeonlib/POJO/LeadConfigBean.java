/*
 * Stores one lead configuration entry: an int id, an int type, and text name, weight and closure
 * values, all freely settable with no cross-checks.
 */
package garmevo.infogeonlib.POJO;

public class LeadConfigBean {

    private int lead_configid;
    private int lead_config_type;
    private String lead_config_name;
    /**
     * lead_config_weight is a String while the id and type are ints; an unset weight reads null
     * but an unset id reads 0, so callers must test each kind differently.
     */
    private String lead_config_weight;
    private String lead_closure;

    public int getLead_configid() {
        return lead_configid;
    }

    public void setLead_configid(int lead_configid) {
        this.lead_configid = lead_configid;
    }

    public int getLead_config_type() {
        return lead_config_type;
    }

    public void setLead_config_type(int lead_config_type) {
        this.lead_config_type = lead_config_type;
    }

    public String getLead_config_name() {
        return lead_config_name;
    }

    public void setLead_config_name(String lead_config_name) {
        this.lead_config_name = lead_config_name;
    }

    public String getLead_config_weight() {
        return lead_config_weight;
    }

    public void setLead_config_weight(String lead_config_weight) {
        this.lead_config_weight = lead_config_weight;
    }

    public String getLead_closure() {
        return lead_closure;
    }

    public void setLead_closure(String lead_closure) {
        this.lead_closure = lead_closure;
    }
}
