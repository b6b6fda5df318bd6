// Stand-in for Branch's IntegrationValidator: validation is logged and returns.
package io.branch.referral.validators;

import android.content.Context;
import android.util.Log;

public class IntegrationValidator {

    public static void validate(Context context) {
        Log.d("IntegrationValidator", "validate " + context.getPackageName());
    }
}
