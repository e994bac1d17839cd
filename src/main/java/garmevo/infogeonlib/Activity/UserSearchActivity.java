package garmevo.infogeonlib.Activity;

import android.util.SparseBooleanArray;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSearchActivity extends AppCompatActivity {
    // TODO(profile)

    static int isFromBack, isScrollTask, isFromInvite, actionPerformed;
    static HashMap<String, String> groups = new HashMap<>();
    static HashMap<String, String> groupsValueAsKey = new HashMap<>();
    static SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    static ArrayList<String> grpsArray = new ArrayList<>();
    static String countryCode, emailId, mobNo, fName, lastname;
    static JSONObject jsonObjectParent;
    static HashMap<String, String> attributesForSubmission = new HashMap<>();
}
