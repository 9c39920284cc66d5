/*
 * Lets the user look at or redeem a promo code, backed by two server calls in NetworkJobs. On
 * every resume the screen shows a spinner and asks the server for the current promo status off the
 * main thread, then shows either the redeemed code with its reward and logo or the entry form.
 * Pressing apply sends the typed code the same way, and the reply goes through the same status
 * view or an invalid-code path. Three view-state helpers switch between busy, entry and status
 * states, and a failed or missing reply closes the screen.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.NetworkJobs;

import org.json.JSONObject;

public class PromoCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button applyBtn;
    private ImageButton backBtn;
    private EditText codeBox;
    private TextView codeTxt,rewardTxt;
    private ProgressBar busyBar;
    private ImageView logo;
    private LinearLayout enterLayout,statusLayout;

    /**
     * One helper instance serves both the status request and the apply request.
     */
    private final NetworkJobs networkJobs = new NetworkJobs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);

        backBtn = findViewById(R.id.back_btn);
        applyBtn = findViewById(R.id.applyBtn);
        codeBox = findViewById(R.id.codeBox);
        codeTxt = findViewById(R.id.codeTxt);
        rewardTxt = findViewById(R.id.rewardTxt);
        enterLayout = findViewById(R.id.enterLayout);
        statusLayout = findViewById(R.id.statusLayout);
        busyBar = findViewById(R.id.busyBar);
        logo = findViewById(R.id.logo);

        backBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the logo viewer fetches the status again and
        // briefly shows the spinner.
        loadPromoStatus();
    }

    /**
     * Runs the blocking request on a new thread and hands the reply back to the UI thread, where
     * it picks the error, status or entry view.
     */
    private void loadPromoStatus(){
        showBusy();
        new Thread(() -> {
            JSONObject promoStatus = networkJobs.getPromoStatus();
            runOnUiThread(()->{
                // A reply that comes after the screen was closed is dropped.
                if(isFinishing() || isDestroyed()) return;
                // A null reply means the request failed, and showError closes the screen.
                if(promoStatus==null) {
                    showError();
                }else {
                    // A "promoCode" key whose value is not a JSON object (for example JSON null)
                    // counts as no code yet, the same as a missing key.
                    if(promoStatus.has("promoCode")){
                        final JSONObject promoCodeObj = promoStatus.optJSONObject("promoCode");
                        if(promoCodeObj==null) showEnterLayout();
                        else showPromoStatus(promoCodeObj);
                    }else showEnterLayout();
                }
            });
        }).start();
    }

    private void applyPromoCode(){
        showBusy();
        new Thread(() -> {
            // The code is lowercased and trimmed before it is sent, so "  SAVE10 " goes out as
            // "save10".
            JSONObject response = networkJobs.applyPromoCode(codeBox.getText().toString().toLowerCase().trim());
            runOnUiThread(()->{
                if(isFinishing() || isDestroyed()) return;
                if(response==null) {
                    showError();
                }else {
                    if(response.has("promoCode")){
                        final JSONObject promoCodeObj = response.optJSONObject("promoCode");
                        // A reply that has no usable "promoCode" object is treated as a rejected
                        // code rather than a server error.
                        if(promoCodeObj==null) showInvalidCode();
                        else showPromoStatus(promoCodeObj);
                    }else showInvalidCode();
                }
            });
        }).start();
    }

    /**
     * Returns to the entry form and empties the box so the user can type a new code.
     */
    private void showInvalidCode() {
        Toast.makeText(this,R.string.invalid_promo_code,Toast.LENGTH_SHORT).show();
        showEnterLayout();
        codeBox.setText("");
    }

    private void showPromoStatus(JSONObject promoCodeObj) {
        // optString returns an empty string for missing keys, so a reply without "code", "reward"
        // or "logo" still displays; a missing logo falls into the checkmark branch.
        codeTxt.setText(promoCodeObj.optString("code"));
        rewardTxt.setText(promoCodeObj.optString("reward"));
        String logoUrl = promoCodeObj.optString("logo");
        if(logoUrl.isEmpty()){
            logo.setImageDrawable(AppCompatResources.getDrawable(this,
                    R.drawable.ic_done_green_48dp));
            logo.setClickable(false);
        }else {
            Uri uri = Uri.parse(logoUrl);
            // Glide loads the logo into a circle crop and shows the circle drawable until the
            // image arrives.
            Glide.with(this).load(uri)
                    .placeholder(R.drawable.circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(logo);
            logo.setClickable(true);
            // Tapping the logo opens the full image viewer with the same URL under "dp_url".
            logo.setOnClickListener(view -> {
                startActivity(new Intent(PromoCodeActivity.this,DpViewerActivity.class)
                        .putExtra("dp_url",logoUrl));
            });
        }
        showStatusLayout();
    }

    /**
     * Any server failure ends the screen after the toast instead of leaving the user on an empty
     * view.
     */
    private void showError() {
        Toast.makeText(this,R.string.server_error,Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Each of the three state helpers sets all four views, so exactly one state is visible; the
     * apply button appears only in the entry state.
     */
    private void showBusy(){
        enterLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        applyBtn.setVisibility(View.GONE);
        busyBar.setVisibility(View.VISIBLE);
    }

    private void showStatusLayout(){
        enterLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        applyBtn.setVisibility(View.GONE);
        busyBar.setVisibility(View.GONE);
    }

    private void showEnterLayout(){
        enterLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        applyBtn.setVisibility(View.VISIBLE);
        busyBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, and apply starts a request that puts the screen into the busy
        // state until the reply arrives.
        if (view == backBtn) {
            PromoCodeActivity.this.finish();
        }
        if (view ==applyBtn) {
            applyPromoCode();
        }
    }
}
