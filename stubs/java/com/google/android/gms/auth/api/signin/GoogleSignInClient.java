// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google sign-in): its
// sign-in intent opens SignInHubActivity; signOut forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }
}
