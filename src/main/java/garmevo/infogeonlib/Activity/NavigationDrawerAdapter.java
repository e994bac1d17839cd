/*
 * Draws the navigation drawer's rows from NavigationDrawerItem objects and marks one row as
 * selected. selectedPosition comes from the constructor and changes through setCurrentPosition,
 * and getView compares each position with it. Callers must call notifyDataSetChanged after
 * changing it, or the rows already on screen keep their old look.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * Drawer rows from layoutResId (navItemIcon, navItemTitle). The selected row shows its selected
 * icon and the brand colour; the others their plain icon in black.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> {

    private final int layoutResId;
    /**
     * An index into the item list; a value that matches no row, such as -1, leaves every row
     * plain.
     */
    private int selectedPosition;

    public NavigationDrawerAdapter(Context context, int layoutResId, List<NavigationDrawerItem> items, int selectedPosition) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.selectedPosition = selectedPosition;
    }

    public void setCurrentPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Each branch below sets both the icon and the colour, so a row
        // that was once selected does not keep its highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.navItemIcon);
        CustomFontTextView title = (CustomFontTextView) convertView.findViewById(R.id.navItemTitle);

        NavigationDrawerItem item = getItem(position);
        title.setText(item.getTitle());
        if (position == selectedPosition) {
            icon.setImageResource(item.getSelectedIconRes());
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.testColor));
        } else {
            icon.setImageResource(item.getIconRes());
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        return convertView;
    }
}
