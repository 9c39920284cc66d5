/*
 * Hosts three buddy pages (recommended, requests received, requests sent) in a ViewPager2 kept in
 * step with a ChipNavigationBar. Choosing a chip moves the pager, and a page change selects the
 * matching chip and sets the title. A LiveData observer shows or hides a return-to-call button,
 * and AdLoader is asked for a full-screen ad on each resume. An intent flag can open the screen on
 * the received page.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.teltetro.skyhighenglish.MyApplication
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.adapters.BuddyFinderFragAdapter
import com.teltetro.skyhighenglish.databinding.ActivityBuddyFinderBinding
import com.teltetro.skyhighenglish.helpers.AdLoader
import com.ismaeldivita.chipnavigation.ChipNavigationBar

class BuddyFinderActivity : AppCompatActivity(), View.OnClickListener {
    private var binding: ActivityBuddyFinderBinding? = null

    /**
     * Created at the end of init, which onCreate runs before the first onResume, so the ad call in
     * onResume finds it set.
     */
    private var adLoader: AdLoader? = null
    private var prefs: SharedPreferences? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuddyFinderBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        init()
        setupCallObserver()
    }

    override fun onResume() {
        super.onResume()
        adLoader?.showFullscreenAd()
    }

    private fun setupCallObserver() {
        // With this activity as the lifecycle owner, updates arrive only while the activity is
        // started and stop once it is destroyed.
        MyApplication.isCallScreenActive.observe(this) { isActive ->
            if (isActive) {
                binding?.returnToCallBtnBf?.visibility = View.VISIBLE
            } else {
                binding?.returnToCallBtnBf?.visibility = View.GONE
            }
        }
    }

    private fun init() {
        // Selects the first chip to match the pager's default page 0.
        binding?.buddyNavBar?.setItemSelected(R.id.recommendations, true)

        // With three pages, a limit of 2 keeps every page alive off screen while switching.
        binding?.buddyPager?.offscreenPageLimit = 2

        binding?.buddyNavBar?.setOnItemSelectedListener(object :
            ChipNavigationBar.OnItemSelectedListener {
            override fun onItemSelected(id: Int) {
                // Chip ids map to pages 0, 1 and 2, and the page callback below maps them back.
                when (id) {
                    R.id.recommendations -> {
                        binding?.buddyPager?.currentItem = 0
                    }

                    R.id.reqReceived -> {
                        binding?.buddyPager?.currentItem = 1
                    }

                    R.id.reqSent -> {
                        binding?.buddyPager?.currentItem = 2
                    }
                }
            }
        })

        binding?.buddyPager?.adapter = BuddyFinderFragAdapter(this)

        binding?.buddyPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        binding?.buddyNavBar?.setItemSelected(R.id.recommendations, true)
                        binding?.activityTitle?.text = getString(R.string.eb_recommended)
                    }

                    1 -> {
                        binding?.buddyNavBar?.setItemSelected(R.id.reqReceived, true)
                        binding?.activityTitle?.text = getString(R.string.requests_received)
                    }

                    2 -> {
                        binding?.buddyNavBar?.setItemSelected(R.id.reqSent, true)
                        binding?.activityTitle?.text = getString(R.string.requests_sent)
                    }
                }
            }
        })

        binding?.searchBtn?.setOnClickListener(this)
        binding?.backBtn?.setOnClickListener(this)
        binding?.returnToCallBtnBf?.setOnClickListener(this)

        // Extra SH_ACTIVITY_FLAG with the show-requests-received value opens page 1. It is set
        // after the page callback is registered, so that callback updates the chip and the title
        // to match.
        val flag = intent.getStringExtra(getString(R.string.SH_ACTIVITY_FLAG))
        if (flag == getString(R.string.SH_ACTIVITY_FLAG_SHOW_REQUEST_RECEIVED)) {
            binding?.buddyPager?.currentItem = 1
        }
        adLoader = AdLoader(this, AdLoader.AD_SCREEN_BUDDY_FINDER)
    }

    /**
     * One listener serves three buttons and tells them apart by comparing the clicked view with
     * each bound view.
     */
    override fun onClick(v: View?) {
        if (v == binding?.backBtn) {
            finish()
        } else if (v == binding?.searchBtn) {
            startActivity(Intent(this, BuddySearchActivity::class.java))
        } else if (v == binding?.returnToCallBtnBf) {
            startActivity(Intent(this, CallScreenActivity::class.java))
        }
    }
}
