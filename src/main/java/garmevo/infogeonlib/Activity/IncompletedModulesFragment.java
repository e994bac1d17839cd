package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class IncompletedModulesFragment extends Fragment {
    // TODO(content)

    public static Fragment newInstance() {
        return new IncompletedModulesFragment();
    }

    public void showHello(String filterText) {
    }
}
