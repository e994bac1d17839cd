/*
 * Plain carrier of seven String values with one getter and setter each and no other logic; every
 * value keeps the exact text it was set to and is null until set.
 */
package garmevo.infogeonlib.POJO;

public class QuizOptionListBean {

    private String option_id;
    private String ques_id;
    private String quiz_id;
    private String op_text;
    /**
     * Held as text rather than a boolean, so any check against it is a string comparison made by
     * the caller.
     */
    private String op_answer;
    private String op_ans_desc;
    /**
     * Also text; numeric use needs parsing by the caller.
     */
    private String op_points;

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getOp_text() {
        return op_text;
    }

    public void setOp_text(String op_text) {
        this.op_text = op_text;
    }

    public String getOp_answer() {
        return op_answer;
    }

    public void setOp_answer(String op_answer) {
        this.op_answer = op_answer;
    }

    public String getOp_ans_desc() {
        return op_ans_desc;
    }

    public void setOp_ans_desc(String op_ans_desc) {
        this.op_ans_desc = op_ans_desc;
    }

    public String getOp_points() {
        return op_points;
    }

    public void setOp_points(String op_points) {
        this.op_points = op_points;
    }
}
