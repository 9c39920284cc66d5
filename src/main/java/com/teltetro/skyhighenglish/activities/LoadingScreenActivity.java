/*
 * Routes an incoming intent to the matching screen, then closes itself. A link's path selects a
 * word lookup or a profile, a plain-text ACTION_SEND goes to HomeActivity, and any other intent is
 * read as process text to look up. Lookups call NetworkJobs.fetchWord on a worker thread and post
 * the outcome to the UI thread, where the response keys pick the word view, the login screen or a
 * toast.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetro.skyhighenglish.MyApplication;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import org.json.JSONObject;

public class LoadingScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_screen);
        findViewById(R.id.parent).setOnClickListener(view ->{
            finish();
        });
        try {
            Uri data = getIntent().getData();
            if(data != null){
                String path = data.getPath();
                // Paths match exactly; any other path starts nothing and the screen stays up.
                if(path.equals("/word")){
                    String wordStr = data.getQueryParameter("word");
                    fetchWord(wordStr);
                }
                else if(path.equals("/user_profile")){
                    String userId = data.getQueryParameter("user_id");
                    showProfile(userId);
                }
            }
            else if(getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_SEND)){
                processTextShareIntent();
            }
            else {
                // Expects EXTRA_PROCESS_TEXT, as sent by MyLearningListActivity; if it is absent,
                // toString() throws and the catch below reports a generic error.
                CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                fetchWord(processText.toString());
            }
        }
        catch (Exception e){
            // Must come before finish(), since showError skips the toast once the activity is
            // finishing.
            showError(null);
            finish();
        }
    }

    private void processTextShareIntent(){
        String type =  getIntent().getType();
        if ("text/plain".equals(type)) {
            String intentText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            // A null extra leaves the previous shared text in place.
            if(intentText != null) MyApplication.shareText = intentText;
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    private void showProfile(String userId){
        startActivity(new Intent(this, ProfileViewerActivity.class).putExtra("userID", userId));
        finish();
    }

    private void fetchWord(String word){
        if(word == null) {
            showError(null);
            finish();
            return;
        }
        new Thread(()->{
            JSONObject response = new NetworkJobs().fetchWord(word);
            // Checked on the worker so a screen closed mid-request gets no toast or new activity.
            if(isFinishing()) return;
            runOnUiThread(() -> {
                // Checks run in order: null, a "word" key, "sign-in-error", serverStatus "down";
                // anything else counts as word not found, and every branch ends in finish().
                if(response == null){
                    showError(getString(R.string.no_data_received));
                }
                else if(response.has("word")){
                    startActivity(new Intent(this, WordViewActivity.class).putExtra("data", response.toString()));
                }
                else if (response.has("sign-in-error")) startActivity(new Intent(this, LoginActivity.class));
                else if(response.optString("serverStatus").equals("down")){
                    Toast.makeText(this, R.string.error503_title, Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(this, R.string.word404, Toast.LENGTH_SHORT).show();
                }
                finish();
            });
        }).start();
    }

    private void showError(String error){
        if(isFinishing()) return;
        String msg = getString(R.string.error);
        if(error != null) msg = error;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
