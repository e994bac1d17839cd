package garmevo.infogeonlib.Activity;

import androidx.fragment.app.Fragment;

public class ContentFragment extends Fragment {
    // TODO(home)
}
