// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in), made
// from the device's Google account: email = account name, id derived stably from the name (21
// digits, like Google ids), display name = the part before '@', photo = the account's "photoUrl" user
// data if it has one.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String photo;

    GoogleSignInAccount(String email, String photo) {
        this.email = email;
        this.photo = photo;
    }

    /**
     * Always set here, even without requestEmail(), while the real account then gives null.
     */
    public String getEmail() {
        return email;
    }

    public String getId() {
        long bits = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        return String.format("1%020d", bits & Long.MAX_VALUE);
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public Uri getPhotoUrl() {
        return photo == null ? null : Uri.parse(photo);
    }
}
