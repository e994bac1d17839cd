/*
 * Holds four String values with plain getters and setters and nothing else; points and
 * created_time are text as well, so callers must parse them before any numeric or time use.
 */
package garmevo.infogeonlib.POJO;

public class RewardsDataBean {

    private String id;
    private String title;
    private String points;
    private String created_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }
}
