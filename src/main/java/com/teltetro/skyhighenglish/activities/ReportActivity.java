/*
 * Shows the reported user's name and photo from the intent and sends the typed comment with
 * reportUser on a background thread. The send button is disabled while a request runs; success
 * closes the screen, and any failure shows a toast and enables the button again.
 */
package com.teltetro.skyhighenglish.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import org.json.JSONObject;

/** Sends a comment about the user given by the userId extra (photo and name are only shown). */
public class ReportActivity extends AppCompatActivity {

    private EditText commentBox;
    private Button sendBtn;
    private ProgressBar busyBar;
    private String userId;

    private final NetworkJobs networkJobs = new NetworkJobs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Only this id is sent with the report; the name and photo extras are just displayed.
        userId = getIntent().getStringExtra("userId");
        commentBox = findViewById(R.id.commentBox);
        sendBtn = findViewById(R.id.sendBtn);
        busyBar = findViewById(R.id.busyBar);
        ImageView photo = findViewById(R.id.photo);
        TextView nameTxt = findViewById(R.id.nameTxt);

        nameTxt.setText(getIntent().getStringExtra("name"));
        // The photo extra may be null; the placeholder then stays.
        Glide.with(this).load(getIntent().getStringExtra("photo"))
                .placeholder(R.drawable.circle)
                .apply(RequestOptions.circleCropTransform())
                .into(photo);

        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        sendBtn.setOnClickListener(v -> sendReport());
    }

    private void sendReport() {
        // Trimmed, so a comment of spaces alone counts as empty and is not sent.
        String comment = commentBox.getText().toString().trim();
        if (comment.isEmpty()) {
            Toast.makeText(this, R.string.report_empty_comment_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the request runs so repeated taps cannot send the report twice.
        sendBtn.setEnabled(false);
        busyBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            JSONObject response = networkJobs.reportUser(userId, comment);
            runOnUiThread(() -> {
                // Nothing is shown if the screen is already closing when the reply arrives.
                if (isFinishing()) return;
                busyBar.setVisibility(View.GONE);
                // A null response means the server could not be reached; an "error" key means it
                // refused the report; either way the user may try again.
                if (response == null) {
                    Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    sendBtn.setEnabled(true);
                } else if (response.has("error")) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    sendBtn.setEnabled(true);
                } else {
                    Toast.makeText(this, R.string.report_sent_msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }).start();
    }
}
