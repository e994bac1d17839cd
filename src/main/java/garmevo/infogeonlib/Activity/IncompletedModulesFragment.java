package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

/**
 * The "Incomplete" page of the module list: the modules not yet completed, with the date each was
 * assigned. Rows, tap and search work as on the completed page.
 */
public class IncompletedModulesFragment extends CompletedModulesFragment {

    public IncompletedModulesFragment() {
        completed = false;
    }

    public static Fragment newInstance() {
        return new IncompletedModulesFragment();
    }
}
