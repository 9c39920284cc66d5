// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google sign-in). The signed-in
// account is the device's Google account (AccountManager type "com.google") chosen by
// SignInHubActivity; its name is kept in this stand-in's SharedPreferences until signOut().
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT_NAME = "googleSignInAccount";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_NAME = "accountName";
    static final String KEY_PHOTO = "photoUrl"; // also the device account's user data key

    private GoogleSignIn() {}

    /**
     * The options are ignored; the real client builds its sign-in request from them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString(KEY_NAME, null);
        return name == null ? null : new GoogleSignInAccount(name, prefs(context).getString(KEY_PHOTO, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (name == null) return Tasks.forException(new ApiException(12500, "no Google account signed in"));
        return Tasks.forResult(new GoogleSignInAccount(name, data.getStringExtra(KEY_PHOTO)));
    }

    static void save(Context context, String name, String photo) {
        prefs(context).edit().putString(KEY_NAME, name).putString(KEY_PHOTO, photo).commit();
    }

    static void clear(Context context) {
        prefs(context).edit().remove(KEY_NAME).remove(KEY_PHOTO).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
