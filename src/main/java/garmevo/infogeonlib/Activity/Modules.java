/*
 * Holds one module row filled from the local database and read by the module lists. Every field is
 * a string, the dates and the percentage included.
 */
package garmevo.infogeonlib.Activity;

public class Modules {

    private String mid;
    private String module_name;
    private String module_image;
    private String channel_name;
    private String mod_desc;
    private String mod_created_on;
    /**
     * "0" means the module is not completed. ModuleTopListActivity calls equals on this value, so
     * it must not be null there.
     */
    private String completed_date;
    /**
     * ModuleTopListActivity overwrites this with a whole percentage in decimal text, such as "66".
     */
    private String percent_completed;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_image() {
        return module_image;
    }

    public void setModule_image(String module_image) {
        this.module_image = module_image;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getMod_desc() {
        return mod_desc;
    }

    public void setMod_desc(String mod_desc) {
        this.mod_desc = mod_desc;
    }

    public String getMod_created_on() {
        return mod_created_on;
    }

    public void setMod_created_on(String mod_created_on) {
        this.mod_created_on = mod_created_on;
    }

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    public String getPercent_completed() {
        return percent_completed;
    }

    public void setPercent_completed(String percent_completed) {
        this.percent_completed = percent_completed;
    }
}
