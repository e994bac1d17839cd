/*
 * Holds one score record as plain strings with getters and setters and no checks or parsing.
 * Numeric-looking values such as score, maxScore and htmlPercent stay as text for callers to
 * convert.
 */
package garmevo.infogeonlib.POJO;

public class HTMLScoreInfoDataBean {

    /**
     * These four start null until set.
     */
    private String docStatus, docScoreData,htmlPercent,maxScore;

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public String getDocScoreData() {
        return docScoreData;
    }

    public void setDocScoreData(String docScoreData) {
        this.docScoreData = docScoreData;
    }



    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getHtmlPercent() {
        return htmlPercent;
    }

    public void setHtmlPercent(String htmlPercent) {
        this.htmlPercent = htmlPercent;
    }

    /**
     * Identifier fields are strings too, so comparisons need equals rather than ==, which compares
     * references.
     */
    private String id;
    private String mid;
    private String docid;
    private String score;
    private String docType;
    private String taken_date;
    /**
     * Unlike the other fields, the two status fields start as empty strings, so their getters
     * return "" rather than null on a fresh bean.
     */
    private String completion_status="";
    private String success_status="";

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Stored exactly as given; no date format is imposed or checked.
     */
    public String getTaken_date() {
        return taken_date;
    }

    public void setTaken_date(String taken_date) {
        this.taken_date = taken_date;
    }

    public String getCompletion_status() {
        return completion_status;
    }

    public void setCompletion_status(String completion_status) {
        this.completion_status = completion_status;
    }

    public String getSuccess_status() {
        return success_status;
    }

    public void setSuccess_status(String success_status) {
        this.success_status = success_status;
    }
}
