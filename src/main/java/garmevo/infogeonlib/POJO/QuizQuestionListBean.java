/*
 * Carries one quiz question as plain strings through getters and setters with no validation. Every
 * field starts null. Numeric or date-like values such as ques_weight, ques_time_limit,
 * total_points and ques_date stay text for callers to parse.
 */
package garmevo.infogeonlib.POJO;

public class QuizQuestionListBean {

    private String ques_id;
    private String ques_type;
    private String ques_text;
    /**
     * Stored as a string, so matching it against another id needs equals, since == compares
     * references.
     */
    private String quiz_id;
    private String ques_image;
    private String ques_weight;
    private String ques_tags;
    private String ques_date;
    private String ques_status;
    private String ques_time_limit;


    private String answer_type, media_type,total_points;

    public String getQues_id() {
        return ques_id;
    }

    /**
     * Returned exactly as set, with no unit or range applied.
     */
    public String getQues_time_limit() {
        return ques_time_limit;
    }

    public void setQues_time_limit(String ques_time_limit) {
        this.ques_time_limit = ques_time_limit;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQues_type() {
        return ques_type;
    }

    public void setQues_type(String ques_type) {
        this.ques_type = ques_type;
    }

    public String getQues_text() {
        return ques_text;
    }

    public void setQues_text(String ques_text) {
        this.ques_text = ques_text;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQues_image() {
        return ques_image;
    }

    public void setQues_image(String ques_image) {
        this.ques_image = ques_image;
    }

    public String getQues_weight() {
        return ques_weight;
    }

    public void setQues_weight(String ques_weight) {
        this.ques_weight = ques_weight;
    }

    public String getQues_tags() {
        return ques_tags;
    }

    public void setQues_tags(String ques_tags) {
        this.ques_tags = ques_tags;
    }

    public String getQues_date() {
        return ques_date;
    }

    public void setQues_date(String ques_date) {
        this.ques_date = ques_date;
    }

    public String getQues_status() {
        return ques_status;
    }

    public void setQues_status(String ques_status) {
        this.ques_status = ques_status;
    }

    public String getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(String answer_type) {
        this.answer_type = answer_type;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getTotal_points() {
        return total_points;
    }

    public void setTotal_points(String total_points) {
        this.total_points = total_points;
    }
}
