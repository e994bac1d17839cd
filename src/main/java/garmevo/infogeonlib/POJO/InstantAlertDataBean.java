/*
 * Stores one alert message as seven Strings: several ids, the message text, a type and two time
 * values. Setters overwrite without checks, and fields read null until set.
 */
package garmevo.infogeonlib.POJO;

public class InstantAlertDataBean {

    private String firebaseId;
    private String chatId;
    private String message;
    /**
     * time and viewedTime are independent text values; nothing ties them together or checks their
     * order, so a viewedTime earlier than time is accepted.
     */
    private String time;
    private String type;
    private String uid;
    private String viewedTime;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getViewedTime() {
        return viewedTime;
    }

    public void setViewedTime(String viewedTime) {
        this.viewedTime = viewedTime;
    }
}
