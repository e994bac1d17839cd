/*
 * Carries one lead record in nineteen fields mixing text ids, contact text, four int codes,
 * date-like text and status strings. It only stores values: every setter replaces the field as
 * given, none trims, validates or derives anything, and no field depends on another. A fresh
 * instance reads null for every String and 0 for every int, so callers must check both kinds to
 * tell an unfilled lead from a filled one.
 */
package garmevo.infogeonlib.POJO;

public class LeadsBean {

    /**
     * lead_guid and lead_id are kept side by side; nothing here keeps them consistent, so updating
     * one leaves the other untouched.
     */
    private String lead_guid;
    private String lead_id;
    private String cid;
    private String mid;
    private String leadName;
    /**
     * leadEmail and leadMobile are stored verbatim; no format check runs, so an empty string or a
     * malformed number is accepted and returned as set.
     */
    private String leadEmail;
    private String leadMobile;
    /**
     * This int, the next two, and lead_assign_type default to 0 until set, so a lead with no
     * product looks the same as one whose product code is 0.
     */
    private int leadProduct;
    private int leadProgram;
    private int leadDealStage;
    private String leadEdc;
    private String leadCreatedBy;
    private String leadManager;
    /**
     * lead_updated and lead_created are Strings, so ordering leads by them depends on their text
     * format; string order matches time order only for a fixed-width, year-first format.
     */
    private String lead_updated;
    private String lead_created;
    private String leadClosed;
    private int lead_assign_type;
    private String lead_account;
    private String upload_status;

    public String getLead_guid() {
        return lead_guid;
    }

    public void setLead_guid(String lead_guid) {
        this.lead_guid = lead_guid;
    }

    public String getLead_id() {
        return lead_id;
    }

    public void setLead_id(String lead_id) {
        this.lead_id = lead_id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getLeadName() {
        return leadName;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public String getLeadEmail() {
        return leadEmail;
    }

    public void setLeadEmail(String leadEmail) {
        this.leadEmail = leadEmail;
    }

    public String getLeadMobile() {
        return leadMobile;
    }

    public void setLeadMobile(String leadMobile) {
        this.leadMobile = leadMobile;
    }

    public int getLeadProduct() {
        return leadProduct;
    }

    public void setLeadProduct(int leadProduct) {
        this.leadProduct = leadProduct;
    }

    public int getLeadProgram() {
        return leadProgram;
    }

    public void setLeadProgram(int leadProgram) {
        this.leadProgram = leadProgram;
    }

    public int getLeadDealStage() {
        return leadDealStage;
    }

    public void setLeadDealStage(int leadDealStage) {
        this.leadDealStage = leadDealStage;
    }

    public String getLeadEdc() {
        return leadEdc;
    }

    public void setLeadEdc(String leadEdc) {
        this.leadEdc = leadEdc;
    }

    public String getLeadCreatedBy() {
        return leadCreatedBy;
    }

    public void setLeadCreatedBy(String leadCreatedBy) {
        this.leadCreatedBy = leadCreatedBy;
    }

    public String getLeadManager() {
        return leadManager;
    }

    public void setLeadManager(String leadManager) {
        this.leadManager = leadManager;
    }

    public String getLead_updated() {
        return lead_updated;
    }

    public void setLead_updated(String lead_updated) {
        this.lead_updated = lead_updated;
    }

    public String getLead_created() {
        return lead_created;
    }

    public void setLead_created(String lead_created) {
        this.lead_created = lead_created;
    }

    public String getLeadClosed() {
        return leadClosed;
    }

    public void setLeadClosed(String leadClosed) {
        this.leadClosed = leadClosed;
    }

    public int getLead_assign_type() {
        return lead_assign_type;
    }

    public void setLead_assign_type(int lead_assign_type) {
        this.lead_assign_type = lead_assign_type;
    }

    public String getLead_account() {
        return lead_account;
    }

    public void setLead_account(String lead_account) {
        this.lead_account = lead_account;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }
}
