package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.LinkedHashMap;
import java.util.List;

/** Missed periodic windows: a group per report (its title), a child per window (its due date). */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final LinkedHashMap<Integer, List<ReportListBean>> listChildData;
    private final LinkedHashMap<Integer, ReportListBean> listDataHeader;

    public ExpandableListAdapter(Context context, LinkedHashMap<Integer, List<ReportListBean>> listChildData,
                                 LinkedHashMap<Integer, ReportListBean> listDataHeader) {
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
                listDataHeader.get(groupPosition).getTitle() + " (" + getChildrenCount(groupPosition) + ")");
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_list_item_1,
                "Due " + GarvezoUtil.getDate(listChildData.get(groupPosition).get(childPosition).getDueDate()));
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
        return false;
    }
}
