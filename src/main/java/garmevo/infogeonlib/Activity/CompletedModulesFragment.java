package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class CompletedModulesFragment extends Fragment {
    // TODO(content)

    public static Fragment newInstance() {
        return new CompletedModulesFragment();
    }

    public void showHello(String filterText) {
    }
}
