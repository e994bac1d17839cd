/*
 * Pairs two String values, optionId and answerType, behind plain getters and setters with no
 * logic; both are null until set.
 */
package garmevo.infogeonlib.POJO;

public class QuizQuestionTypeBean {

    private String optionId;
    private String answerType;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }
}
