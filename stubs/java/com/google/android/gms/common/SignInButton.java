// Stand-in for com.google.android.gms.common.SignInButton (Google sign-in): a plain button labelled
// for Google sign-in; the click listener is the app's.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int size) {
        // The icon-only size also gets the text "Sign in"; the real button shows just the logo.
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }
}
