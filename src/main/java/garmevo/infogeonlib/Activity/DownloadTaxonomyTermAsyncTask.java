package garmevo.infogeonlib.Activity;

import android.content.Context;

public class DownloadTaxonomyTermAsyncTask {
    // TODO(sync)

    public void getAllTaxonomyTerms(Context context, String cookie, String token) {
    }
}
