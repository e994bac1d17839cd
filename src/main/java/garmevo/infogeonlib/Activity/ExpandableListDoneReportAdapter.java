package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.LinkedHashMap;
import java.util.List;

/** Submitted periodic reports: a group per report (its name), a child per submission (its time). */
public class ExpandableListDoneReportAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final LinkedHashMap<Integer, List<WebformReportBean>> listChildData;
    private final LinkedHashMap<Integer, WebformReportBean> listDataHeader;

    public ExpandableListDoneReportAdapter(Context context, LinkedHashMap<Integer, List<WebformReportBean>> listChildData,
                                           LinkedHashMap<Integer, WebformReportBean> listDataHeader) {
        this.context = context;
        this.listChildData = listChildData;
        this.listDataHeader = listDataHeader;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                listDataHeader.get(groupPosition).getReportName() + " (" + getChildrenCount(groupPosition) + ")");
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_list_item_1,
                GarvezoUtil.getDateAndTime(listChildData.get(groupPosition).get(childPosition).getSubmittedTime()));
    }

    private View row(View convertView, ViewGroup parent, int layout, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
