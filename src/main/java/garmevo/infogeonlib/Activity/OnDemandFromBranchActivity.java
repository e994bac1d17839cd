package garmevo.infogeonlib.Activity;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * An on-demand form with branching rules. The form's rules hold
 * {"branching":[{"field":fieldId,"value":optionKey,"show":[fieldId,…]},…]}: a field named in a
 * "show" list stays hidden (and is neither checked nor sent) until a rule naming it matches the
 * chosen answer of its field.
 */
public class OnDemandFromBranchActivity extends OnDemandFromActivity {

    @Override
    void onFieldChanged() {
        applyBranching(this);
    }

    static void applyBranching(OnDemandFromActivity form) {
        try {
            JSONArray rules = new JSONObject(form.report.getRules()).getJSONArray("branching");
            HashSet<Integer> targets = new HashSet<>();
            HashSet<Integer> shown = new HashSet<>();
            for (int k = 0; k < rules.length(); k++) {
                JSONObject rule = rules.getJSONObject(k);
                boolean match = form.values(rule.getInt("field")).contains(rule.getString("value"));
                JSONArray show = rule.getJSONArray("show");
                for (int j = 0; j < show.length(); j++) {
                    targets.add(show.getInt(j));
                    if (match) shown.add(show.getInt(j));
                }
            }
            for (Integer id : targets) {
                form.rows.get(id).setVisibility(shown.contains(id) ? View.VISIBLE : View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
