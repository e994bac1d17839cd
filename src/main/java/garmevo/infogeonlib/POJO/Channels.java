/*
 * Holds six text values for one channel record in private fields, each read and written only
 * through its getter and setter pair. No logic links the fields, so calling the setters in any
 * order gives the same state, and a new instance reads null everywhere.
 */
package garmevo.infogeonlib.POJO;

public class Channels {

    private String chid;
    private String channel_name;
    private String ch_desc;
    private String channel_image;
    /**
     * channel_modules and channel_percent are kept as String, not numbers; nothing here parses or
     * range-checks them, so callers must convert them before doing arithmetic.
     */
    private String channel_modules;
    private String channel_percent;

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

    public String getCh_desc() {
        return ch_desc;
    }

    public void setCh_desc(String ch_desc) {
        this.ch_desc = ch_desc;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public String getChannel_modules() {
        return channel_modules;
    }

    public void setChannel_modules(String channel_modules) {
        this.channel_modules = channel_modules;
    }

    public String getChannel_percent() {
        return channel_percent;
    }

    public void setChannel_percent(String channel_percent) {
        this.channel_percent = channel_percent;
    }
}
