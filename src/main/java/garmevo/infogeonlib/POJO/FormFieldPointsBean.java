/*
 * Describes one points rule row: five int ids, a form type, operator and info text, a from-to
 * range and a float points value. The class only stores them and evaluates no rule, so comparing a
 * value against range_from and range_to or applying rules_operator is left to callers.
 */
package garmevo.infogeonlib.POJO;

public class FormFieldPointsBean {

    private int pid;
    private int rid;
    private int nid;
    private int cid;
    private String form_type;
    private int option_id;
    private int rules_id;
    private String rules_operator;
    private String rules_info;
    /**
     * The range bounds are Strings while points is a float, so a caller must parse the bounds
     * before comparing; a text compare would rank "100" below "20".
     */
    private String range_from;
    private String range_to;
    /**
     * A float keeps about seven significant digits, so setPoints(0.1f) stores the nearest float
     * rather than exactly 0.1, and sums of many points can drift.
     */
    private float points;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public int getRules_id() {
        return rules_id;
    }

    public void setRules_id(int rules_id) {
        this.rules_id = rules_id;
    }

    public String getRules_operator() {
        return rules_operator;
    }

    public void setRules_operator(String rules_operator) {
        this.rules_operator = rules_operator;
    }

    public String getRules_info() {
        return rules_info;
    }

    public void setRules_info(String rules_info) {
        this.rules_info = rules_info;
    }

    public String getRange_from() {
        return range_from;
    }

    public void setRange_from(String range_from) {
        this.range_from = range_from;
    }

    public String getRange_to() {
        return range_to;
    }

    public void setRange_to(String range_to) {
        this.range_to = range_to;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }
}
