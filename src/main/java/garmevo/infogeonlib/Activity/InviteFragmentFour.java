package garmevo.infogeonlib.Activity;

import android.app.Fragment;

public class InviteFragmentFour extends Fragment {
    // TODO(profile)
}
