/*
 * Mutable value object of twenty-two fields whose equals and hashCode both cover every field, so
 * two instances count as the same only when all values match. That lets it work as a HashMap key
 * or HashSet element, or with List.contains and indexOf, as long as nothing is changed after
 * insertion, because a setter call changes the hash and leaves the entry in the wrong bucket.
 * Fields such as gpsMandatory are kept as raw text and singleSubmission as an int, with no
 * interpretation here.
 */
package garmevo.infogeonlib.POJO;

import java.util.Objects;

public class ReportListBean {

    /**
     * Compared with == in equals; it is 0 until set, so an unset bean and one explicitly set to 0
     * look alike.
     */
    private int nid;
    private int rid;
    private String rdid;
    private String title;
    private String type;
    private String periodicType;
    private String gid;
    private String code;
    private String rules;
    private String gps;
    private String gpsMandatory;
    private String volume;
    private String revenue;
    private String revenueMandatory;
    private String comment;
    private String commentMandatory;
    private String discount;
    private String discountMandatory;
    private String barcode;
    private String is_customer_form;
    /**
     * Stored as the given text; equality on it is exact string equality, so differently formatted
     * forms of one value count as different.
     */
    private String dueDate;
    /**
     * Kept as an int rather than text, and compared with == in equals like nid and rid.
     */
    private int singleSubmission;

    /**
     * Returns true at once for the same reference, then rejects null and foreign types through
     * instanceof (null instanceof anything is false), so equals(null) returns false without
     * throwing. Because instanceof is used rather than a getClass check, an instance of a subclass
     * can compare equal to a plain ReportListBean.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReportListBean)) {
            return false;
        }
        ReportListBean that = (ReportListBean) o;
        // Ints compare with ==, Strings with Objects.equals, so two nulls match while null against
        // text does not; for example, two beans that differ only in dueDate, one null and one
        // holding text, are unequal. Any new field must be added both here and to hashCode so that
        // equal objects keep hashing alike.
        return nid == that.nid
                && rid == that.rid
                && Objects.equals(rdid, that.rdid)
                && Objects.equals(title, that.title)
                && Objects.equals(type, that.type)
                && Objects.equals(periodicType, that.periodicType)
                && Objects.equals(gid, that.gid)
                && Objects.equals(code, that.code)
                && Objects.equals(rules, that.rules)
                && Objects.equals(gps, that.gps)
                && Objects.equals(gpsMandatory, that.gpsMandatory)
                && Objects.equals(volume, that.volume)
                && Objects.equals(revenue, that.revenue)
                && Objects.equals(revenueMandatory, that.revenueMandatory)
                && Objects.equals(comment, that.comment)
                && Objects.equals(commentMandatory, that.commentMandatory)
                && Objects.equals(discount, that.discount)
                && Objects.equals(discountMandatory, that.discountMandatory)
                && Objects.equals(barcode, that.barcode)
                && Objects.equals(is_customer_form, that.is_customer_form)
                && Objects.equals(dueDate, that.dueDate)
                && singleSubmission == that.singleSubmission;
    }

    @Override
    public int hashCode() {
        // Hashes the same twenty-two fields in the same order that equals checks them;
        // Objects.hash boxes the three ints and counts a null String as 0, so equal beans always
        // produce the same value.
        return Objects.hash(nid, rid, rdid, title, type, periodicType, gid, code, rules, gps, gpsMandatory, volume, revenue, revenueMandatory, comment, commentMandatory, discount, discountMandatory, barcode, is_customer_form, dueDate, singleSubmission);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getGpsMandatory() {
        return gpsMandatory;
    }

    public void setGpsMandatory(String gpsMandatory) {
        this.gpsMandatory = gpsMandatory;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getRevenueMandatory() {
        return revenueMandatory;
    }

    public void setRevenueMandatory(String revenueMandatory) {
        this.revenueMandatory = revenueMandatory;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentMandatory() {
        return commentMandatory;
    }

    public void setCommentMandatory(String commentMandatory) {
        this.commentMandatory = commentMandatory;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountMandatory() {
        return discountMandatory;
    }

    public void setDiscountMandatory(String discountMandatory) {
        this.discountMandatory = discountMandatory;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getIs_customer_form() {
        return is_customer_form;
    }

    public void setIs_customer_form(String is_customer_form) {
        this.is_customer_form = is_customer_form;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getSingleSubmission() {
        return singleSubmission;
    }

    public void setSingleSubmission(int singleSubmission) {
        this.singleSubmission = singleSubmission;
    }
}
