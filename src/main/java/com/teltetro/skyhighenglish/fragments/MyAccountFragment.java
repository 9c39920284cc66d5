/*
 * Account screen that loads the signed-in user's profile on every resume, shows name, email and
 * picture, and routes each settings button to an activity, dialog or action. onCreate captures the
 * context and preferences and builds one click listener, which onViewCreated attaches to every
 * button. Profile data arrives through getUser, which fetches on a background thread and hands the
 * result to initUI on the main thread; removing the picture and the external update trigger both
 * call getUser again to refresh. Logging out runs in order: confirmation dialog, server sign-out
 * off the main thread, then wiping the app's local data. The do-not-disturb toggle keeps its state
 * in a preference and mirrors it in the button's background colour.
 */
package com.teltetro.skyhighenglish.fragments;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.BuildConfig;
import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.activities.AboutActivity;
import com.teltetro.skyhighenglish.activities.BlocklistActivity;
import com.teltetro.skyhighenglish.activities.DpViewerActivity;
import com.teltetro.skyhighenglish.activities.HomeActivity;
import com.teltetro.skyhighenglish.activities.ProfileViewerActivity;
import com.teltetro.skyhighenglish.activities.PromoCodeActivity;
import com.teltetro.skyhighenglish.activities.SettingsActivity;
import com.teltetro.skyhighenglish.activities.SubsActivity;
import com.teltetro.skyhighenglish.activities.TroubleshootActivity;
import com.teltetro.skyhighenglish.databinding.FragmentMyAccountBinding;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.teltetro.skyhighenglish.interfaces.HomeFragmentsUpdateTrigger;

import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements HomeFragmentsUpdateTrigger {
    private FragmentMyAccountBinding binding;
    /**
     * Context taken once in onCreate and reused for the Android ID lookup, the picture viewer, the
     * DND button colour, toasts and vibration; prefs is set only when this context is non-null.
     */
    private Context ctx;
    SharedPreferences prefs;
    private View.OnClickListener clickListener;
    /**
     * Last successfully fetched user object; a failed fetch leaves it unchanged, so initUI redraws
     * the previous profile rather than clearing it.
     */
    private JSONObject user;
    private boolean isUserLoaded = false;
    /**
     * Photo URL set by initUI from the user's "photo" field and handed to the picture viewer; it
     * stays null until a user has loaded.
     */
    private String dpUrl;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((ctx = getContext()) != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }


        // Each branch compares the tapped view by identity with one binding field; a view matching
        // none of them does nothing.
        clickListener = view -> {
            if (view == binding.shareBtn) {
                shareApp();
            } else if (view == binding.manageSubsBtn) {
                manageSubscriptions();
            } else if (view == binding.instaBtn) {
                openInsta();
            } else if (view == binding.feedbackBtn) {
                feedbackEmail();
            } else if (view == binding.settingsBtn) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            } else if (view == binding.blocklistBtn) {
                startActivity(new Intent(getActivity(), BlocklistActivity.class));
            } else if (view == binding.aboutBtn) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            } else if (view == binding.dp) {
                showDpMenu();
            } else if (view == binding.myProfileBtn) {
                startActivity(new Intent(getActivity(), ProfileViewerActivity.class));
            } else if (view == binding.dndBtn) {
                toggleDND();
            } else if (view == binding.rateBtn) {
                openMarket();
            } else if (view == binding.promoBtn) {
                startActivity(new Intent(getActivity(), PromoCodeActivity.class));
            } else if (view == binding.troubleshootBtn) {
                startActivity(new Intent(getActivity(), TroubleshootActivity.class));
            } else if (view == binding.logoutBtn) {
                showLogoutDialog();
            }
        };
    }

    private void openInsta() {
        var uri = Uri.parse(getString(R.string.insta_profile_link));
        var appIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to one package tries the dedicated app first; if it is not
        // installed, startActivity throws ActivityNotFoundException and the catch opens the same
        // link in any app that can view it.
        appIntent.setPackage("com.instagram.android");

        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.insta_profile_link))));
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMyAccountBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.aboutBtn.setOnClickListener(clickListener);
        binding.myProfileBtn.setOnClickListener(clickListener);
        binding.shareBtn.setOnClickListener(clickListener);
        binding.manageSubsBtn.setOnClickListener(clickListener);
        binding.logoutBtn.setOnClickListener(clickListener);
        binding.feedbackBtn.setOnClickListener(clickListener);
        binding.blocklistBtn.setOnClickListener(clickListener);
        binding.settingsBtn.setOnClickListener(clickListener);
        binding.dp.setOnClickListener(clickListener);
        binding.dndBtn.setOnClickListener(clickListener);
        binding.promoBtn.setOnClickListener(clickListener);
        binding.troubleshootBtn.setOnClickListener(clickListener);
        binding.rateBtn.setOnClickListener(clickListener);
        binding.instaBtn.setOnClickListener(clickListener);

        // As on the home screen, the parent's layout transitions animate only the parent, not its
        // ancestors.
        var parent = (ViewGroup) view.findViewById(R.id.parent);
        LayoutTransition transition = parent.getLayoutTransition();
        if (transition != null) {
            transition.setAnimateParentHierarchy(false);
        }
    }

    private void manageSubscriptions() {
        var activity = getActivity();
        if (activity == null) return;

        startActivity(new Intent(activity, SubsActivity.class));
    }

    private void logoutLocally() {
        var activity = getActivity();
        if (activity != null) {
            ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        } else {
            showToast(R.string.error);
        }
    }

    private void showLogoutDialog() {
        // Logout is refused while a call is active; only an exact TRUE in isLineBusy blocks it.
        if (Boolean.TRUE.equals(MyApplication.isLineBusy.getValue())) {
            showToast(R.string.disconnect_the_call_first);
            return;
        }

        var builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirm_logout);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(R.string.logout_confirmation_msg);
        builder.setPositiveButton(R.string.logout, (dialog, which) -> signOutFromServer());
        builder.setNegativeButton(R.string.cancel, null);
        if (getActivity() != null && !getActivity().isFinishing())
            builder.show();
    }

    private void signOutFromServer() {
        showToast(R.string.logging_out);

        // The server sign-out result is not checked, so the local wipe follows whether or not it
        // succeeded, provided an activity is still attached when the call returns.
        new Thread(() -> {
            new NetworkJobs().signOut();

            var activity = getActivity();
            if (activity == null) return;

            activity.runOnUiThread(this::logoutLocally);
        }).start();
    }

    private void showToast(int id) {
        if (getActivity() != null && !getActivity().isFinishing())
            Toast.makeText(getActivity(), getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the user and recolours the DND button on every resume, so changes made on other
     * screens show when the user comes back.
     */
    @Override public void onResume() {
        super.onResume();
        getUser();
        updateDndButton();
    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * Runs on the main thread after each fetch; it hides the loading indicator in both outcomes
     * and, when a user is present, fills name, email and photo. Long-pressing the email copies a
     * generated password.
     */
    private void initUI(Context ctx) {
        binding.email.setOnLongClickListener(view -> {
            copyPassword();
            return true;
        });
        setBusy(false);

        if (user != null) {
            binding.userName.setText(user.optString("name"));
            binding.email.setText(user.optString("email"));

            dpUrl = user.optString("photo");
            try {
                // Glide loads the photo with a circular crop, showing the circle drawable until it
                // arrives; any exception is printed and the current image stays.
                Glide.with(ctx).load(dpUrl).placeholder(R.drawable.circle)
                    .apply(RequestOptions.circleCropTransform()).into(binding.dp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a user only the name changes, to the error string; email and photo keep
            // whatever they held.
            binding.userName.setText(R.string.error);
        }
    }

    private void getUser() {
        // The spinner is shown before the worker starts; initUI hides it again once the response
        // is handled.
        setBusy(true);

        new Thread(() -> {
            var response = new NetworkJobs().getUser();
            var activity = getActivity();
            // If the activity is gone or finishing when the response returns, the response is
            // dropped.
            if (activity == null || activity.isFinishing()) return;

            activity.runOnUiThread(() -> {
                // A response is accepted only if it contains a "user" key; anything else shows a
                // server error toast and leaves user as it was.
                if (response == null || !response.has("user")) {
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                } else {
                    user = response.optJSONObject("user");
                    isUserLoaded = true;
                }

                initUI(activity);
            });
        }).start();
    }

    private void setBusy(boolean busy) {
        if (busy) {
            binding.loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            binding.loadingIndicator.setVisibility(View.GONE);
        }
    }

    private void shareApp() {
        try {
            // Plain-text share with the app name as subject and the share message as body, offered
            // through a chooser; any exception is ignored.
            var intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_msg));
            startActivity(Intent.createChooser(intent, "Choose one"));
        } catch (Exception ignore) {
        }
    }

    private void copyPassword() {
        // The value from generatePassword is put on the clipboard as plain text labelled
        // "password", and a done toast confirms it.
        var pass = new NetworkJobs().generatePassword();
        var activity = getActivity();
        if (activity != null) {
            var clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            var clip = ClipData.newPlainText("password", pass);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
        }
    }

    public void feedbackEmail() {
        var intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI limits handlers to email apps, while the recipient address is passed
        // separately in EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.support_email) });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_feedback_subject));
        // The body is a string resource format filled with the app version name and the device's
        // Android ID.
        var body = getString(R.string.support_email_body, BuildConfig.VERSION_NAME, getAndroidId());
        intent.putExtra(Intent.EXTRA_TEXT, body);

        var activity = getActivity();
        if (activity == null) return;
        // resolveActivity checks that some app can take the intent; when none matches, the tap
        // does nothing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns the Android ID, or "unknown_device" when the lookup yields null or throws.
     */
    private String getAndroidId() {
        var androidId = "unknown_device";
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) androidId = "unknown_device";
        } catch (Exception ignore) {
        }

        return androidId;
    }

    private void removeDP() {
        new Thread(() -> {
            // Removal is sent as an ordinary picture update with the shared NO_DP_URL value.
            var response = new NetworkJobs().setDP(MyApplication.NO_DP_URL);

            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                // Success needs status to be exactly "saved"; a null response or any other status
                // shows the upload error toast, while success reloads the user so the new picture
                // appears.
                if (response == null || !response.optString("status").equals("saved")) {
                    showToast(R.string.dp_upload_error);
                } else {
                    showToast(R.string.dp_updated);
                    getUser();
                }
            });
        }).start();
    }

    private void showDpMenu() {
        if (getContext() == null) return;
        var popup = new PopupMenu(getContext(), binding.dp);
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.item_view_dp) {
                launchDpViewer();
            } else if (id == R.id.item_remove_dp) {
                removeDP();
            } else if (id == R.id.item_change_dp && getActivity() != null) {
                ((HomeActivity) getActivity()).launchDpPicker();
            }
            // Returns true for every item, marking the click consumed even when no branch ran.
            return true;
        });

        popup.inflate(R.menu.dp_menu);
        popup.show();
    }

    private void launchDpViewer() {
        startActivity(new Intent(ctx, DpViewerActivity.class).putExtra("dp_url", dpUrl));
    }

    private void updateDndButton() {
        var value = new TypedValue();
        // The "on" colour comes from the theme attribute dndBtnColor resolved through ctx;
        // value.data holds the resolved colour int.
        ctx.getTheme().resolveAttribute(R.attr.dndBtnColor, value, true);
        int color = value.data;
        if (isDndOn()) {
            binding.dndBtn.setBackgroundColor(color);
        } else {
            // The off state uses a fully transparent background.
            binding.dndBtn.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean isDndOn() {
        return prefs.getBoolean(getString(R.string.pref_dnd), false);
    }

    private void toggleDND() {
        var activity = (HomeActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Flips the stored flag, with a missing key read as false; apply updates the in-memory
            // preferences at once, so isDndOn and the host's updateUI see the new value
            // immediately.
            boolean state = !isDndOn();
            prefs.edit().putBoolean(getString(R.string.pref_dnd), state).apply();
            activity.updateUI();
            if (state) {
                Toast.makeText(ctx, R.string.dnd_active_msg, Toast.LENGTH_LONG).show();
                // Turning DND on also vibrates for 400 ms; turning it off does not.
                vibratePhone(400);
            } else {
                Toast.makeText(ctx, R.string.dnd_off_msg, Toast.LENGTH_LONG).show();
            }
        }

        // Recolours the button even when the activity check above failed, in which case the stored
        // state is unchanged.
        updateDndButton();
    }

    @SuppressLint("MissingPermission") private void vibratePhone(long millis) {
        Vibrator vibrator = null;

        // API 31 (S) and newer get the default vibrator through VibratorManager; older versions
        // read VIBRATOR_SERVICE directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            var vibratorManager = (VibratorManager) ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // One vibration of the given length at the device's default strength.
        vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    @Override public void onUpdateTrigger(String caller) {
        // Only the "MY_ACCOUNT" caller triggers a reload; any other caller is ignored.
        if (caller.equals("MY_ACCOUNT")) {
            getUser();
        }
    }

    private void openMarket() {
        if (getContext() == null) return;

        var packageName = getContext().getPackageName();
        try {
            // Opens the store's web details page for this app's package name; if nothing can open
            // the link, a toast says so.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (ActivityNotFoundException ignore) {
            showToast(R.string.playstore_not_found);
        }
    }
}
