/*
 * Stand-in for the carrier app store's SDK class (com.lgupluse.marketCheck.ExternalLinkedCheck),
 * which opens an item's page in the carrier's store app. That store app is not installed here:
 * no page opens, nothing is bought, and the caller is told so by a log line. Only the members the
 * app calls.
 */
package com.lgupluse.marketCheck;

import android.app.Activity;
import android.util.Log;

public class ExternalLinkedCheck {
    public ExternalLinkedCheck(Activity activity, boolean finishOnBack) {
    }

    public void detail(String itemId, int type, boolean finish) {
        Log.w("ExternalLinkedCheck", "carrier store app not installed: item " + itemId + " not opened");
    }
}
