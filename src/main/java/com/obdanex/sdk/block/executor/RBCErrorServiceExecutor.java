/*
 * Stands in for a service call by checking the stored login credential against two fixed bearer
 * strings. The expired string reports CREDENTIAL_INVALID, and the available string reports a map
 * holding "message": "Applet Success".
 */
package com.obdanex.sdk.block.executor;

import android.content.Context;

import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class RBCErrorServiceExecutor implements ERServiceBlockExecutor {

    private static final String EXPIRED_CREDENTIAL = "Bearer dummy-credential";
    private static final String AVAILABLE_CREDENTIAL = "Bearer available_credential";

    public RBCErrorServiceExecutor(Context context) {
    }

    @Override
    public void execute(String iiideaId, String jsonStr, JSONObject property, JSONObject input, Completion1<Map<String, Object>> completion) {
        Timber.d("execute");
        String credential = ERPrefs.loginUserDataPreference.get().getCredential();
        // The credential is compared by exact string equality, so any difference in spacing or
        // case matches neither case.
        switch (credential) {
            case EXPIRED_CREDENTIAL: {
                completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                break;
            }
            case AVAILABLE_CREDENTIAL: {
                // pass a success message to consumer
                Map<String, Object> map = new HashMap<>();
                map.put("message", "Applet Success");
                completion.accept(map, null);
                break;
            }
            default:
                break;
        }
    }
}
