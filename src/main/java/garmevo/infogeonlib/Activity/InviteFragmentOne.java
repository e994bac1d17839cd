package garmevo.infogeonlib.Activity;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class InviteFragmentOne extends Fragment {
    // TODO(profile)

    static int BtoA;
    static String fName, lastname, emailId, mobNo, roleString, roleId;
    static List<String> allAttrStrings = new ArrayList<>();
    static List<String> allAttrHead = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
