/*
 * Builds the Awards list from the stored rewards, with each row showing the reward's title, its
 * points and its creation date. The summed points go to ProfileActivityTab as the header amount.
 * Whenever the tab is both resumed and visible to the user, the current time is stored as
 * rewards_last_seen_time.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GarvezoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Awards tab of ProfileActivityTab: the user's stored rewards, newest first, with their points
 * total in the header. Once the tab is seen, the Home tab no longer counts these rewards as new.
 */
public class RewardsListFragment extends Fragment {

    ListView rewardsList;
    CustomFontTextView noRewardsTv;

    public static Fragment newInstance() {
        return new RewardsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards_list, container, false);
        rewardsList = (ListView) view.findViewById(R.id.rewardsList);
        noRewardsTv = (CustomFontTextView) view.findViewById(R.id.noRewardsTv);
        rewardsList.setEmptyView(noRewardsTv);

        ArrayList<RewardsDataBean> rewards = new GarvezoDatabaseHandler(getActivity()).getRewardsDataList("");
        List<HashMap<String, String>> rows = new ArrayList<>();
        float total = 0;
        for (RewardsDataBean reward : rewards) {
            HashMap<String, String> row = new HashMap<>();
            row.put("title", reward.getTitle());
            row.put("points", "Points: " + reward.getPoints() + ", " + GarvezoUtil.getDate(reward.getCreated_time()));
            rows.add(row);
            // Each points value must parse as a float, or building the view throws.
            total += Float.parseFloat(reward.getPoints());
        }
        rewardsList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "points"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The sum is cut to a whole number, not rounded: 12.9 plus 3 shows as 15.
        ProfileActivityTab.setAmount(String.valueOf((int) total));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed; onResume covers that case, so only a
        // resumed fragment records the time here.
        if (isVisibleToUser && isResumed()) {
            markSeen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a tab shown first, whose visibility hint was set before it resumed.
        if (getUserVisibleHint()) {
            markSeen();
        }
    }

    /** The Home tab counts rewards created after this time (unix s) as new. */
    private void markSeen() {
        // Saved in seconds with commit, so the value is written before this returns.
        getActivity().getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit()
                .putLong("rewards_last_seen_time", System.currentTimeMillis() / 1000).commit();
    }
}
