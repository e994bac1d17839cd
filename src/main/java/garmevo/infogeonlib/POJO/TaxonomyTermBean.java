/*
 * Plain holder of five String values, each with a getter and setter that store and return it
 * unchanged; nothing here resolves one bean's values against another's, so any lookup across beans
 * happens in the caller.
 */
package garmevo.infogeonlib.POJO;

public class TaxonomyTermBean {

    private String vid;
    private String voc_name;
    private String tid;
    private String item_name;
    private String pid;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVoc_name() {
        return voc_name;
    }

    public void setVoc_name(String voc_name) {
        this.voc_name = voc_name;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
