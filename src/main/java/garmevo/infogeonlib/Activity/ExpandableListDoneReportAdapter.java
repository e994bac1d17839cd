/*
 * Feeds the shared grouped-report adapter with submitted reports. The header text is the report
 * name, and each child shows its submission date and time through GarvezoUtil.getDateAndTime.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;

import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.LinkedHashMap;
import java.util.List;

/** Submitted periodic reports: a group per report (its name), a child per submission (its time). */
public class ExpandableListDoneReportAdapter extends ReportGroupsAdapter<WebformReportBean> {

    public ExpandableListDoneReportAdapter(Context context, LinkedHashMap<Integer, List<WebformReportBean>> listChildData,
                                           LinkedHashMap<Integer, WebformReportBean> listDataHeader) {
        super(context, listChildData, listDataHeader);
    }

    @Override
    String groupText(WebformReportBean header) {
        return header.getReportName();
    }

    @Override
    String childText(WebformReportBean child) {
        return GarvezoUtil.getDateAndTime(child.getSubmittedTime());
    }

    /**
     * Child rows are selectable here, so a list using this adapter can react to a tap on a single
     * submission.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
