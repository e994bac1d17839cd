/*
 * Groups four text values, title, question, answer and doc, behind plain getters and setters; each
 * starts null and is replaced wholesale by its setter, with no checks or links between them.
 */
package garmevo.infogeonlib.POJO;

public class FAQBean {

    private String title;
    private String question;
    private String answer;
    private String doc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }
}
