package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class RewardsListFragment extends Fragment {
    // TODO(profile)

    public static Fragment newInstance() {
        return new RewardsListFragment();
    }
}
