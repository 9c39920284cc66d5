/*
 * Signs the user in with a Google account and then with the app's own server, keeping the user's
 * ID and name in default shared preferences. On creation it signs out of Google, which wipes local
 * preferences and the database, registers the result launcher and shows the EULA screen. A
 * successful Google result leads to signInToAPI, whose worker-thread reply picks the welcome
 * screen when it carries a "user" object, the home screen otherwise, or an error or reactivation
 * dialog. Server replies that do not sign the user in all call signOut, which clears local data
 * again.
 */
package com.teltetro.skyhighenglish.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.BuildConfig;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    String TAG = "GoogleSignInActivity";
    GoogleSignInClient mGoogleSignInClient;
    ActivityResultLauncher<Intent> googleSignInLauncher;
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SignInButton googleSignInBtn = findViewById(R.id.sign_in_button);
        googleSignInBtn.setSize(SignInButton.SIZE_WIDE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.privacyPolicyBtn).setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            } catch (Exception e){
                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Runs on every creation, so any account left from a previous session is dropped before
        // the user picks one; deleteUserData runs only once the Google sign-out completes.
        signOut();
        googleSignInBtn.setOnClickListener(v -> signIn());
        // Must be registered before the activity reaches STARTED, so this cannot move into signIn.
        googleSignInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // An OK result without a data intent is ignored with no message.
                        if(data != null){
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            handleSignInResult(task);
                        }
                    } else {
                        // Handle the case where the user cancels the sign-in process
                        showToast(getString(R.string.google_sign_in_error));
                    }
                }
        );

        //show TOU
        showEula();
    }

    private void showEula(){
        startActivity(new Intent(this, EulaActivity.class));
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    private void signOut() {
        // Google sign out, then clear local user data
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, task -> deleteUserData());
    }

    /**
     * Shows a loading dialog and asks the server to sign in on a worker thread, handling the reply
     * on the UI thread. Branches are checked in order: null reply, "error", "user", info
     * "account_reactivated", and otherwise the reply itself is read as the user with top-level
     * "_id" and "name".
     */
    private void signInToAPI(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(R.layout.loading_dialog);
        AlertDialog alertDialog = alertDialogBuilder.show();
        new Thread(()->{
            JSONObject response = new NetworkJobs().signInUser();
            runOnUiThread(() -> {
                // Checked before dismissing, so a finishing activity touches neither the dialog
                // nor any toast.
                if(isFinishing()) return;
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                if(response == null){
                    showToast(getString(R.string.server_error));
                    signOut();
                }
                else if(response.has("error")){
                    processError(response);
                }
                else if (response.has("user")){
                    startActivity(new Intent(this, WelcomeActivity.class).putExtra(getString(R.string.SH_ACTIVITY_FLAG), getString(R.string.SH_ACTIVITY_SHOW_WELCOME)));
                    // The nested "user" object supplies the ID and name here, while the fallback
                    // branch below reads them from the reply's top level.
                    JSONObject user = response.optJSONObject("user");
                    if(user != null)
                        saveUserId(user.optString("_id"), user.optString("name"));
                    finish();
                }
                else if(response.optString("info").equals("account_reactivated")){
                    showReactivationDialog();
                }
                else{
                    showToast("Welcome back " + response.optString("name") + " \uD83D\uDE03");
                    startActivity(new Intent(this, HomeActivity.class));
                    //sync dictionary after sign in
                    syncDictionary();
                    // Saved after HomeActivity is started; apply() updates the in-memory
                    // preferences at once and writes to disk in the background.
                    saveUserId(response.optString("_id"), response.optString("name"));
                    finish();
                }
            });

        }).start();
    }

    /**
     * Signs out first, so local data is wiped whatever the error code.
     */
    private void processError(JSONObject response){
        signOut();
        String error = response.optString("error");
        // Both codes share one dialog, whose negative button closes this screen.
        if(error.equals("inactive_account") || error.equals("device_banned")) showInactiveAccountDialog();
        else if(error.equals("no_data")){
            showToast(getString(R.string.updateRequired));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            catch (ActivityNotFoundException e){
                showToast(getString(R.string.playstore_not_found));
            }
            finish();
        }
        else
            showToast("Error: " + error);
    }

    private void showInactiveAccountDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.inactive_account);
        alertDialogBuilder.setMessage(R.string.inactive_account_error);
        alertDialogBuilder.setPositiveButton(R.string.contact_support, (dialogInterface, i) -> contactSupport());
        alertDialogBuilder.setNegativeButton(R.string.ok, (dialogInterface, i) -> finish());
        if(!isFinishing()) alertDialogBuilder.show();
    }

    public void contactSupport() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);  // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));  // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.inactive_account));
        // The body carries the version name and the device's Android ID.
        String body = getString(R.string.support_email_body, BuildConfig.VERSION_NAME, getAndroidId());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // resolveActivity returns null when no app handles the mailto intent; then nothing starts
        // and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Falls back to "unknown_device" both when the setting is null and when reading it throws, so
     * the email body always gets a value.
     */
    private String getAndroidId(){
        try {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if(androidId != null) return androidId;
        } catch (Exception e){
            return "unknown_device";
        }
        return "unknown_device";
    }

    /**
     * Signs out before informing the user, so they stay on this screen and must pick an account
     * again; the OK button only dismisses.
     */
    private void showReactivationDialog(){
        signOut();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.delete_account_abort_title);
        alertDialogBuilder.setMessage(R.string.delete_account_abort_msg);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        if(!isFinishing()) alertDialogBuilder.show();
    }

    /**
     * Skips the toast once finishing, since callers reach it from callbacks posted after network
     * replies.
     */
    private void showToast(String msg){
        if(isFinishing()) return;
        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The result code is ignored, and the thread keeps running after signInToAPI calls finish().
     */
    private void syncDictionary(){
        new Thread(()->{
            new NetworkJobs().syncDictionary();
        }).start();
    }

    /**
     * getResult throws if the Google task failed, and that message is shown; a non-null account
     * moves on to the server sign-in.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult();
            if(account != null){
                signInToAPI();
            }
            else{
                showToast(getString(R.string.googleSignInError));
            }
        } catch (Exception e) {
            showToast("Error: " + e.getMessage());
        }
    }

    /**
     * Deletes on a worker thread, so the wipe may still be running when deleteUserData returns.
     */
    private void clearDatabase(){
        new Thread(()->{
            new DatabaseJobs().deleteAllData();
        }).start();
    }

    /**
     * Keys come from string resources; an absent field is stored as optString's default.
     */
    private void saveUserId(String userId, String userName){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.pref_userId), userId);
        editor.putString(getString(R.string.pref_userName), userName);
        editor.apply();
    }

    /**
     * clear() removes every key in the default preferences, not only the user ID and name, so
     * settings such as MyLearningListActivity's sort order are reset too; the database wipe runs
     * on its own thread in parallel.
     */
    private void deleteUserData(){
        SharedPreferences.Editor editor = prefs.edit();
        clearDatabase();
        editor.clear();
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
