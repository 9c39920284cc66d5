/*
 * Shows another user's or the viewer's own profile and runs the buddy, block, call, chat and admin
 * actions offered on it. onCreate wires every clickable view to one shared listener, builds the
 * popup menu and paints the name and photo passed in the launching intent. Each onResume, and
 * every finished network job, calls loadProfile, which fetches the profile on a background thread
 * and rebuilds the screen on the UI thread through a fixed chain of show and check helpers. The
 * single action button carries state in its label: the helpers set its text, and onActionBtnClick
 * and doNetworkJob pick the job again by comparing that text with the same localized strings.
 */
package com.teltetro.skyhighenglish.activities

import android.app.AlertDialog.Builder
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teltetro.skyhighenglish.MyApplication
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.databinding.ActivityProfileViewerBinding
import com.teltetro.skyhighenglish.helpers.AdLoader
import com.teltetro.skyhighenglish.helpers.NetworkJobs
import com.teltetro.skyhighenglish.models.FeedbackData
import com.google.android.play.core.review.ReviewManagerFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ThreadLocalRandom

/**
 * Screen state lives in lateinit fields filled at different times (onCreate, setPhoto,
 * loadAdminData), so reading one before it is set throws.
 */
class ProfileViewerActivity : AppCompatActivity() {

    // UI Elements
    private lateinit var binding: ActivityProfileViewerBinding

    // Variables
    private lateinit var userID: String
    /**
     * Taken from the intent in onCreate. A missing extra becomes the text "null", since toString
     * on a null String? gives that.
     */
    private lateinit var userName: String
    /**
     * Set only by setPhoto when it receives a non-null photo; launchDpViewer depends on it being
     * set.
     */
    private lateinit var dpUrl: String
    /**
     * Built and inflated in onCreate before the first onResume, because loadProfile's UI callback
     * toggles items of menu.menu.
     */
    private lateinit var menu: PopupMenu
    private lateinit var inflater: LayoutInflater
    /**
     * Looks up display text for compliment and advice ids in populateCompliments and
     * populateAdvice.
     */
    private lateinit var feedbackData: FeedbackData
    /**
     * Assigned only in loadAdminData, which also reveals the menu item that reads it in
     * showOtherAccounts.
     */
    private lateinit var uniqueDeviceId: String
    /**
     * Nullable so the ad calls in exitPvScreen are skipped if no loader was created.
     */
    private var adLoader: AdLoader? = null

    /**
     * One listener for all clickable views. It matches the clicked view by identity against the
     * binding's views, and a view not listed does nothing.
     */
    private val clickListener = View.OnClickListener { view: View ->
        when (view) {
            binding.premiumBadge -> openSubsScreen()
            binding.backBtn -> exitPvScreen()
            // The popup shows only the items left visible by the last loadProfile pass.
            binding.menuBtn -> menu.show()
            binding.actionBtn -> onActionBtnClick()
            binding.avatar -> launchDpViewer()
            binding.textBtn -> launchChat()
            binding.callBtn -> startVoiceCall()
            binding.aboutText -> toggleAboutLength()
            // Reopens the call screen while a call is active; setupCallObserver shows this button
            // only then.
            binding.returnToCallBtnPv ->
                startActivity(Intent(this@ProfileViewerActivity, CallScreenActivity::class.java))
        }
    }

    private fun openSubsScreen() {
        startActivity(Intent(this, SubsActivity::class.java))
    }

    /**
     * The back button and the system back callback both come here, so a fullscreen ad, when the
     * loader has one, is requested before every exit.
     */
    private fun exitPvScreen() {
        adLoader?.showFullscreenAd()
        finish()
    }

    /**
     * Passes the photo URL stored by setPhoto. If no photo has arrived yet, dpUrl is
     * uninitialized, reading it throws, and the catch turns that into the error toast.
     */
    private fun launchDpViewer() {
        try {
            val intent = Intent(this, DpViewerActivity::class.java)
            startActivity(intent.putExtra("dp_url", dpUrl))
        } catch (e: Exception) {
            showToast(R.string.error)
        }
    }

    /**
     * Refused while the app-wide busy flag is true. Otherwise the call screen opens in outgoing
     * voice mode with the id, photo and name known at this point.
     */
    private fun startVoiceCall() {
        if (MyApplication.isLineBusy.value == true) {
            showToast(R.string.busy_on_call_txt)
        } else {
            val intent = Intent(this, CallScreenActivity::class.java)
            intent.putExtra("friends_ID", userID)
            intent.putExtra("mode", "outgoing")
            intent.putExtra("callType", "voice_call")
            intent.putExtra("photo", dpUrl)
            intent.putExtra("name", userName)
            startActivity(intent)
        }
    }

    /**
     * The button label is the state. The respond, edit and cancel labels open local flows, and any
     * other label (add buddy or unblock, set by friendCheck or showUnlockUI) goes straight to
     * doNetworkJob, which matches it against the same strings.
     */
    private fun onActionBtnClick() {
        val text = binding.actionBtn.text
        if (text == getString(R.string.respond_to_buddy_request)) {
            respondToBuddyRequest()
        } else if (text == getString(R.string.edit_profile)) {
            editProfile()
        } else if (text == getString(R.string.cancel_buddy_request)) {
            showBuddyRequestCancelDialog()
        } else {
            doNetworkJob(binding.actionBtn.text.toString())
        }
    }

    /**
     * Asks for confirmation first; only Yes sends the cancel job, and No just closes the dialog.
     */
    private fun showBuddyRequestCancelDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.cancel_buddy_request)
        builder.setMessage(R.string.cancel_buddy_request_msg)
        builder.setPositiveButton(R.string.yes) { dialog: DialogInterface, whichButton: Int ->
            doNetworkJob(getString(R.string.cancel_buddy_request))
        }
        builder.setNegativeButton(R.string.no) { dialog: DialogInterface, whichButton: Int -> }
        builder.show()
    }

    private fun editProfile() {
        startActivity(Intent(this, WelcomeActivity::class.java))
    }

    /**
     * The title and message are formatted with the viewed user's name; Confirm sends the
     * remove-buddy job.
     */
    private fun showUnfriendDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.unfriend_dialog_title, userName))
        builder.setMessage(resources.getString(R.string.unfriend_dialog_msg, userName))
        builder.setPositiveButton(R.string.confirm) { dialog: DialogInterface, whichButton: Int ->
            doNetworkJob(
                getString(R.string.remove_buddy)
            )
        }
        builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, whichButton: Int -> }
        builder.show()
    }

    /**
     * Same pattern as the unfriend dialog; Confirm sends the block-user job.
     */
    private fun showBlockDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.block_dialog_title, userName))
        builder.setMessage(resources.getString(R.string.block_dialog_msg, userName))
        builder.setPositiveButton(R.string.confirm) { dialog: DialogInterface, whichButton: Int ->
            doNetworkJob(
                getString(R.string.block_user)
            )
        }
        builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, whichButton: Int -> }
        builder.show()
    }

    /**
     * The custom view's buttons close the dialog before starting accept or reject. The dialog is
     * declared before the listeners so they can capture it; it stays null if the activity is
     * finishing, and then nothing is shown.
     */
    private fun respondToBuddyRequest() {
        val builder = AlertDialog.Builder(this)
        val view = inflater.inflate(R.layout.buddy_request_respond_ui, null)
        var dialog: AlertDialog? = null
        val acceptButton = view.findViewById<Button>(R.id.accept)
        val rejectButton = view.findViewById<Button>(R.id.reject)
        acceptButton.setOnClickListener {
            dialog?.dismiss()
            doNetworkJob(getString(R.string.accept))
        }
        rejectButton.setOnClickListener {
            dialog?.dismiss()
            doNetworkJob(getString(R.string.reject))
        }
        builder.setView(view)
        dialog = if (!isFinishing) {
            builder.show()
        } else {
            null
        }
    }

    /**
     * Name and photo come from the launching intent, not from the fetched profile, so the chat
     * screen gets what the caller passed.
     */
    private fun launchChat() {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("friendId", userID)
        intent.putExtra("name", getIntent().getStringExtra("name"))
        intent.putExtra("photo", getIntent().getStringExtra("photo"))
        startActivity(intent)
    }

    /**
     * Reloads on every resume, including the first after onCreate. Changes made on screens opened
     * from here, such as the edit profile screen, therefore show on return.
     */
    override fun onResume() {
        super.onResume()
        loadProfile(false)
    }

    /**
     * Reads the intent extras and sets up binding, listeners, menu, ads, review prompt, call
     * observer and back handling. No network call is made here; the first load comes from
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userID = (intent.getStringExtra("userID") as String?).toString()
        userName = (intent.getStringExtra("name") as String?).toString()
        // This inflater is kept for the dialog and list item views built later.
        inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = ActivityProfileViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        feedbackData = FeedbackData()
        binding.callBtn.setOnClickListener(clickListener)
        binding.textBtn.setOnClickListener(clickListener)
        binding.backBtn.setOnClickListener(clickListener)
        binding.menuBtn.setOnClickListener(clickListener)
        binding.actionBtn.setOnClickListener(clickListener)
        binding.avatar.setOnClickListener(clickListener)
        binding.aboutText.setOnClickListener(clickListener)
        binding.premiumBadge.setOnClickListener(clickListener)
        binding.returnToCallBtnPv.setOnClickListener(clickListener)

        // setting the offline data
        setOfflineData()

        // Attaching menu listeners
        binding.menuBtn.setOnLongClickListener {
            loadProfile(true)
            true
        }
        menu = PopupMenu(this, binding.menuBtn)
        // Returning true marks every item click as handled, even for ids not listed.
        menu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.item_view_ch -> showCalls()
                R.id.item_dev_notes -> openDevNotes()
                R.id.item_delete_account -> showDeleteAccountDialog()
                R.id.item_block -> showBlockDialog()
                R.id.item_copy_user_id -> copyUserId()
                R.id.item_copy_profile_url -> copyProfileUrl()
                R.id.item_remove_buddy -> showUnfriendDialog()
                R.id.item_report -> reportUser()
                R.id.item_view_all_accounts -> showOtherAccounts()
                R.id.item_view_buddies -> openBuddyList()
                R.id.item_name_history -> showNameHistory()
            }
            true
        }
        menu.inflate(R.menu.profile_viewer)

        // The banner loads now; the fullscreen ad is only shown later, on exit.
        adLoader = AdLoader(this, AdLoader.AD_SCREEN_PROFILE_VIEWER)
        adLoader?.loadBannerAd(binding.adViewPV)

        // Asks for a store review only after enough launches, checked inside.
        showReviewDialog()
        setupCallObserver()

        // System back is routed through exitPvScreen so it behaves exactly like the on-screen back
        // button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitPvScreen()
            }
        })
    }

    private fun openDevNotes() {
        val intent = Intent(this, DevNotesActivity::class.java)
        startActivity(intent.putExtra("userId", userID))
    }

    private fun openBuddyList() {
        val intent = Intent(this, BuddyListActivity::class.java)
        startActivity(intent.putExtra("userId", userID))
    }

    /**
     * Searches by the device id that loadAdminData stored.
     */
    private fun showOtherAccounts() {
        val intent = Intent(this, BuddySearchActivity::class.java)
        startActivity(intent.putExtra("uniqueDeviceId", uniqueDeviceId))
    }

    private fun showNameHistory() {
        val intent = Intent(this, NameHistoryActivity::class.java)
        startActivity(intent.putExtra("userId", userID))
    }

    /**
     * The call log opens for this user with the otOnly extra set to false.
     */
    private fun showCalls() {
        val intent = Intent(this, AllCallLogActivity::class.java)
        startActivity(intent.putExtra("userId", userID).putExtra("otOnly", false))
    }

    /**
     * The local userName shadows the field and only feeds the name label; it falls back to the
     * loading text when the intent has no name.
     */
    private fun setOfflineData() {
        var userName = intent.getStringExtra("name")
        if (userName == null) {
            userName = getString(R.string.loading)
        }
        binding.nameText.text = userName
        // An empty gender string keeps the generic default picture if the photo is the no-photo
        // URL.
        setPhoto(intent.getStringExtra("photo"), "")
    }

    /**
     * A null photo returns early and leaves both dpUrl and the avatar as they are.
     */
    private fun setPhoto(dp: String?, gender: String?) {
        if (dp == null) {
            return
        }
        // dpUrl keeps the URL as received, so the viewer gets the generic no-photo URL even when a
        // gendered default is displayed.
        dpUrl = dp
        var displayedUrl = dp
        // Only the generic no-photo URL is swapped, and only for "female" or "male"; any other
        // gender keeps it unchanged.
        if (displayedUrl == MyApplication.NO_DP_URL) {
            displayedUrl = if (gender == "female") {
                MyApplication.NO_DP_URL_FEMALE
            } else if (gender == "male") {
                MyApplication.NO_DP_URL_MALE
            } else {
                displayedUrl
            }
        }
        // Glide loads asynchronously with a circle placeholder and circle crop. Exceptions thrown
        // while starting the request are only printed.
        try {
            Glide.with(this)
                .load(displayedUrl)
                .placeholder(R.drawable.circle)
                .apply(RequestOptions.circleCropTransform())
                .into(binding.avatar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getProfileUrl(): String {
        return "https://profiles.example/user_profile?user_id=$userID"
    }

    /**
     * Puts the profile link on the system clipboard as plain text labelled "url" and confirms with
     * a toast.
     */
    private fun copyProfileUrl() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("url", getProfileUrl())
        clipboard.setPrimaryClip(clip)
        showToast(R.string.copied)
    }

    /**
     * Same as copyProfileUrl, but copies the raw user id.
     */
    private fun copyUserId() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("userId", userID)
        clipboard.setPrimaryClip(clip)
        showToast(R.string.copied)
    }

    /**
     * The job is picked by comparing against localized strings, so callers must pass the same
     * resource text that the button or dialog used. An unmatched name leaves res null and ends in
     * a server-error toast and a reload.
     */
    private fun doNetworkJob(job: String) {
        // The UI enters a busy state: a wait label, the disabled button and a hidden menu block
        // repeat clicks until loadProfile restores them.
        binding.actionBtn.text = getString(R.string.please_wait)
        binding.busyBar.visibility = View.VISIBLE
        binding.actionBtn.isEnabled = false
        binding.menuBtn.visibility = View.GONE
        // The request runs on a plain thread and the outcome is posted back with runOnUiThread;
        // the activity's resources are read here to compare strings.
        Thread {
            var res: JSONObject? = null
            val netJobs = NetworkJobs()
            if (job == getString(R.string.add_buddy)) {
                res = netJobs.sendBuddyRequest(userID)
            } else if (job == getString(R.string.cancel_buddy_request)) {
                res = netJobs.cancelBuddyRequest(userID)
            } else if (job == getString(R.string.accept)) {
                res = netJobs.acceptBuddyRequest(userID)
            } else if (job == getString(R.string.reject)) {
                res = netJobs.rejectBuddyRequest(userID)
            } else if (job == getString(R.string.block_user)) {
                res = netJobs.blockUser(userID)
            } else if (job == getString(R.string.unblock_user)) {
                res = netJobs.unblockUser(userID)
            } else if (job == getString(R.string.remove_buddy)) {
                res = netJobs.removeFriend(userID)
            }
            // A finishing activity gets no UI update.
            if (isFinishing) {
                return@Thread
            }
            // Copies res into a val so the UI lambda sees a stable value.
            val result = res
            runOnUiThread {
                if (result == null) {
                    showToast(R.string.server_error)
                } else if (result.has("error")) {
                    // Known error codes get a dedicated dialog, toast or screen; unknown codes get
                    // the generic error toast.
                    when (result.optString("error")) {
                        "block_list_full" -> onBlockListFull()
                        "premium_user" -> showPremiumOnly()
                        "pending_limit_exceeded" -> showPendingLimitExceededDialog()
                        "my_limit_exceeded" -> showBuddyLimitExceededDialog()
                        "private_account" -> showToast(R.string.not_accepting_buddy_requests)
                        "free_limit_exceeded" -> showFreeBuddyLimitExceededDialog()
                        else -> showToast(R.string.error)
                    }
                }
                // Also reached after a server error or no reply, so the button label and state are
                // rebuilt from fresh data.
                loadProfile(false)
            }
        }.start()
    }

    /**
     * Offers an upgrade when the server answers that only premium users may do this. Cancel just
     * closes, Upgrade opens the subscription screen, and nothing is shown once finishing.
     */
    private fun showPremiumOnly() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.premium_br_upgrade_msg)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.upgrade) { _, _ ->
            startActivity(Intent(this@ProfileViewerActivity, SubsActivity::class.java))
        }
        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * Shows the toast, then opens the block list screen.
     */
    private fun onBlockListFull() {
        showToast(R.string.blockList_full)
        startActivity(Intent(this, BlocklistActivity::class.java))
    }

    /**
     * Shown for the pending_limit_exceeded error; it has only an OK button.
     */
    private fun showPendingLimitExceededDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.unable_to_send_buddy_request)
        builder.setMessage(R.string.pending_req_limit_exceeded_msg)
        builder.setNeutralButton(R.string.ok, null)
        builder.show()
    }

    /**
     * Shown for the my_limit_exceeded error; it has only an OK button.
     */
    private fun showBuddyLimitExceededDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.buddy_limit_exceeded_title)
        builder.setMessage(R.string.buddy_limit_exceeded_msg)
        builder.setNeutralButton(R.string.ok, null)
        builder.show()
    }

    /**
     * Shown for free_limit_exceeded; Upgrade opens the subscription screen.
     */
    private fun showFreeBuddyLimitExceededDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.subs_required)
        builder.setMessage(R.string.free_buddy_limit_exceeded_msg)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.upgrade) { _, _ ->
            startActivity(Intent(this, SubsActivity::class.java))
        }
        builder.show()
    }

    /**
     * Subtracts the years, then takes one off if today's day of year is still before the birth day
     * of year. Example: a year difference of 24 with today at day 61 and the birthday at day 183
     * gives 23.
     */
    private fun getAge(dobInMillis: Long): Int {
        val dob = Calendar.getInstance()
        dob.timeInMillis = dobInMillis
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--
        }
        return age
    }

    /**
     * Observed with this activity as lifecycle owner, so updates arrive only while it is active
     * and stop when it is destroyed.
     */
    private fun setupCallObserver() {
        MyApplication.isCallScreenActive.observe(this) {
            if (it) {
                binding.returnToCallBtnPv.visibility = View.VISIBLE
            } else {
                binding.returnToCallBtnPv.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the busy bar, disables the action button, clears its icon and hides the menu. The
     * fetch runs off the main thread, and the reply is applied on the UI thread, which restores
     * them.
     */
    private fun loadProfile(bBypass: Boolean) {
        binding.busyBar.visibility = View.VISIBLE
        binding.actionBtn.isEnabled = false
        binding.actionBtn.icon = null
        binding.menuBtn.visibility = View.GONE
        Thread {
            // The bypass flag is passed through unchanged: true from the long press, false
            // elsewhere.
            val res = NetworkJobs().getPublicProfile(userID, bBypass)
            if (isFinishing) {
                return@Thread
            }
            runOnUiThread {
                binding.busyBar.visibility = View.GONE
                binding.menuBtn.visibility = View.VISIBLE
                try {
                    // An incomplete registration sends the user to the welcome screen and finishes
                    // this one; the code below still runs on the same reply.
                    if (res?.optBoolean("incompleteReg") == true) {
                        showToast(R.string.incomplete_reg_msg)
                        startActivity(Intent(this, WelcomeActivity::class.java))
                        finish()
                    }
                    // Enabled before checking the reply, so the button works again after errors as
                    // well.
                    binding.actionBtn.isEnabled = true
                    // No reply closes the screen, and an error object closes it through
                    // processError.
                    if (res == null) {
                        showToast(R.string.server_error)
                        finish()
                    } else if (res.has("error")) {
                        processError(res)
                    } else {
                        // These three statuses draw a reduced screen and return at once, so no
                        // profile fields are filled.
                        if (res.has("status")) {
                            when (res.getString("status")) {
                                "user_is_in_block_list" -> {
                                    showUnlockUI()
                                    return@runOnUiThread
                                }
                                "protected_user" -> {
                                    showBlockedUI()
                                    return@runOnUiThread
                                }
                                "blocked_by_user" -> {
                                    showBlockedUI()
                                    return@runOnUiThread
                                }
                            }
                        }
                        // Any exception in the following steps, such as getBoolean on a missing
                        // key in friendCheck, falls to the catch below, which shows an error and
                        // finishes.
                        if (res.has("publicProfile")) {
                            menu.menu.findItem(R.id.item_block).isVisible = true

                            // Populating the profile fields
                            val publicProfile = res.getJSONObject("publicProfile")
                            // The id is replaced with the one the server returns, which later jobs
                            // and intents then use.
                            userID = publicProfile.optString("_id")
                            setPhoto(
                                publicProfile.optString("photo"),
                                publicProfile.optString("gender")
                            )
                            binding.nameText.text =
                                publicProfile.optString("name", getString(R.string.unknown_user))
                            binding.aboutText.text = publicProfile.optString("aboutText")
                            binding.nationalityText.text =
                                publicProfile.optString("country", "Unknown place")
                            binding.languageText.text =
                                publicProfile.optString("nativeLanguage", "Unknown")
                            binding.actionBtn.isEnabled = true
                            binding.infoBox.visibility = View.VISIBLE
                            showInterestsUI(publicProfile)
                            showFriendsCount(publicProfile)
                            showAgeUI(publicProfile)
                            showGenderUI(publicProfile)
                            // Order matters for the action button. friendCheck sets the add-buddy
                            // default, buddyRequestCheck may switch it to respond or cancel,
                            // showOwnProfileUI may switch it to edit, and showAccountStatus runs
                            // last so inactive accounts lose the buttons whatever was set before.
                            friendCheck(publicProfile)
                            buddyRequestCheck(publicProfile)
                            showOwnProfileUI(publicProfile)
                            showLikesAndCalls(publicProfile)
                            showUserBadge(publicProfile)
                            populateCompliments(publicProfile.optJSONObject("compliments"))
                            loadAdminData(publicProfile)
                            showAccountStatus(publicProfile)
                        }
                    }
                } catch (e: Exception) {
                    showToast(R.string.error)
                    finish()
                }
            }
        }.start()
    }

    /**
     * A missing interests key hides the section title; an empty array is handled in
     * populateInterests.
     */
    private fun showInterestsUI(publicProfile: JSONObject) {
        if (publicProfile.has("interests")) {
            val interests = publicProfile.getJSONArray("interests")
            populateInterests(interests)
        } else {
            binding.hobbiesTitle.visibility = View.GONE
        }
    }

    /**
     * The count is shown as text; a missing key shows the hidden label.
     */
    private fun showFriendsCount(publicProfile: JSONObject) {
        // Count of buddies.
        binding.friendsCountText.text = if (publicProfile.has("friendsCount")) {
            publicProfile.optString("friendsCount")
        } else {
            getString(R.string.hidden)
        }
    }

    /**
     * The age row appears only when dateOfBirth is present, read as epoch milliseconds.
     */
    private fun showAgeUI(publicProfile: JSONObject) {
        val hasBirthDate = publicProfile.has("dateOfBirth")
        if (hasBirthDate) {
            binding.ageTitle.visibility = View.VISIBLE
            binding.ageText.visibility = View.VISIBLE
            binding.ageText.text = getAge(publicProfile.getLong("dateOfBirth")).toString()
        } else {
            binding.ageTitle.visibility = View.GONE
            binding.ageText.visibility = View.GONE
        }
    }

    /**
     * Capitalizes only the first character, so "female" shows as "Female"; an empty value is shown
     * as is.
     */
    private fun showGenderUI(publicProfile: JSONObject) {
        val hasGender = publicProfile.has("gender")
        if (hasGender) {
            binding.genderTitle.visibility = View.VISIBLE
            binding.genderText.visibility = View.VISIBLE
            var gender = publicProfile.optString("gender")
            if (gender.isNotEmpty()) {
                gender = gender[0].titlecase() + gender.substring(1)
            }
            binding.genderText.text = gender
        } else {
            binding.genderTitle.visibility = View.GONE
            binding.genderText.visibility = View.GONE
        }
    }

    /**
     * getBoolean throws when isMyFriend is absent, and loadProfile's catch ends the screen in that
     * case. Friends get call and chat buttons; others get the add-buddy button, whose label later
     * drives onActionBtnClick.
     */
    private fun friendCheck(publicProfile: JSONObject) {
        val isMyFriend = publicProfile.getBoolean("isMyFriend")
        if (isMyFriend) {
            menu.menu.findItem(R.id.item_remove_buddy).isVisible = true
            binding.actionBtn.visibility = View.GONE
            binding.callOrTextParent.visibility = View.VISIBLE
        } else {
            binding.actionBtn.visibility = View.VISIBLE
            binding.callOrTextParent.visibility = View.GONE
            menu.menu.findItem(R.id.item_remove_buddy).isVisible = false
            binding.actionBtn.setText(R.string.add_buddy)
            binding.actionBtn.icon =
                AppCompatResources.getDrawable(this, R.drawable.ic_person_add_24dp)
            binding.actionBtn.background =
                AppCompatResources.getDrawable(this, R.drawable.ripple_btn_block)
        }
    }

    /**
     * Compares both ends of the request with the viewed profile's id. If the viewed user sent it,
     * the button offers a response; if the viewed user received it, the button offers cancelling.
     * Otherwise the add-buddy state stays.
     */
    private fun buddyRequestCheck(publicProfile: JSONObject) {
        if (publicProfile.has("buddyRequest")) {
            val buddyRequest = publicProfile.getJSONObject("buddyRequest")
            if (buddyRequest.optString("fromUser") == publicProfile.optString("_id")) {
                binding.actionBtn.icon =
                    AppCompatResources.getDrawable(this, R.drawable.ic_person_add_24dp)
                binding.actionBtn.setText(R.string.respond_to_buddy_request)
                binding.actionBtn.background =
                    AppCompatResources.getDrawable(this, R.drawable.ripple_btn_positive)
            } else if (buddyRequest.optString("toUser") == publicProfile.optString("_id")) {
                binding.actionBtn.icon =
                    AppCompatResources.getDrawable(this, R.drawable.ic_delete_24dp)
                binding.actionBtn.setText(R.string.cancel_buddy_request)
                binding.actionBtn.background =
                    AppCompatResources.getDrawable(this, R.drawable.ripple_btn_negative)
            }
        }
    }

    /**
     * For the viewer's own profile, advice is shown, only account deletion stays in the menu among
     * the toggled items, and the action button becomes edit profile.
     */
    private fun showOwnProfileUI(publicProfile: JSONObject) {
        val isOwnProfile = publicProfile.optBoolean("ownProfile")
        if (isOwnProfile) {
            populateAdvice(publicProfile.optJSONObject("advices"))
            menu.menu.findItem(R.id.item_delete_account).isVisible = true
            menu.menu.findItem(R.id.item_remove_buddy).isVisible = false
            menu.menu.findItem(R.id.item_block).isVisible = false
            menu.menu.findItem(R.id.item_report).isVisible = false
            binding.actionBtn.icon =
                AppCompatResources.getDrawable(this, R.drawable.ic_edit_24dp)
            binding.actionBtn.setText(R.string.edit_profile)
            binding.actionBtn.background =
                AppCompatResources.getDrawable(this, R.drawable.ripple_btn_block)
            return
        }
    }

    /**
     * Missing counts read as 0 through optInt, and plural resources pick the label form for each
     * count.
     */
    private fun showLikesAndCalls(publicProfile: JSONObject) {

        // Likes and dislikes count
        val likes = publicProfile.optInt("likes")
        val dislikes = publicProfile.optInt("dislikes")
        val callCount = publicProfile.optInt("calls")
        val totalRatings = likes + dislikes
        binding.likeCount.text = likes.toString()
        binding.dislikeCount.text = dislikes.toString()
        binding.callCount.text = callCount.toString()
        binding.callCountLabel.text =
            resources.getQuantityString(R.plurals.calls, callCount)
        binding.callCounterLayout.contentDescription =
            resources.getQuantityString(R.plurals.calls_accessibility, callCount, callCount)

        // Setting the like count labels
        binding.likeCountLabel.text =
            resources.getQuantityString(R.plurals.likes, likes)
        binding.likeCounterLayout.contentDescription =
            resources.getQuantityString(R.plurals.likes_accessibility, likes, likes)
        binding.dislikeCountLabel.text =
            resources.getQuantityString(R.plurals.dislikes, dislikes)
        binding.dislikeCounterLayout.contentDescription =
            resources.getQuantityString(R.plurals.dislikes_accessibility, dislikes, dislikes)
        // The like percentage is evaluated only above three ratings. Example: 9 likes and 1
        // dislike give 10 ratings and 90 percent, which is over 80, so the percentage line is
        // shown.
        if (totalRatings > 3) {

            // Calculating percentage
            val percentage = likes.toDouble() / totalRatings.toDouble() * 100
            binding.likePercentage.text = getString(R.string.percentage, percentage)
            if (percentage > 80) {
                binding.likePercentageContainer.visibility = View.VISIBLE
                if (publicProfile.optBoolean("ownProfile")) {
                    // If the profile is own profile
                    binding.likePercentageLabel.text = getString(R.string.like_percentage_msg_own)
                    binding.likePercentageContainer.contentDescription =
                        getString(R.string.like_percentage_msg_own_accessibility, percentage)
                } else {
                    // If the profile is not own profile.
                    binding.likePercentageLabel.text = getString(R.string.like_percentage_msg)
                    binding.likePercentageContainer.contentDescription =
                        getString(R.string.like_percentage_msg_accessibility, percentage)
                }
            } else {
                binding.likePercentageContainer.visibility = View.GONE
            }
            // Example: 4 likes and 6 dislikes give 40 percent over 10 ratings, so the dislike
            // count and label turn the fail color; 3 likes and 4 dislikes stay uncolored with only
            // 7 ratings.
            if (percentage <= 50 && totalRatings >= 10) {
                // Highlighting dislikes when likes are at most half of the ratings
                binding.dislikeCount.setTextColor(getColor(R.color.fail_color))
                binding.dislikeCountLabel.setTextColor(getColor(R.color.fail_color))
            }
        } else {
            // Too few ratings: dislikes are shown as zero
            binding.dislikeCount.text = "0"
        }
        binding.countersLayout.visibility = View.VISIBLE
    }

    /**
     * Any status other than "active", including a missing one, hides the action, call and text
     * buttons. "suspended" gets its own message, and every other status gets the inactive message.
     */
    private fun showAccountStatus(publicProfile: JSONObject) {
        val isActiveAccount = publicProfile.optString("status") == "active"
        if (!isActiveAccount) {
            binding.actionBtn.visibility = View.GONE
            binding.callBtn.visibility = View.GONE
            binding.textBtn.visibility = View.GONE
            binding.accountStatusText.visibility = View.VISIBLE
            if (publicProfile.optString("status") == "suspended") {
                binding.accountStatusText.text = getString(R.string.suspended_account)
            } else {
                binding.accountStatusText.text = getString(R.string.inactive_account)
            }
        } else {
            binding.accountStatusText.visibility = View.GONE
        }
    }

    /**
     * The new-user badge shows on others' profiles whose createdAt is less than 172800000 ms (48
     * hours) before now. A missing createdAt reads as 0, so the badge stays hidden.
     */
    private fun showUserBadge(publicProfile: JSONObject) {

        // Showing "new user badge" if the user is a new user.
        val isOwnProfile = publicProfile.optBoolean("ownProfile")
        val joinTime = publicProfile.optLong("createdAt")
        if (!isOwnProfile && System.currentTimeMillis() - joinTime < 172800000L) {
            binding.newUserBadgeLayout.visibility = View.VISIBLE
        } else {
            binding.newUserBadgeLayout.visibility = View.GONE
        }
        // profileType 0 (or missing) shows no badge, 2 shows the gold badge, and any other value
        // shows the premium badge on the subscription background.
        if (publicProfile.optInt("profileType") == 0) {
            binding.premiumBadge.visibility = View.GONE
        } else {
            binding.premiumBadge.visibility = View.VISIBLE
            binding.pvRoot.setBackgroundResource(R.drawable.subs_activity_bg)
            if (publicProfile.optInt("profileType") == 2) {
                // gold
                binding.premiumBadge.setText(R.string.gold_member_badge_txt)
                binding.premiumBadge.background =
                    AppCompatResources.getDrawable(this, R.drawable.gold_badge_bg)
            } else {
                // premium
                binding.premiumBadge.setText(R.string.premium_member_badge_txt)
                binding.premiumBadge.background =
                    AppCompatResources.getDrawable(this, R.drawable.premium_badge_bg)
            }
        }
    }

    /**
     * The admin block is drawn only when the reply carries lastSeen. Without it the window gets
     * FLAG_SECURE, which keeps its content out of screenshots and non-secure displays, and the
     * method returns.
     */
    private fun loadAdminData(publicProfile: JSONObject) {
        val isAdmin = publicProfile.has("lastSeen")
        if (!isAdmin) {
            binding.userDataText.visibility = View.GONE
            binding.userDataTitle.visibility = View.GONE
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
            return
        }

        // Flagging the about text if the user is reported often
        if (publicProfile.optBoolean("manyReported")) {
            binding.aboutText.text = getString(
                R.string.many_reported_msg,
                publicProfile.optString("aboutText")
            )
            binding.aboutText.setTextColor(getColor(R.color.fail_color))
        }
        populateAdvice(publicProfile.optJSONObject("advices"))
        // Builds a multi-line text of account fields, with times formatted by getTime; trimIndent
        // strips the common leading indent.
        val data = ("""
    Last seen: ${getTime(publicProfile.optLong("lastSeen"))}
    Dislikes: ${publicProfile.optInt("dislikes")}
    Account status: ${publicProfile.optString("status")}
    Device name: ${publicProfile.optString("deviceName")}
    API level: ${publicProfile.optInt("apiLevel")}
    Email: ${publicProfile.optString("email")}
    User ID: ${publicProfile.optString("_id")}
    ReportCount: ${publicProfile.optInt("reportCount")}
    manyReported: ${publicProfile.optBoolean("manyReported")}
    EB version: ${publicProfile.optInt("appVersion")}
    Promo code: ${publicProfile.optString("appliedPromoCode")}
    OT Ban: ${publicProfile.optBoolean("otBan")}
    OT Temp Ban count: ${publicProfile.optInt("otBanCount")}
    isPrivate: ${publicProfile.optBoolean("isPrivate")}
    Joined: ${getTime(publicProfile.optLong("createdAt"))}
    
    FCM id: ${publicProfile.optString("fcmDeviceId")}
    """.trimIndent())
        // Stored for showOtherAccounts, whose menu item is revealed just below.
        uniqueDeviceId = publicProfile.optString("uniqueDeviceId")

        // Showing admin menu items
        menu.menu.findItem(R.id.item_copy_user_id).isVisible = true
        menu.menu.findItem(R.id.item_view_ch).isVisible = true
        menu.menu.findItem(R.id.item_view_buddies).isVisible = true
        menu.menu.findItem(R.id.item_view_all_accounts).isVisible = true
        menu.menu.findItem(R.id.item_dev_notes).isVisible = true
        binding.userDataText.text = data
        binding.userDataTitle.visibility = View.VISIBLE
        binding.userDataText.visibility = View.VISIBLE
    }

    /**
     * A no_data error asks for an update and opens the app's store page, or toasts if no app can
     * open it. Any other error shows the server's text as is; both paths finish.
     */
    @Throws(JSONException::class)
    private fun processError(res: JSONObject) {
        if (res.optString("error") == "no_data") {
            showToast(R.string.updateRequired)
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                showToast(R.string.playstore_not_found)
            }
            finish()
        } else {
            val err = res.getString("error")
            showToast(err)
            finish()
        }
    }

    /**
     * Lists compliments from highest count down. Each pass scans the keys of a working copy for
     * the largest value, adds a row if that count is nonzero and the id is known, then removes the
     * key. Example: {a:2, b:5, c:0} gives rows b (5), then a (2), and c is skipped.
     */
    private fun populateCompliments(complimentsRaw: JSONObject?) {
        binding.complimentsContainer.removeAllViews()
        if (!(complimentsRaw == null || complimentsRaw.length() <= 0)) {
            var hasCompliments = false
            // Works on a copy so removing keys does not change the caller's object.
            val compliments = JSONObject(complimentsRaw.toString())
            while (compliments.keys().hasNext()) {
                var topKey = compliments.keys().next()
                val keys = compliments.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (compliments.getInt(key) > compliments.getInt(topKey)) {
                        topKey = key
                    }
                }
                val count = compliments.getInt(topKey)
                // Ids with a zero count or no text in feedbackData are dropped without a row, but
                // their keys are still removed so the loop ends.
                if (count != 0) {
                    val compliment = feedbackData.getComplimentById(topKey)
                    if (compliment != null) {
                        val complimentTV = inflater.inflate(
                            R.layout.compliments_item, binding.complimentsContainer, false
                        ) as TextView
                        complimentTV.text = "$compliment ($count)"
                        complimentTV.isClickable = false
                        complimentTV.isFocusable = false
                        binding.complimentsContainer.addView(complimentTV)
                        hasCompliments = true
                    }
                }
                compliments.remove(topKey)
            }
            // The section stays hidden when nothing was added, even for a non-empty object.
            if (hasCompliments) {
                binding.complimentsContainer.visibility = View.VISIBLE
                binding.complimentsTitle.visibility = View.VISIBLE
                return
            }
        }
        binding.complimentsContainer.visibility = View.GONE
        binding.complimentsTitle.visibility = View.GONE
    }

    /**
     * Same selection order as populateCompliments, using advice ids and the advice container. It
     * is called for own profiles and for admin views.
     */
    private fun populateAdvice(adviceRaw: JSONObject?) {
        binding.adviceContainer.removeAllViews()
        if (!(adviceRaw == null || adviceRaw.length() <= 0)) {
            var hasAdvice = false
            val advice = JSONObject(adviceRaw.toString())
            while (advice.keys().hasNext()) {
                var topKey = advice.keys().next()
                val keys = advice.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (advice.getInt(key) > advice.getInt(topKey)) {
                        topKey = key
                    }
                }
                val count = advice.getInt(topKey)
                if (count != 0) {
                    val adviceText = feedbackData.getAdviceById(topKey)
                    if (adviceText != null) {
                        val adviceTV = inflater.inflate(
                            R.layout.advice_item, binding.adviceContainer, false
                        ) as TextView
                        adviceTV.text = "$adviceText ($count)"
                        adviceTV.isClickable = false
                        adviceTV.isFocusable = false
                        binding.adviceContainer.addView(adviceTV)
                        hasAdvice = true
                    }
                }
                advice.remove(topKey)
            }
            if (hasAdvice) {
                binding.adviceContainer.visibility = View.VISIBLE
                binding.adviceTitle.visibility = View.VISIBLE
                return
            }
        }
        binding.adviceContainer.visibility = View.GONE
        binding.adviceTitle.visibility = View.GONE
    }

    /**
     * Shown when the viewed user is in the viewer's block list. The button label becomes unblock,
     * so a click routes to the unblock job through doNetworkJob.
     */
    private fun showUnlockUI() {
        binding.actionBtn.text = getString(R.string.unblock_user)
        binding.aboutText.text = getString(R.string.blocked_user)
        binding.actionBtn.visibility = View.VISIBLE
        binding.callOrTextParent.visibility = View.GONE
        menu.menu.findItem(R.id.item_block).isVisible = false
        binding.actionBtn.background =
            AppCompatResources.getDrawable(this, R.drawable.ripple_btn_negative)
    }

    /**
     * Shown when the viewer cannot see the profile. It shows the generic no-photo picture and no
     * action button, and keeps Block in the menu.
     */
    private fun showBlockedUI() {
        binding.aboutText.text = getString(R.string.blocked_msg)
        binding.actionBtn.visibility = View.GONE
        setPhoto(MyApplication.NO_DP_URL, "")
        menu.menu.findItem(R.id.item_block).isVisible = true
        menu.menu.findItem(R.id.item_copy_profile_url).isVisible = false
    }

    /**
     * Formats with a full date and short time. If the result contains today's full date string,
     * that part becomes "Today at"; otherwise yesterday's full date is replaced the same way.
     */
    private fun getTime(milliSeconds: Long): String {
        val formatter = DateFormat.getDateTimeInstance(
            DateFormat.FULL,
            DateFormat.SHORT
        )
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        val result = formatter.format(calendar.time)
        val today = DateFormat.getDateInstance(DateFormat.FULL).format(Date())
        if (result.contains(today)) {
            return result.replace(today, "Today at")
        }
        // Yesterday is taken as exactly one day (24 hours) before now.
        val yesterday = DateFormat.getDateInstance(DateFormat.FULL).format(
            Date(
                System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS
            )
        )
        return if (result.contains(yesterday)) {
            result.replace(yesterday, "Yesterday at")
        } else result
    }

    /**
     * An empty array hides the title and returns. Otherwise at most the first 12 interests are
     * added as non-interactive text views.
     */
    private fun populateInterests(items: JSONArray) {
        val count = items.length()
        if (count == 0) {
            binding.hobbiesTitle.visibility = View.GONE
            return
        }
        binding.interestsContainer.removeAllViews()
        for (i in 0 until items.length()) {
            if (i == 12) {
                break
            }
            val interestTV = inflater.inflate(
                R.layout.interest_item, binding.interestsContainer, false
            ) as TextView
            interestTV.isClickable = false
            interestTV.isFocusable = false
            interestTV.text = items.optString(i)
            binding.interestsContainer.addView(interestTV)
        }
    }

    /**
     * Sends the id and current name, plus the photo extra from the launching intent.
     */
    private fun reportUser() {
        val intent = Intent(this, ReportActivity::class.java)
        intent.putExtra("userId", userID)
        intent.putExtra("photo", getIntent().getStringExtra("photo"))
        intent.putExtra("name", userName)
        startActivity(intent)
    }

    /**
     * Makes a random number from 100000 to 900000 and shows it in the message. Deletion proceeds
     * only if the trimmed input equals it exactly; a mismatch just shows a toast.
     */
    private fun showDeleteAccountDialog() {
        val code = ThreadLocalRandom.current().nextInt(100000, 900001).toString()
        val codeInput = EditText(this)
        codeInput.inputType = InputType.TYPE_CLASS_NUMBER
        codeInput.textAlignment = View.TEXT_ALIGNMENT_CENTER
        codeInput.hint = getString(R.string.enter_code)
        codeInput.setSingleLine()
        val builder = Builder(this)
        builder.setTitle(R.string.delete_account)
        builder.setMessage(getString(R.string.delete_account_msg, code))
        builder.setView(codeInput)
        builder.setPositiveButton(R.string.confirm) { _: DialogInterface?, _: Int ->
            if (code == codeInput.text.toString().trim()) {
                deleteAccount()
            } else {
                showToast(R.string.invalid_code)
            }
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    // Skipped once the activity is finishing
    private fun showToast(msg: Int) {
        if (isFinishing) {
            return
        }
        Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT).show()
    }

    /**
     * Used for server error text in processError; unlike the resource version, it has no finishing
     * check.
     */
    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Blocks the screen with a non-cancelable loading dialog while the request runs on a
     * background thread.
     */
    private fun deleteAccount() {
        val builder = AlertDialog.Builder(this)
        builder.setView(R.layout.loading_dialog)
        builder.setCancelable(false)
        val loadingDialog = builder.show()
        Thread {
            val res = NetworkJobs().deleteAccount()
            if (isFinishing) {
                return@Thread
            }
            runOnUiThread {
                loadingDialog.dismiss()
                // Success requires a reply whose new_status is "deleted"; a missing reply or any
                // other value shows the error toast.
                if (res != null && res.optString("new_status") == "deleted") {
                    val deletedBuilder = Builder(this)
                    deletedBuilder.setMessage(R.string.processing_delete_request)
                    // OK opens the login screen with the clear-task flags, so the existing back
                    // stack is dropped.
                    deletedBuilder.setNeutralButton(R.string.ok) { _: DialogInterface?, _: Int ->
                        startActivity(
                            Intent(
                                this,
                                LoginActivity::class.java
                            ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                    deletedBuilder.setCancelable(false)
                    deletedBuilder.show()
                } else {
                    showToast(R.string.error)
                }
            }
        }.start()
    }

    /**
     * Returns until the stored launch counter reaches 10. After that, a review flow is requested,
     * and it is launched only when the request succeeds.
     */
    private fun showReviewDialog() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val launchCount = prefs.getInt(getString(R.string.pref_launchCount), 0)
        if (launchCount < 10) {
            return
        }
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(this@ProfileViewerActivity, task.result)
            }
        }
    }

    /**
     * Switches between 3 lines and 10 lines: any limit below 10 expands, anything else collapses
     * to 3.
     */
    private fun toggleAboutLength() {
        if (binding.aboutText.maxLines < 10) {
            binding.aboutText.maxLines = 10
        } else {
            binding.aboutText.maxLines = 3
        }
    }
}
