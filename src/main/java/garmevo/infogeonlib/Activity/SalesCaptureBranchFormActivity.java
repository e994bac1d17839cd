package garmevo.infogeonlib.Activity;

/** A sales-capture form with branching rules (see OnDemandFromBranchActivity). */
public class SalesCaptureBranchFormActivity extends SalesCaptureFormActivity {

    @Override
    void onFieldChanged() {
        OnDemandFromBranchActivity.applyBranching(this);
    }
}
