// Stand-in for Branch (ad attribution): a session start is logged; no referral ever arrives.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private Uri data;

        private InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        /**
         * This only logs, whereas Branch opens a session from the given link data and can report
         * it back.
         */
        public void init() {
            Log.d("Branch", "session init for " + activity.getClass().getSimpleName() + ", data " + data);
        }
    }
}
