/*
 * Carries one module record in twenty-five String fields covering ids, names and descriptions,
 * dates, chat details, quiz and pass results, points, rating, weight, status and sub-channel data.
 * Every value, including ones that look numeric or date-like, is kept as text, so sorting,
 * arithmetic and date logic need parsing in the caller. Setters overwrite without validation and
 * getters return what was stored; a new instance holds null in every field.
 */
package garmevo.infogeonlib.POJO;

public class ModulesDataBean {

    private String mid;
    /**
     * chid refers to a channel by id only; channelName and sub_channel_name are independent text,
     * and nothing here keeps them consistent with chid or sub_channel_id.
     */
    private String chid;
    private String module_name;
    private String module_desc;
    private String module_image;
    /**
     * created_date, completed_date and module_enddate are unparsed Strings; String order agrees
     * with time order only for fixed-width, year-first formats, so parse them before comparing as
     * dates.
     */
    private String created_date;
    private String completed_date;
    private String module_enddate;
    private String module_feedback;
    private String module_tags;
    private String certification;
    /**
     * chatStatus, chatName and firebaseId are stored independently; setting chatStatus neither
     * requires nor clears the other two.
     */
    private String chatStatus;
    private String chatName;
    private String firebaseId;
    /**
     * quiz_avg_pass_percent is text; Double.parseDouble("72.5") gives 72.5, but an empty string or
     * a "%" suffix makes it throw NumberFormatException.
     */
    private String quiz_avg_pass_percent;
    /**
     * pass_status and pass_all_docs_viewed are separate texts; the bean derives neither from the
     * quiz percent or the document points, so callers set each explicitly.
     */
    private String pass_status;
    private String pass_all_docs_viewed;
    /**
     * all_docs_viewed_points and user_points are Strings, so adding them without parsing
     * concatenates: "10" + "5" gives "105", not 15.
     */
    private String all_docs_viewed_points;
    private String user_points;
    /**
     * rating, weight and status are plain text with no range or allowed-value check; any string,
     * including an empty one, is accepted.
     */
    private String rating;
    private String weight;
    private String status;
    /**
     * sub_channel_id may be null while sub_channel_name is set; no pairing is enforced.
     */
    private String sub_channel_id;
    private String sub_channel_name;
    private String channelName;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_desc() {
        return module_desc;
    }

    public void setModule_desc(String module_desc) {
        this.module_desc = module_desc;
    }

    public String getModule_image() {
        return module_image;
    }

    public void setModule_image(String module_image) {
        this.module_image = module_image;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    public String getModule_enddate() {
        return module_enddate;
    }

    public void setModule_enddate(String module_enddate) {
        this.module_enddate = module_enddate;
    }

    public String getModule_feedback() {
        return module_feedback;
    }

    public void setModule_feedback(String module_feedback) {
        this.module_feedback = module_feedback;
    }

    public String getModule_tags() {
        return module_tags;
    }

    public void setModule_tags(String module_tags) {
        this.module_tags = module_tags;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getQuiz_avg_pass_percent() {
        return quiz_avg_pass_percent;
    }

    public void setQuiz_avg_pass_percent(String quiz_avg_pass_percent) {
        this.quiz_avg_pass_percent = quiz_avg_pass_percent;
    }

    public String getPass_status() {
        return pass_status;
    }

    public void setPass_status(String pass_status) {
        this.pass_status = pass_status;
    }

    public String getPass_all_docs_viewed() {
        return pass_all_docs_viewed;
    }

    public void setPass_all_docs_viewed(String pass_all_docs_viewed) {
        this.pass_all_docs_viewed = pass_all_docs_viewed;
    }

    public String getAll_docs_viewed_points() {
        return all_docs_viewed_points;
    }

    public void setAll_docs_viewed_points(String all_docs_viewed_points) {
        this.all_docs_viewed_points = all_docs_viewed_points;
    }

    public String getUser_points() {
        return user_points;
    }

    public void setUser_points(String user_points) {
        this.user_points = user_points;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSub_channel_id() {
        return sub_channel_id;
    }

    public void setSub_channel_id(String sub_channel_id) {
        this.sub_channel_id = sub_channel_id;
    }

    public String getSub_channel_name() {
        return sub_channel_name;
    }

    public void setSub_channel_name(String sub_channel_name) {
        this.sub_channel_name = sub_channel_name;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
