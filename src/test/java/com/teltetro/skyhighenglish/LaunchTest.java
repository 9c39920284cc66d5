/*
 * Starts the home screen the way the launcher would, with no user signed in, and checks that the
 * next screen it asks for is the login screen. It then builds that login screen from the same
 * intent and prints every visible, non-empty text in its view tree. collectText walks the tree
 * depth first and puts each text on its own indented line, so the printout follows layout order.
 */
package com.teltetro.skyhighenglish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1, first step: the launcher sends a signed-out user to the login screen. Also the README's start command. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherSendsSignedOutUserToLogin() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // getNextStartedActivity takes the intent that the home screen queued. If it is null, the
        // next line fails with a NullPointerException rather than an assertion message.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        StringBuilder shown = new StringBuilder();
        collectText(login.getWindow().getDecorView(), shown);
        System.out.println("First screen (" + login.getClass().getSimpleName() + ") shows:" + shown);
    }

    private static void collectText(View v, StringBuilder out) {
        // A view that is not VISIBLE cuts off its whole subtree, so texts inside a hidden
        // container are never printed, even when their own visibility is VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
