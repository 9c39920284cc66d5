// Stand-in for the Google sign-in screen of Google Play services: signs in the device's first
// Google account (AccountManager type "com.google") and finishes with RESULT_OK and the account in
// its result Intent, or RESULT_CANCELED when the device has no Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            // No chooser is shown, so the user cannot pick another account as on the real screen.
            String photo = AccountManager.get(this).getUserData(accounts[0], GoogleSignIn.KEY_PHOTO);
            GoogleSignIn.save(this, accounts[0].name, photo);
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, accounts[0].name).putExtra(GoogleSignIn.KEY_PHOTO, photo));
        }
        finish();
    }
}
