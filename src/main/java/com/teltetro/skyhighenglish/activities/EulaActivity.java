/*
 * Shows EULA text read from the eula.txt asset, with a button that simply closes the screen. The
 * file is read on a background thread and the text is posted back to the UI thread. Back either
 * finishes, when launched with "canExit" true, or clears all of the app's user data.
 */
package com.teltetro.skyhighenglish.activities;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.teltetro.skyhighenglish.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eula);

        View closeBtn = findViewById(R.id.agree_btn);
        closeBtn.setOnClickListener(v -> finish());

        loadEula();

        // Registered as enabled, so it replaces the default back handling for as long as the
        // activity lives.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Without a true "canExit" extra, back does not just leave:
                // clearApplicationUserData wipes the app's data and the system ends the app.
                if (getIntent().getBooleanExtra("canExit", false)) {
                    finish();
                } else {
                    ((ActivityManager)EulaActivity.this.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /*
    -------------------------------------------------------------------------
    Loads eula text from a file
    -------------------------------------------------------------------------
     */

    private void loadEula() {
        new Thread(() -> {
            try {
                InputStream is = getAssets().open("eula.txt");
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line endings, so a newline is appended after each line to keep
                // the original line breaks.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                }

                bufferedReader.close();
                inputStreamReader.close();

                runOnUiThread(() -> {
                    TextView eulaText = findViewById(R.id.eula_text);
                    eulaText.setText(stringBuilder.toString());
                });

            } catch (Exception e) {
                // Any failure, such as a missing asset, shows an error toast and leaves the text
                // view as laid out.
                runOnUiThread(() -> showToast(R.string.error));
            }
        }).start();
    }


    private void showToast(int textId) {
        // Skips the toast if the activity is already closing when the read fails.
        if (isFinishing())
            return;
        Toast.makeText(EulaActivity.this, textId, Toast.LENGTH_SHORT).show();
    }
}
