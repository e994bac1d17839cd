/*
 * Holds one pinned item as thirteen Strings: a pin type, a form guid, channel display data, a
 * document type, a customer-form marker and lead contact details. The bean does no checks, so
 * which fields are filled for a given pin_type depends on the code that sets them; unset fields
 * read null.
 */
package garmevo.infogeonlib.POJO;

public class MyPinsDataBean {

    private String chid;
    /**
     * pin_type is free text; no fixed set of values is enforced, and other fields are not cleared
     * when it changes.
     */
    private String pin_type;
    private String form_guid;
    private String channel_name;
    private String channel_desc;
    private String channel_image;
    private String doc_type;
    /**
     * isCustomerForm is a String, not a boolean; Boolean.parseBoolean returns true only for "true"
     * in any case, so "1" or "yes" would parse as false.
     */
    private String isCustomerForm;
    /**
     * The lead contact fields hold whatever text is set; email and mobile formats are not checked,
     * and an empty string stays distinct from null.
     */
    private String leadEmail;
    private String leadMobile;
    private String lead_edc;
    private String leadCreatedBy;
    private String leadManager;

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getPin_type() {
        return pin_type;
    }

    public void setPin_type(String pin_type) {
        this.pin_type = pin_type;
    }

    public String getForm_guid() {
        return form_guid;
    }

    public void setForm_guid(String form_guid) {
        this.form_guid = form_guid;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_desc() {
        return channel_desc;
    }

    public void setChannel_desc(String channel_desc) {
        this.channel_desc = channel_desc;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getIsCustomerForm() {
        return isCustomerForm;
    }

    public void setIsCustomerForm(String isCustomerForm) {
        this.isCustomerForm = isCustomerForm;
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

    public String getLead_edc() {
        return lead_edc;
    }

    public void setLead_edc(String lead_edc) {
        this.lead_edc = lead_edc;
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
}
