/*
 * Holds one chat message as eleven Strings: keys and ids, the message text, a photo URL, sender
 * details, a timestamp and three status-like values. Values pass through unchanged, so callers
 * parse and validate them.
 */
package garmevo.infogeonlib.POJO;

public class ModuleChatDataBean {

    private String keyId;
    private String firebaseId;
    /**
     * timestamp is text, so comparing two messages by it uses String order; "999" sorts after
     * "1000", so parse it to a number before ordering if it holds digits.
     */
    private String timestamp;
    private String text;
    private String photoURL;
    private String senderName;
    private String senderId;
    private String messageId;
    private String status;
    /**
     * isLike and isReply are Strings rather than booleans; Boolean.parseBoolean returns true only
     * for "true" in any case, so a value like "1" would read as false if parsed that way.
     */
    private String isLike;
    private String isReply;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }
}
