package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class LeadsActivity extends Fragment {
    // TODO(leads)
}
