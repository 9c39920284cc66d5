/*
 * Shows an about screen with the installed app version and links to the privacy policy and the
 * EULA. onCreate inflates the view binding and sets it as content before the listeners and
 * setVersionName run, because both write into the bound views.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.databinding.ActivityAboutBinding

class AboutActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any listener or setVersionName reads it.
     */
    private var binding: ActivityAboutBinding? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        binding?.backBtnAbout?.setOnClickListener {
            finish()
        }

        setVersionName()

        binding?.privacyPolicyBtn?.setOnClickListener {
            // Any exception from starting the view intent, such as no app able to open the URL, is
            // shown as a short toast with its message instead of crashing the screen.
            try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)))
                startActivity(browserIntent)
            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            }
        }
        binding?.eulaBtn?.setOnClickListener {
            // Passes the boolean extra canExit set to true.
            startActivity(
                Intent(this, EulaActivity::class.java).putExtra("canExit", true)
            )
        }
    }

    private fun setVersionName() {
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // version_text is a format string filled with the package's versionName. If the lookup
            // throws, the text keeps its layout value and only the stack trace is printed.
            binding?.versionName?.text = getString(R.string.version_text, packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}
