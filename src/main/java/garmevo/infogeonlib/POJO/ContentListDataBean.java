/*
 * Carries seven text fields for one content list entry, set and read through plain accessors with
 * no validation, trimming or cross-field rules. Every field starts null until its setter runs, and
 * the class has only the implicit no-argument constructor.
 */
package garmevo.infogeonlib.POJO;

public class ContentListDataBean {

    private String chid;
    private String channel_name;
    private String channel_desc;
    private String channel_image;
    private String channel_tags;
    /**
     * channel_weight is text, not a number, so ordering entries by it as a String would put "10"
     * before "9"; parse it before comparing.
     */
    private String channel_weight;
    private String status;

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_desc() {
        return channel_desc;
    }

    public void setChannel_desc(String channel_desc) {
        this.channel_desc = channel_desc;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public String getChannel_tags() {
        return channel_tags;
    }

    public void setChannel_tags(String channel_tags) {
        this.channel_tags = channel_tags;
    }

    public String getChannel_weight() {
        return channel_weight;
    }

    public void setChannel_weight(String channel_weight) {
        this.channel_weight = channel_weight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
