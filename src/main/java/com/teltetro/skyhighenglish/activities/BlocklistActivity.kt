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

    /**
     * The list reloads on every resume, so it is fresh after returning from ProfileViewerActivity.
     */
    override fun onResume() {
        super.onResume()
        populateList()
    }

    private fun populateList() {
        binding!!.pullToRefresh.isRefreshing = true
        binding!!.statusTxt.setText(R.string.loading)
        binding!!.statusTxt.setVisibility(View.VISIBLE)
        // Clearing the old rows and reattaching the adapter leaves the list blank while the new
        // fetch runs.
        if (adapter != null) {
            adapter!!.clearAll()
            binding?.blocklist?.adapter = adapter
        }
        // The fetch runs off the UI thread. All view changes are posted back through
        // runOnUiThread.
        Thread {
            val networkJobs = NetworkJobs()
            val arrayList = networkJobs.blocklist
            // This is checked only before posting, so no UI work is queued for a screen that is
            // already closing.
            if (!isFinishing) {
                runOnUiThread {
                    // An empty msg means success. A null list shows the server error, and an empty
                    // list shows list_empty.
                    var msg = ""
                    if (arrayList == null) {
                        msg = getString(R.string.server_error)
                    } else if (arrayList.size == 0) {
                        msg = getString(R.string.list_empty)
                    }
                    binding!!.pullToRefresh.isRefreshing = false
                    if (msg == "" && arrayList != null) {
                        binding!!.statusTxt.visibility = View.GONE
                        if (adapter == null) {
                            adapter = BuddyListAdapter(this@BlocklistActivity, arrayList)
                        } else {
                            adapter!!.setArrayList(arrayList)
                        }
                        binding?.blocklist?.adapter = adapter
                        // The listener captures this fetch's list and is replaced on each
                        // successful load, so positions match the rows shown.
                        binding?.blocklist?.onItemClickListener =
                            AdapterView.OnItemClickListener { _, _, position, _ ->
                                val user = arrayList[position]
                                val photoUrl: String? = user.dpUrl
                                startActivity(
                                    Intent(this@BlocklistActivity, ProfileViewerActivity::class.java)
                                        .putExtra("userID", user.ebUserId)
                                        .putExtra("name", user.name)
                                        .putExtra("photo", photoUrl)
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
