/*
 * Shows an editable note for one user and writes it back. onCreate reads the user id from the
 * launching intent, starts loadNotes, and wires the save button to saveNotes. Both methods make
 * their network call on a new thread and return to the UI thread through runOnUiThread before
 * touching any view. A failed load leaves the error text in the box and disables saving.
 */
package com.teltetro.skyhighenglish.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.helpers.NetworkJobs

class DevNotesActivity : AppCompatActivity() {
    private lateinit var noteBox: EditText
    private lateinit var saveBtn: Button
    private val networkJobs = NetworkJobs()
    /**
     * Replaced in onCreate by the intent's "userId" extra, which is null when the extra is absent;
     * both network calls receive it as it is.
     */
    private var userId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_notes)
        noteBox = findViewById(R.id.notes_box)
        saveBtn = findViewById(R.id.save_btn)
        userId = intent.getStringExtra("userId")
        loadNotes()
        saveBtn.setOnClickListener {
            saveNotes()
        }
    }

    private fun loadNotes() {
        Thread {
            val reply = networkJobs.getDevNotes(userId)
            runOnUiThread {
                // A reply without "devNotes" (an error reply) takes the error branch, as no reply does.
                if (reply != null && reply.has("devNotes")) {
                    val notes = reply.getString("devNotes")
                    noteBox.setText(notes)
                } else {
                    noteBox.setText(R.string.error)
                    // Notes could not be loaded, so saving must not overwrite them
                    saveBtn.isEnabled = false
                }
            }
        }.start()
    }

    private fun saveNotes() {
        Thread {
            val reply = networkJobs.setDevNotes(userId, noteBox.text.toString())
            runOnUiThread {
                if (reply!= null) {
                    // The toast shows the whole reply object as text.
                    Toast.makeText(this, reply.toString(), Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(this,R.string.error, Toast.LENGTH_SHORT).show()
            }
        }.start()
    }
}
