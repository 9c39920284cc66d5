/*
 * Shows a one-time notice whose accept button stores a launch count of 1 in default shared
 * preferences, then opens HomeActivity as the root of a new task.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.teltetro.skyhighenglish.R

class BeforeYouBeginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_before_you_begin)
        val button = findViewById<Button>(R.id.accept_btn)
        button.setOnClickListener {
            val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            // The key name comes from a string resource, so code that reads this count must use
            // the same resource.
            sp.edit().putInt(getString(R.string.pref_launchCount), 1).apply()
            val intent = Intent(this, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes this activity and everything under it, so
            // pressing back from HomeActivity does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }
}
