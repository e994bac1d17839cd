/*
 * Carries one quiz's header data as plain strings through getters and setters, with no validation
 * or parsing. Values such as quiz_pass_perc, quiz_attempts, quiz_limit and quiz_date stay text for
 * callers to convert. Every field starts null.
 */
package garmevo.infogeonlib.POJO;

public class QuizHeaderListBean {

    private String quiz_id;
    private String quiz_title;
    private String quiz_desc;
    private String quiz_date;
    private String quiz_status;
    private String quiz_restrictions;
    private String quiz_attempts;
    private String quiz_pass_perc;
    private String quiz_limit;
    private String quiz_feedback;
    private String shuffle_ques;
    private String quiz_mid;

    private String shuffle_ans;
    /**
     * Exposed through getQuiz_is_pool/setQuiz_is_pool and getQuiz_pool_data/setQuiz_pool_data, so
     * the accessor names carry a Quiz_ prefix the field names lack. Code that maps by JavaBeans
     * property name sees quiz_is_pool and quiz_pool_data, not is_pool and pool_data.
     */
    private String is_pool;
    private String pool_data;

    private String quiz_enddate,quiz_group_id,is_message,message,total_question;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuiz_title() {
        return quiz_title;
    }

    public void setQuiz_title(String quiz_title) {
        this.quiz_title = quiz_title;
    }

    public String getQuiz_desc() {
        return quiz_desc;
    }

    public void setQuiz_desc(String quiz_desc) {
        this.quiz_desc = quiz_desc;
    }

    public String getQuiz_date() {
        return quiz_date;
    }

    public void setQuiz_date(String quiz_date) {
        this.quiz_date = quiz_date;
    }

    public String getQuiz_status() {
        return quiz_status;
    }

    public void setQuiz_status(String quiz_status) {
        this.quiz_status = quiz_status;
    }

    /**
     * Returned exactly as set; nothing relates it to quiz_date or checks their order.
     */
    public String getQuiz_enddate() {
        return quiz_enddate;
    }

    public void setQuiz_enddate(String quiz_enddate) {
        this.quiz_enddate = quiz_enddate;
    }

    public String getQuiz_limit() {
        return quiz_limit;
    }

    public void setQuiz_limit(String quiz_limit) {
        this.quiz_limit = quiz_limit;
    }

    /**
     * Text as given, so a caller comparing against a score must parse it first and handle null or
     * non-numeric values.
     */
    public String getQuiz_pass_perc() {
        return quiz_pass_perc;
    }

    public void setQuiz_pass_perc(String quiz_pass_perc) {
        this.quiz_pass_perc = quiz_pass_perc;
    }

    public String getQuiz_feedback() {
        return quiz_feedback;
    }

    public void setQuiz_feedback(String quiz_feedback) {
        this.quiz_feedback = quiz_feedback;
    }

    public String getShuffle_ques() {
        return shuffle_ques;
    }

    public void setShuffle_ques(String shuffle_ques) {
        this.shuffle_ques = shuffle_ques;
    }

    public String getShuffle_ans() {
        return shuffle_ans;
    }

    public void setShuffle_ans(String shuffle_ans) {
        this.shuffle_ans = shuffle_ans;
    }

    public String getQuiz_restrictions() {
        return quiz_restrictions;
    }

    public void setQuiz_restrictions(String quiz_restrictions) {
        this.quiz_restrictions = quiz_restrictions;
    }

    public String getQuiz_attempts() {
        return quiz_attempts;
    }

    public String getQuiz_mid() {
        return quiz_mid;
    }

    public void setQuiz_mid(String quiz_mid) {
        this.quiz_mid = quiz_mid;
    }

    public void setQuiz_attempts(String quiz_attempts) {
        this.quiz_attempts = quiz_attempts;
    }

    public String getQuiz_is_pool() {
        return is_pool;
    }

    public void setQuiz_is_pool(String is_pool) {
        this.is_pool = is_pool;
    }

    public String getQuiz_pool_data() {
        return pool_data;
    }

    public void setQuiz_pool_data(String pool_data) {
        this.pool_data = pool_data;
    }

    public String getQuiz_group_id() {
        return quiz_group_id;
    }

    public void setQuiz_group_id(String quiz_group_id) {
        this.quiz_group_id = quiz_group_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
