package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

/**
 * Last step of the invite flow, after the server added the user. Done leaves the wizard the way
 * Back does; the user search then loads the list again with the new user.
 */
public class InviteFragmentFour extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomFontTextView view = (CustomFontTextView) inflater.inflate(R.layout.fragment_four, container, false);
        view.setText(InviteFragmentOne.fName + " (" + InviteFragmentOne.emailId + ") has been invited.");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CustomFontTextView next = InviteUserActivity.nextButton;
        next.setText("Done");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}
