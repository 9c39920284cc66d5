/*
 * Lists blocked users fetched from the server, and a tap on a row opens that user's profile.
 * populateList runs on every onResume and on every pull-to-refresh. It shows a loading state,
 * fetches the list on a background thread, then posts an error message, an empty message or the
 * list back to the UI thread. The adapter is created on the first successful fetch and reused
 * afterwards.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.adapters.BuddyListAdapter
import com.teltetro.skyhighenglish.databinding.ActivityBlocklistBinding
import com.teltetro.skyhighenglish.helpers.NetworkJobs

class BlocklistActivity : AppCompatActivity() {
    private var binding: ActivityBlocklistBinding? = null
    private var adapter: BuddyListAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlocklistBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding?.backBtn?.setOnClickListener { finish() }
        binding?.pullToRefresh?.setOnRefreshListener { populateList() }
    }

    override fun onResume() {
        super.onResume()
        populateList()
    }

    private fun populateList() {
        binding!!.pullToRefresh.isRefreshing = true
        binding!!.statusTxt.setText(R.string.loading)
        binding!!.statusTxt.visibility = View.VISIBLE
        // Clearing and reattaching an existing adapter empties the visible rows while the new
        // fetch runs.
        if (adapter != null) {
            adapter!!.clearAll()
            binding?.blocklist?.adapter = adapter
        }
        Thread {
            val blockedUsers = NetworkJobs().blocklist
            // Skips the UI update when the activity is finishing, so a late result is not applied
            // to a closing screen.
            if (!isFinishing) {
                runOnUiThread {
                    var msg = ""
                    // A null result means the fetch failed and an empty list means no one is
                    // blocked. msg stays empty only when there are users to show.
                    if (blockedUsers == null) {
                        msg = getString(R.string.server_error)
                    } else if (blockedUsers.size == 0) {
                        msg = getString(R.string.list_empty)
                    }
                    binding!!.pullToRefresh.isRefreshing = false
                    if (msg == "" && blockedUsers != null) {
                        binding!!.statusTxt.visibility = View.GONE
                        if (adapter == null) {
                            adapter = BuddyListAdapter(this@BlocklistActivity, blockedUsers)
                        } else {
                            adapter!!.setArrayList(blockedUsers)
                        }
                        binding?.blocklist?.adapter = adapter
                        binding?.blocklist?.onItemClickListener =
                            AdapterView.OnItemClickListener { _, _, position, _ ->
                                val user = blockedUsers[position]
                                startActivity(
                                    Intent(this@BlocklistActivity, ProfileViewerActivity::class.java)
                                        .putExtra("userID", user.ebUserId)
                                        .putExtra("name", user.name)
                                        .putExtra("photo", user.dpUrl)
                                )
                            }
                    } else {
                        binding!!.statusTxt.setText(msg)
                    }
                }
            }
        }.start()
    }
}
