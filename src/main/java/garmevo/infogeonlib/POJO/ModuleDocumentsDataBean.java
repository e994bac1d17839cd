/*
 * Describes one document attached to some entity: twenty-one text fields for ids, file and link
 * details, section, completion, pass values and weight, plus six int fields. It is a passive
 * holder: setters store values as given and getters return them unchanged, with no link between
 * related fields such as is_completed and doc_completed. Strings start null and ints start 0.
 */
package garmevo.infogeonlib.POJO;

public class ModuleDocumentsDataBean {

    /**
     * mdid, mid and docid are three separate text ids; the bean never checks that they agree or
     * that any is set.
     */
    private String mdid;
    private String mid;
    private String docid;
    /**
     * doc_file, doc_link, uri, filename and html_s3_url are independent location strings; setting
     * one does not fill or clear the others, so code that picks a source must decide which takes
     * priority.
     */
    private String doc_file;
    private String doc_name;
    private String doc_desc;
    private String doc_type;
    private String doc_link;
    private String uri;
    private String filename;
    private String html_s3_url;
    /**
     * entity_type and entity_id are a loose pair; nothing stops an id being set without a type,
     * and both read null until set.
     */
    private String entity_type;
    private String entity_id;
    private String section_name;
    /**
     * is_completed is text while doc_completed below is an int; the two are not kept in step, so a
     * caller that updates one must update the other itself.
     */
    private String is_completed;
    private String allow_download_flag;
    private String doc_firebase_id;
    /**
     * min_doc_time is a String with no unit or format enforced; Integer.parseInt on it throws
     * NumberFormatException for empty or non-digit text.
     */
    private String min_doc_time;
    private String html_is_pass;
    /**
     * html_pass_perc is text with no range check; a value like "105" or "-3" is stored as given.
     */
    private String html_pass_perc;
    private String weight;
    /**
     * The six int fields default to 0, so unset values read as 0 and cannot be told apart from an
     * explicit 0 set by a caller.
     */
    private int allow_likes;
    private int allow_views;
    private int allow_comments;
    private int doc_liked;
    private int doc_viewed;
    private int doc_completed;

    public String getMdid() {
        return mdid;
    }

    public void setMdid(String mdid) {
        this.mdid = mdid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDoc_file() {
        return doc_file;
    }

    public void setDoc_file(String doc_file) {
        this.doc_file = doc_file;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDoc_desc() {
        return doc_desc;
    }

    public void setDoc_desc(String doc_desc) {
        this.doc_desc = doc_desc;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getDoc_link() {
        return doc_link;
    }

    public void setDoc_link(String doc_link) {
        this.doc_link = doc_link;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getHtml_s3_url() {
        return html_s3_url;
    }

    public void setHtml_s3_url(String html_s3_url) {
        this.html_s3_url = html_s3_url;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    public String getAllow_download_flag() {
        return allow_download_flag;
    }

    public void setAllow_download_flag(String allow_download_flag) {
        this.allow_download_flag = allow_download_flag;
    }

    public String getDoc_firebase_id() {
        return doc_firebase_id;
    }

    public void setDoc_firebase_id(String doc_firebase_id) {
        this.doc_firebase_id = doc_firebase_id;
    }

    public String getMin_doc_time() {
        return min_doc_time;
    }

    public void setMin_doc_time(String min_doc_time) {
        this.min_doc_time = min_doc_time;
    }

    public String getHtml_is_pass() {
        return html_is_pass;
    }

    public void setHtml_is_pass(String html_is_pass) {
        this.html_is_pass = html_is_pass;
    }

    public String getHtml_pass_perc() {
        return html_pass_perc;
    }

    public void setHtml_pass_perc(String html_pass_perc) {
        this.html_pass_perc = html_pass_perc;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getAllow_likes() {
        return allow_likes;
    }

    public void setAllow_likes(int allow_likes) {
        this.allow_likes = allow_likes;
    }

    public int getAllow_views() {
        return allow_views;
    }

    public void setAllow_views(int allow_views) {
        this.allow_views = allow_views;
    }

    public int getAllow_comments() {
        return allow_comments;
    }

    public void setAllow_comments(int allow_comments) {
        this.allow_comments = allow_comments;
    }

    public int getDoc_liked() {
        return doc_liked;
    }

    public void setDoc_liked(int doc_liked) {
        this.doc_liked = doc_liked;
    }

    public int getDoc_viewed() {
        return doc_viewed;
    }

    public void setDoc_viewed(int doc_viewed) {
        this.doc_viewed = doc_viewed;
    }

    public int getDoc_completed() {
        return doc_completed;
    }

    public void setDoc_completed(int doc_completed) {
        this.doc_completed = doc_completed;
    }
}
