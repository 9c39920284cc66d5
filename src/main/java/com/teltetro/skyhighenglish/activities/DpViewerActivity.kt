/*
 * Shows a full-screen image from the "dp_url" intent extra, loaded by Glide, with a back button
 * that closes the screen. Screenshots are blocked unless the last signed-in Google account matches
 * a configured address.
 */
package com.teltetro.skyhighenglish.activities

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.teltetro.skyhighenglish.R
import com.google.android.gms.auth.api.signin.GoogleSignIn

class DpViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dp_viewer)

        val canvas : ImageView = findViewById(R.id.canvas)
        val backBtn : ImageButton = findViewById(R.id.back_btn)
        val dpUrl = intent.getStringExtra("dp_url")

        if (dpUrl != null) { Glide.with(this).load(dpUrl).into(canvas) }

        backBtn.setOnClickListener {
            finish()
        }
        preventScreenShot()
    }

    private fun preventScreenShot() {
        val lastAccount = GoogleSignIn.getLastSignedInAccount(this)
        // The email match is case-sensitive, and with no signed-in account the window is always
        // marked secure; FLAG_SECURE also blanks the screen in recordings.
        if (lastAccount == null || !lastAccount.email.equals(getString(R.string.dev_email), ignoreCase = false)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
