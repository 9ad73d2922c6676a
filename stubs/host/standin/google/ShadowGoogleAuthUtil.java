// STAND-IN for Google sign-in on the phone (Play services' GoogleAuthUtil, as GoogleAccountCredential
// calls it): an access token for a Google account the phone holds, granted by the Gmail API's
// stand-in (standin.cloud.GmailServer) at once, with no consent screen; an account the phone
// doesn't hold is refused. Registered by the start runner's @Config, not in robolectric.properties.
package standin.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.cloud.GmailServer;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    /** Google's side: the cloud stand-in's Gmail server, set by the start. */
    public static volatile GmailServer google;

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        Account account = new Account(String.valueOf(accountName), GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("the phone holds no Google account " + accountName);
        }
        if (google == null) {
            throw new IOException("Google can't be reached");
        }
        // Unlike Play services, there is no consent screen or UserRecoverableAuthException:
        // GmailServer decides at once, and its refusal becomes a plain GoogleAuthException.
        String token = google.grant(accountName, scope);
        if (token == null) {
            throw new GoogleAuthException("no access to " + scope);
        }
        return token;
    }

    @Implementation
    protected static void clearToken(Context context, String token) {
        if (google != null) {
            google.revoke(token);
        }
    }
}
