package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class PeriodicToDoActivity extends Fragment {
    // TODO(forms)

    public void showHello(String filterText) {
    }
}
