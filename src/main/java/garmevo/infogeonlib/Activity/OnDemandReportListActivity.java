package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class OnDemandReportListActivity extends Fragment {
    // TODO(forms)
}
