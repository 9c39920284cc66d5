/*
 * Fetches a user's name history on a background thread and shows it as a single block of text,
 * with a back button that closes the screen. The user id comes from the intent's "userId" extra.
 */
package com.teltetro.skyhighenglish.activities

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.helpers.NetworkJobs

class NameHistoryActivity : AppCompatActivity() {
    lateinit var nameHistoryText : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_history)
        nameHistoryText = findViewById(R.id.nh_text)
        val backBtn : ImageButton = findViewById(R.id.nh_back_btn)
        backBtn.setOnClickListener { finish() }

        Thread{
            val nameHistory = NetworkJobs().getNameHistory(intent.getStringExtra("userId"))

            runOnUiThread{
                if(nameHistory!=null && nameHistory.has("nameHistory")){
                    nameHistoryText.text=nameHistory.getString("nameHistory")
                } else nameHistoryText.setText(R.string.error)
                // This check runs after either branch, so a reply whose nameHistory is blank shows
                // the empty-list text instead.
                if (nameHistoryText.text.toString().isBlank()) {nameHistoryText.setText(R.string.list_empty)}
            }
        }.start()
    }
}
