/*
 * Supplies the texts for the shared grouped-report adapter: each header row shows a report's
 * title, and each child row shows its due date formatted by GarvezoUtil.getDate.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;

import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.LinkedHashMap;
import java.util.List;

/** Missed periodic windows: a group per report (its title), a child per window (its due date). */
public class ExpandableListAdapter extends ReportGroupsAdapter<ReportListBean> {

    public ExpandableListAdapter(Context context, LinkedHashMap<Integer, List<ReportListBean>> listChildData,
                                 LinkedHashMap<Integer, ReportListBean> listDataHeader) {
        super(context, listChildData, listDataHeader);
    }

    @Override
    String groupText(ReportListBean header) {
        return header.getTitle();
    }

    @Override
    String childText(ReportListBean child) {
        return "Due " + GarvezoUtil.getDate(child.getDueDate());
    }

    /**
     * Child rows cannot be selected, so a tap on a missed window does nothing.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
