/*
 * Backs an ExpandableListView from two maps keyed by group position: one holds each group's header
 * item and the other its child items. Subclasses turn items into text through groupText and
 * childText, and row inflates or reuses a one-line view and sets that text.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

/** An expandable list of reports: a group per report, its rows as children, each shown as one line of text. */
abstract class ReportGroupsAdapter<T> extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Keys must be exactly 0 to n-1, because every lookup uses the group position as the key; each
     * header key also needs a child list here.
     */
    private final LinkedHashMap<Integer, List<T>> listChildData;
    private final LinkedHashMap<Integer, T> listDataHeader;

    ReportGroupsAdapter(Context context, LinkedHashMap<Integer, List<T>> listChildData,
                        LinkedHashMap<Integer, T> listDataHeader) {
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
        // A group position with no child list makes get return null, and this call then throws.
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
        // Ids are plain positions, and hasStableIds reports false because they shift whenever the
        // maps change.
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
        // The group row shows the header text followed by its child count, e.g. "title (3)".
        return row(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                groupText(listDataHeader.get(groupPosition)) + " (" + getChildrenCount(groupPosition) + ")");
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_list_item_1, childText(listChildData.get(groupPosition).get(childPosition)));
    }

    abstract String groupText(T header);

    abstract String childText(T child);

    /**
     * convertView is reused as given; the expandable list recycles group rows and child rows
     * separately, so each keeps its own layout.
     */
    private View row(View convertView, ViewGroup parent, int layout, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

}
