/*
 * Shows the second step of the invite flow: a multi-choice list of the groups held in
 * UserSearchActivity.groups. The list displays the map's values, while the selected map keys are
 * written into UserSearchActivity.grpsArray for the submit step. Checked positions are stored in
 * UserSearchActivity.sparseBooleanArray and re-applied when the step is shown again. The display
 * text of the selection goes into the static selectedGrpText, which InviteFragmentThree reads for
 * its summary. Next moves forward to InviteFragmentThree, and a rightward fling returns to
 * InviteFragmentOne.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class InviteFragmentTwo extends Fragment {

    ListView listview;
    static ArrayList<String> selectedGrpText;
    static SparseBooleanArray checked;
    CustomFontTextView next;
    Fragment fragment;
    static HashMap<String, String> parentHashMap;
    RelativeLayout parentLL;
    CustomFontTextView tvNoGrp;
    NestedScrollView nestedScrollView;

    public InviteFragmentTwo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container,
                false);

        listview = (ListView) view.findViewById(R.id.listView);
        parentLL = (RelativeLayout) view.findViewById(R.id.parentLL);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        tvNoGrp = (CustomFontTextView) view.findViewById(R.id.tvNoGrp);

        // Uses the same swipe limits as the other steps: at most 200 px of vertical travel, and
        // more than 100 px horizontally at over 200 px/s.
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        Log.i("", "onFling has been called!");
                        final int SWIPE_MIN_DISTANCE = 100;
                        final int SWIPE_MAX_OFF_PATH = 200;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                            }

                            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                // swipe right goes back to the personal details
                                fragment = new InviteFragmentOne();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                                fragmentTransaction.replace(R.id.fragment_place,
                                        fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                                // commit only schedules the transaction on the main thread, so
                                // this flag is already 1 when the new fragment's lifecycle runs.
                                InviteFragmentOne.BtoA = 1;
                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
        // Three views forward touches to the same detector so that a fling counts whether it
        // starts on a list row, on empty layout or on the scroll area.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        parentLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The selected texts are reset each time the step is created, so returning here and moving
        // forward again does not repeat groups from an earlier pass.
        selectedGrpText = new ArrayList<>();

        parentHashMap = new HashMap<>();
        // parentHashMap points at the activity's own map, not a copy. The empty map created just
        // before is discarded.
        parentHashMap = UserSearchActivity.groups;

        final ArrayList<String> groupList = new ArrayList<>();
        ArrayList<String> valueList = new ArrayList<>();
        Set<String> keySet = parentHashMap.keySet();
        // Keys and values are collected in the same pass over the key set, so position i in
        // groupList and valueList always refers to the same entry.
        for (String key : keySet) {
            groupList.add(key);
            valueList.add(parentHashMap.get(key));
        }

        listview = (ListView) getActivity().findViewById(R.id.listView);

        // The list shows the map's values. On Next the id is taken from groupList at the
        // same position, so groups with the same name keep their own ids.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_multiple_choice, android.R.id.text1, valueList);
        listview.setAdapter(adapter);

        // With no groups, the list is hidden and the empty-state text is shown instead.
        if(keySet.size() == 0){
            tvNoGrp.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            tvNoGrp.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }

        // restore the previous selection
        SparseBooleanArray sparseBooleanArray = UserSearchActivity.sparseBooleanArray;

        // Positions are re-checked by index, which assumes the map iterates in the same order as
        // when the selection was saved.
        for (int countitems = 0; countitems < valueList.size(); countitems++) {
            if (sparseBooleanArray.get(countitems)) {
                listview.setItemChecked(countitems, true);
            }
        }

        next = (CustomFontTextView) getActivity().findViewById(R.id.nextButton);
        next = InviteUserActivity.nextButton;

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int listItemCount = listview.getCount();

                // getCheckedItemPositions returns the list's live checked state, indexed by
                // position.
                checked = listview.getCheckedItemPositions();

                // grpsArray is emptied first so that unchecking a group on a later pass also
                // removes its id.
                if (UserSearchActivity.grpsArray.size() != 0) {
                    UserSearchActivity.grpsArray.clear();
                }

                // Example: keys ["12","7"] with values ["Sales","Ops"] and only position 1 checked
                // give selectedGrpText ["Ops"] and grpsArray ["7"].
                for (int count = 0; count < listItemCount; count++) {
                    if (checked.get(count)) {
                        selectedGrpText.add(listview.getItemAtPosition(count).toString());
                        String selVal = listview.getItemAtPosition(count).toString();
                        String valId = groupList.get(count);
                        UserSearchActivity.grpsArray.add(valId);
                    }
                }

                // The list's checked array is saved by reference, and the next onActivityCreated
                // restores the selection from it.
                UserSearchActivity.sparseBooleanArray = checked;

                fragment = new InviteFragmentThree();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                fragmentTransaction.replace(R.id.fragment_place,
                        fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

    }
}
