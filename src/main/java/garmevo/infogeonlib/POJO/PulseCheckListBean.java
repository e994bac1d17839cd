package garmevo.infogeonlib.POJO;

import java.util.List;

/**
 * What JSONUtil's pulse-check parsers return: the parsed rows and the highest entity id in the reply
 * (null when the reply has none).
 */
public class PulseCheckListBean<T> {

    private List<T> list;
    private Integer entityId;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }
}
