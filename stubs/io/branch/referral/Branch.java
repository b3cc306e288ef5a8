/* Stand-in for Branch's deep-link session: reads the referring parameters from the opening link. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    /**
     * With no server to ask, the link's query parameters are the referring parameters. No link
     * gives {}; a link that is not hierarchical gives an error.
     */
    public void initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = null;
        BranchError error = null;
        if (data == null) {
            params = new JSONObject();
        } else if (!data.isHierarchical()) {
            error = new BranchError("Link is not hierarchical: " + data);
        } else {
            params = new JSONObject();
            try {
                // Only the link's query parameters become referring parameters here, unlike the
                // real Branch, which asks its server and adds keys such as +clicked_branch_link.
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                params = null;
                error = new BranchError("Bad link parameters: " + e.getMessage());
            }
        }
        if (listener == null) {
            return;
        }
        final JSONObject resultParams = params;
        final BranchError resultError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(resultParams, resultError);
            }
        });
    }
}
