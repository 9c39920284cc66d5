/*
 * Serves as the signed-in main screen. It pairs a four-page ViewPager2 with a chip navigation bar
 * and, on creation, sends the user to login, to a first-launch screen, or on to a throttled
 * background server check. That check's JSON reply runs through service, account and version
 * checks in that order, and each check can stop the chain with its own dialog. Default shared
 * preferences hold the state used here: the launch counter, badge counts, the do-not-disturb flag,
 * check timestamps, reminder settings and the purchase token. A billing client connects in
 * onCreate and ends in onDestroy, and profile pictures go from a content picker through UCrop
 * cropping to a background upload.
 */
package com.teltetro.skyhighenglish.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.teltetro.skyhighenglish.MyApplication
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.adapters.MainPagerFragmentAdapter
import com.teltetro.skyhighenglish.databinding.ActivityHomeBinding
import com.teltetro.skyhighenglish.helpers.MissYouSetter
import com.teltetro.skyhighenglish.helpers.NetworkJobs
import com.teltetro.skyhighenglish.helpers.ReminderSetter
import com.teltetro.skyhighenglish.interfaces.HomeFragmentsUpdateTrigger
import com.teltetro.skyhighenglish.interfaces.IOnBackPressed
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ismaeldivita.chipnavigation.ChipNavigationBar
import com.yalantis.ucrop.UCrop
import java.io.File
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {
    companion object {
        /**
         * Set in onCreate to the stored counter before the increment is written, so it holds the
         * value read at this launch: if 4 is stored, this is 4 and 5 is saved.
         */
        var launchCount: Int = 0
    }

    private var binding: ActivityHomeBinding? = null
    private var prefs: SharedPreferences? = null
    private var account: GoogleSignInAccount? = null
    /**
     * Polled by the splash screen's keep-on-screen condition, so the splash stays while this is
     * true; the login and first-launch routes never clear it because they finish the activity.
     */
    private var isLoading = true
    /**
     * These indices are used in both directions: to move the pager from nav clicks and intent
     * extras, and in onPageSelected to map a page back to its nav item.
     */
    private var indexHome = 0
    val indexMyBuddies = 1
    val indexCallLog = 2
    val indexMyAccount = 3
    /**
     * Guards the push-error dialog so it appears at most once per activity instance, even though
     * checkForFcmError runs on every resume.
     */
    private var fcmErrorShown = false


    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; only a denial is acted on, with a toast.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            showToast(R.string.grant_notification_permission_msg)
        }
    }


    /**
     * Nullable so destroyBillingClient can drop it; startBillingConnection only calls
     * startConnection while this is non-null.
     */
    private var billingClientStateListenerH: BillingClientStateListener? =
        object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Setup can finish after the activity has ended, so subscriptions are queried only
                // while it is alive and only on an OK response.
                if (!isDestroyed && !isFinishing) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryPurchases()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                reconnectBilling()
            }
        }

    /**
     * Returns without acting in every case; subscription state is read through queryPurchases
     * after setup instead.
     */
    private val purchasesUpdatedListenerH = PurchasesUpdatedListener { _, _ ->
        if (isDestroyed || isFinishing) {
            return@PurchasesUpdatedListener
        }
    }

    /**
     * Retries 4000 ms later on the main looper; startBillingConnection returns early once the
     * activity is destroyed or finishing, which ends the retry chain.
     */
    private fun reconnectBilling() {
        Handler(Looper.getMainLooper()).postDelayed({
            startBillingConnection()
        }, 4000)
    }

    /**
     * Resolves a theme attribute with references followed and returns the raw data, used here as a
     * colour int for the crop screen.
     */
    private fun getThemeColor(attrResId: Int): Int {
        val typedValue = TypedValue()
        theme.resolveAttribute(attrResId, typedValue, true)
        return typedValue.data
    }


    /**
     * Clearing the shared text stops a later instance from jumping to the buddies page again; the
     * reminder is rescheduled and billing ended before the superclass teardown.
     */
    override fun onDestroy() {
        MyApplication.shareText = ""
        setReminder()
        destroyBillingClient()
        super.onDestroy()
    }

    private fun destroyBillingClient() {
        // Both the client and the state listener are nulled, so a retry that runs later cannot
        // start a connection with the old listener.
        billingClientH?.let {
            it.endConnection()
            billingClientH = null
            billingClientStateListenerH = null
        }
    }

    private var billingClientH: BillingClient? = null

    private fun startBillingConnection() {
        if (isDestroyed || isFinishing) {
            return
        }

        //createBillingClient
        if (billingClientH == null) {
            // Created once and reused across reconnects; only the connection is restarted.
            billingClientH = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListenerH)
                .enablePendingPurchases()
                .build()
        }

        // An already connected client needs no new startConnection call.
        if (billingClientH!!.isReady) {
            return
        }
        billingClientStateListenerH?.let {
            billingClientH!!.startConnection(it)
        }
    }

    private fun queryPurchases() {
        billingClientH?.let {
            // Only subscription-type purchases are queried; the callback is not assumed to run on
            // the main thread, so its work is posted with runOnUiThread.
            it.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build()
            ) { result, purchases ->
                if (isDestroyed || isFinishing) {
                    return@queryPurchasesAsync
                }
                runOnUiThread {
                    // Checked again because the activity can finish between posting and running;
                    // only a zero response code is handled.
                    if (!isDestroyed && !isFinishing && result.responseCode == 0) {
                        if (purchases.isNotEmpty()) {
                            // Every purchase writes the same token key, so with several purchases
                            // the last one's token remains; each unacknowledged purchase starts
                            // SubsActivity.
                            for (p in purchases) {
                                prefs?.edit()
                                    ?.putString(getString(R.string.pref_pToken), p?.purchaseToken)
                                    ?.apply()
                                if (p != null && !p.isAcknowledged) {
                                    startActivity(Intent(this, SubsActivity::class.java))
                                }
                            }
                        } else {
                            // With no subscriptions the literal text "null" is stored, not a
                            // removed key.
                            prefs?.edit()?.putString(getString(R.string.pref_pToken), "null")
                                ?.apply()
                        }
                    }
                }
            }
        }
    }


    private fun setReminder() {
        // Does nothing unless reminders are enabled; an unset hour and minute both default to 0.
        // Needs prefs, which onCreate sets.
        if (!prefs!!.getBoolean(getString(R.string.pref_enableReminders), false)) return
        val hour = prefs!!.getInt(getString(R.string.pref_reminderHour), 0)
        val min = prefs!!.getInt(getString(R.string.pref_reminderMinute), 0)
        ReminderSetter(this).setAlarm(hour, min)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The splash screen is installed before the content view is set, and its keep condition is
        // wired once prefs exist.
        val splashScreen = installSplashScreen()

        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        splashScreen.setKeepOnScreenCondition { isLoading }

        // The pager and nav are set up before routing, so they exist even on paths that then
        // finish the activity.
        init()
        account = GoogleSignIn.getLastSignedInAccount(this)
        launchCount = prefs?.getInt(getString(R.string.pref_launchCount), 0) ?: 0


        // Three routes: no signed-in account goes to login; a stored counter of 0 goes to the
        // first-launch screen; any other value runs the normal startup.
        if (account == null) {
            showLoginScreen()
        } else {
            // This path neither increments the counter nor clears isLoading, because
            // showBeforeYouBegin finishes the activity.
            if (launchCount == 0) {
                showBeforeYouBegin()
            } else {
                // The increment is saved before any network work, so it counts even if the server
                // check later fails.
                prefs?.edit()?.putInt(getString(R.string.pref_launchCount), launchCount + 1)
                    ?.apply()

                sendHomeRequest()
                showDndWarning()
                setupCallObserver()
                checkNotificationPermission()
                // The splash is released here at once, so it never waits for the background home
                // request started above.
                isLoading = false

            }

        }

        // Back presses go through onPressBack so the visible fragment can intercept them first.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onPressBack()
            }
        })

        // Runs whichever route was taken above, when the counter read at this launch is 1 or 10.
        if (launchCount == 1 || launchCount == 10) {
            Toast.makeText(this, R.string.made_with_love, Toast.LENGTH_LONG).show()
        }

        // Called on every route; on routes that already finished the activity,
        // startBillingConnection returns at its first check.
        startBillingConnection()
    }

    private fun showBeforeYouBegin() {
        val intent = Intent(this, BeforeYouBeginActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun setupCallObserver() {
        // The observer is tied to this activity's lifecycle; the return-to-call button is visible
        // only while the call screen is active.
        MyApplication.isCallScreenActive.observe(this) { isCallScreenActive ->
            binding?.returnToCallBtnHome?.let {
                if (isCallScreenActive) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    private fun checkNotificationPermission() {
        // The notification runtime permission applies from API 33; on older versions nothing is
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                // A non-cancelable explanation is shown first, and the system prompt launches only
                // from its OK button.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.grant_notification_permission_msg)
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                builder.setCancelable(false)
                if (!isFinishing) builder.show()

            }
        }

    }

    private fun uploadFcmToken() {
        NetworkJobs().saveFcmToken(null)
    }

    private fun sendHomeRequest() {
        // The home request runs only if more than an hour has passed since the last passed version
        // check and the line value is exactly false; a check 30 minutes ago skips it.
        val lastCheckTime = prefs?.getLong(getString(R.string.pref_lastServiceCheckTime), 0) ?: 0

        if (System.currentTimeMillis() - lastCheckTime > DateUtils.HOUR_IN_MILLIS && MyApplication.isLineBusy != null && MyApplication.isLineBusy.value == false) {
            Thread {
                // Pending requests are asked for at most once a day: a stored time 25 hours old
                // gives true, 3 hours old gives false.
                val lastRequestCheckTime =
                    prefs!!.getLong(getString(R.string.pref_lastRequestCheckTime), 0)

                val shouldCheckPendingRequests =
                    System.currentTimeMillis() - lastRequestCheckTime > DateUtils.DAY_IN_MILLIS
                val homeResponse = NetworkJobs().homeRequest(shouldCheckPendingRequests)
                runOnUiThread {
                    // The activity may have finished while the network call ran.
                    if (isFinishing) return@runOnUiThread
                    isLoading = false
                    // A null response shows a server error and releases the splash; otherwise each
                    // check must pass before the next runs.
                    if (homeResponse == null) {
                        showToast(R.string.server_error)
                        finishSplash()
                    } else {
                        val isServiceActive = checkServiceStatus(homeResponse)
                        if (isServiceActive) {
                            val isAccountActive = checkAccountStatus(homeResponse)
                            if (isAccountActive) {
                                checkVersion(homeResponse)
                            }
                        }


                    }
                }
            }.start()
        } else {
            finishSplash()
        }

    }

    private fun checkAccountStatus(homeResponse: JSONObject): Boolean {
        // An "inactive_account" error shows a dialog whose only button opens login and finishes;
        // returning false skips the version check.
        if (homeResponse.optString("error") == "inactive_account") {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.inactive_account)
            builder.setMessage(R.string.inactive_account_error)
            builder.setNeutralButton(R.string.ok) { _, _ ->
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            builder.setCancelable(false)
            if (!isFinishing) {
                builder.show()
            }
            return false
        }
        return true
    }

    private fun checkServiceStatus(homeResponse: JSONObject): Boolean {
        // Only the value "down" counts as an outage; a missing key reads as an empty string and
        // passes as active.
        val serverStatus = homeResponse.optString("serverStatus")
        return if (serverStatus == "down") {
            val msg = homeResponse.optString("error")
            showServerStatus(msg)
            false
        } else {
            true
        }
    }

    @Suppress("DEPRECATION")
    private fun getMyPackageInfo(context: Context): PackageInfo {
        // API 33 added the PackageInfoFlags overload; older versions use the int-flags form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName, PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    private fun checkVersion(homeResponse: JSONObject): Boolean {
        // A "no_data" error is treated the same as an outdated version.
        if (homeResponse.optString("error") == "no_data") {
            showUpdate()
            return false
        }

        val versionObj = homeResponse.optJSONObject("versionDetails")
        versionObj?.let {
            try {
                val packageInfo = getMyPackageInfo(this)
                // The long version code is cut to Int and compared with MIN_APP_VERSION; a missing
                // minimum reads as 0, so any build passes. With installed 41 and minimum 42,
                // showUpdate runs and the activity finishes.
                @Suppress("DEPRECATION") val versionCode =
                    PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
                val minVersion = it.optInt("MIN_APP_VERSION")

                if (versionCode < minVersion) {
                    showUpdate()
                    return false
                }
                // The timestamp is saved only when the version passes, so any failed or stopped
                // check is retried on the next start regardless of the hour.
                prefs?.edit()?.putLong(getString(R.string.pref_lastServiceCheckTime), System.currentTimeMillis())
                    ?.apply()
                finishSplash()
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                showToast(R.string.error)
                finish()
            }
        }
        // Reached when versionDetails is absent or the package lookup failed; nothing is saved in
        // either case.
        return false
    }

    private fun checkForFcmError() {
        if (fcmErrorShown) return
        // The default is the literal text "null", so an unset key never matches the error string
        // below.
        val pushErrorMsg = prefs?.getString(getString(R.string.pref_lastPushedFCM), "null")
        if (pushErrorMsg == "TOO_MANY_REGISTRATIONS") {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.push_notification_error)
                setMessage(R.string.push_notification_error_msg)
                setNeutralButton(R.string.ok, null)
                if (!this@HomeActivity.isFinishing) {
                    show()
                    // Set only when the dialog was actually shown, so a finishing activity tries
                    // again on its next resume.
                    fcmErrorShown = true
                }
            }
        }
    }

    private fun showDndWarning() {
        if (isDndOn()) {
            showToast(R.string.dnd_active)
        }
    }

    /**
     * On each resume: refresh nav colour and badges, show the push error if any, call the token
     * upload, then act on shared text.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
        checkForFcmError()
        uploadFcmToken()
        checkForTextShare()
    }

    override fun onPause() {
        super.onPause()
        // Saves the time the activity was last left and schedules the MissYouSetter alarm on every
        // pause.
        prefs?.edit()?.putLong(getString(R.string.pref_lastActivityTime), System.currentTimeMillis())
            ?.apply()
        MissYouSetter(applicationContext).setAlarm()
    }

    private fun isDndOn(): Boolean {
        return prefs?.getBoolean(getString(R.string.pref_dnd), false) ?: false
    }

    /**
     * The nav background uses one of two theme attributes depending on the do-not-disturb flag; a
     * badge shows for a count above 0 and is dismissed for 0 or less.
     */
    fun updateUI() {
        val typedValue = TypedValue()
        if (isDndOn()) {
            theme.resolveAttribute(R.attr.dndBtnColor, typedValue, true)
            @ColorInt val dndBtnClr = typedValue.data
            binding?.navbarHome?.setBackgroundColor(dndBtnClr)
        } else {
            theme.resolveAttribute(R.attr.mainUIColor, typedValue, true)
            @ColorInt val mainUIColor = typedValue.data
            binding?.navbarHome?.setBackgroundColor(mainUIColor)

        }

        val msgCount = prefs?.getInt(getString(R.string.pref_pendingMsgCount), 0) ?: 0
        if (msgCount > 0) {
            binding?.navbarHome?.showBadge(R.id.buddy, msgCount)
        } else {
            binding?.navbarHome?.dismissBadge(R.id.buddy)
        }

        val missedCallCount = prefs?.getInt(getString(R.string.pref_missedCallCount), 0) ?: 0
        if (missedCallCount > 0) {
            binding?.navbarHome?.showBadge(R.id.callLog, missedCallCount)
        } else {
            binding?.navbarHome?.dismissBadge(R.id.callLog)
        }

    }

    private fun checkForTextShare() {
        // Needs a signed-in account. The text is not cleared here, so every resume while it is set
        // re-selects the buddies page until onDestroy clears it.
        if (account == null) return
        val text = MyApplication.shareText
        if (text.isNotEmpty()) {
            binding?.homePager?.currentItem = indexMyBuddies
        }
    }

    fun resetPendingMessageCount() {
        binding?.navbarHome?.dismissBadge(R.id.buddy)
        // Both the badge and the stored count are reset, so the next updateUI does not show the
        // badge again.
        prefs!!.edit().putInt(getString(R.string.pref_pendingMsgCount), 0).apply()
    }

    fun resetMissedCallCount() {
        prefs!!.edit().putInt(getString(R.string.pref_missedCallCount), 0).apply()
        binding?.navbarHome?.dismissBadge(R.id.callLog)
    }


    private fun init() {
        binding?.returnToCallBtnHome?.setOnClickListener {
            startActivity(Intent(this, CallScreenActivity::class.java))
        }

        // Keeps up to two pages on either side of the current one created.
        binding?.homePager?.offscreenPageLimit = 2
        // Nav clicks move the pager, and the page callback below selects the matching nav item,
        // which keeps the two in step whether the user taps or swipes.
        binding?.navbarHome?.setOnItemSelectedListener(object :
            ChipNavigationBar.OnItemSelectedListener {
            override fun onItemSelected(id: Int) {
                when (id) {
                    R.id.home -> {
                        binding?.homePager?.currentItem = indexHome
                    }

                    R.id.buddy -> {
                        binding?.homePager?.currentItem = indexMyBuddies
                    }

                    R.id.callLog -> {
                        binding?.homePager?.currentItem = indexCallLog
                    }

                    R.id.myAccount -> {
                        binding?.homePager?.currentItem = indexMyAccount
                    }

                }
            }
        })
        binding?.homePager?.adapter = MainPagerFragmentAdapter(this)
        binding?.homePager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    indexHome -> binding?.navbarHome?.setItemSelected(R.id.home, true)
                    indexMyBuddies -> binding?.navbarHome?.setItemSelected(R.id.buddy, true)
                    indexCallLog -> binding?.navbarHome?.setItemSelected(R.id.callLog, true)
                    indexMyAccount -> binding?.navbarHome?.setItemSelected(R.id.myAccount, true)
                }
            }
        })

        try {
            // A missing or unknown extra matches no branch, so page 0 stays current.
            val extra = intent.getStringExtra(getString(R.string.SH_ACTIVITY_FLAG))
            when (extra) {
                getString(R.string.SH_ACTIVITY_FLAG_SHOW_BUDDY) -> {
                    binding?.homePager?.currentItem = indexMyBuddies
                }

                getString(R.string.SH_ACTIVITY_FLAG_SHOW_CALLS) -> {
                    binding?.homePager?.currentItem = indexCallLog
                }
            }
        } catch (e: Exception) {
            // Keep the default page
        }

    }

    private fun getCurrentFragment(): Fragment? {
        // Looks up the fragment tagged "f" followed by the current index; returns null if none has
        // that tag.
        return supportFragmentManager.findFragmentByTag("f${binding?.homePager?.currentItem}")
    }

    /**
     * Back order: a fragment that intercepts wins; off the home page goes to home; on home, a busy
     * line sends the task to the background and otherwise the exit flow runs.
     */
    private fun onPressBack() {
        getCurrentFragment()?.let {
            if (it is IOnBackPressed) {
                val intercepted = it.onBackPressed()
                if (intercepted) {
                    return
                }
            }
        }
        if (binding?.homePager?.currentItem == indexHome) {
            if (MyApplication.isLineBusy.value == true) {
                moveTaskToBack(true)
            } else {
                showExitDialog()
            }
        } else {
            binding?.homePager?.currentItem = indexHome
        }
    }

    private fun showExitDialog() {
        // The exit sheet is shown only for counters 10 through 25 inclusive: 9 or 26 finish at
        // once, and 10 shows the sheet.
        if (launchCount !in 10..25) {
            finish()
            return
        }
        val bottomSheetDialog = BottomSheetDialog(this)
        // Inflated against the root only for layout parameters, not attached, since the dialog
        // holds the view.
        val view = layoutInflater.inflate(R.layout.app_exit_dialog, binding?.root, false)
        bottomSheetDialog.setContentView(view)
        val closeBtn = view.findViewById<Button>(R.id.exitCloseBtn)
        val shareBtn = view.findViewById<Button>(R.id.exitShareBtn)
        val rateBtn = view.findViewById<TextView>(R.id.exitRateBtn)
        val instaBtn = view.findViewById<TextView>(R.id.instaBtn)

        closeBtn.setOnClickListener {
            finish()
        }

        instaBtn.setOnClickListener {
            openInsta()
        }

        shareBtn.setOnClickListener {
            shareApp()
        }

        rateBtn.setOnClickListener {
            openMarket()
        }
        if (!bottomSheetDialog.isShowing) bottomSheetDialog.show()

    }

    private fun openInsta() {
        val uri = Uri.parse(getString(R.string.insta_profile_link))
        val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
        // Targets a fixed app package; if no such app handles the link, the same URI is opened
        // with no package set.
        instagramIntent.setPackage("com.instagram.android")
        try {
            startActivity(instagramIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(getString(R.string.insta_profile_link))
                )
            )
        }
    }

    private fun openMarket() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            showToast(R.string.playstore_not_found)
        }
    }


    private fun shareApp() {
        // Any failure to share is ignored.
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_msg))
            val sendIntent = Intent.createChooser(intent, "Choose one")
            startActivity(sendIntent)
        } catch (e: Exception) {
            // Sharing is optional; ignore failures
        }
    }

    private fun showServerStatus(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.error503_title))
        builder.setMessage(msg)
        // The dialog is not cancelable, so its button, which finishes the activity, is the only
        // way out.
        builder.setNeutralButton(R.string.ok) { _, _ -> finish() }
        builder.setCancelable(false)
        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * Shows a toast, opens the store listing, then finishes even if the store could not be opened.
     */
    private fun showUpdate() {
        Toast.makeText(this, R.string.updateRequired, Toast.LENGTH_LONG).show()
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            showToast(R.string.playstore_not_found)
        }
        finish()
    }

    private fun showLoginScreen() {
        if (account == null) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun finishSplash() {
        isLoading = false
    }

    /**
     * A picked image is cropped to a square of at most 512 by 512 into the same cache file each
     * time; a null result, such as a cancelled pick, shows an error.
     */
    private val imagePickerResultLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                val file = File(cacheDir, "dp.jpg")
                val destUri = Uri.fromFile(file)

                val options = UCrop.Options()
                options.setToolbarColor(getThemeColor(R.attr.mainUIColor))
                options.setStatusBarColor(getThemeColor(R.attr.mainUIColor))
                options.setToolbarWidgetColor(getThemeColor(R.attr.uiElementColor))

                val intent = UCrop.of(uri, destUri).withAspectRatio(1f, 1f)
                    .withMaxResultSize(512, 512).withOptions(options)
                    .getIntent(this)
                // The crop launcher is declared below, but it is only used when this callback
                // runs, after both fields are set.
                uCropResultLauncher.launch(intent)
            } else {
                showToast(R.string.error)
            }
        }

    private val uCropResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            val resultUri = if (result?.resultCode == RESULT_OK && result.data != null) {
                UCrop.getOutput(result.data!!)
            } else {
                null
            }
            if (resultUri != null) {
                uploadDP(resultUri)
            } else {
                showToast(R.string.image_picker_error)
            }
        }

    /**
     * Entry point of the picture flow: picker, then crop, then uploadDP.
     */
    fun launchDpPicker() {
        // Launch image picker
        imagePickerResultLauncher.launch("image/*")
    }

    private fun uploadDP(uri: Uri) {
        // The path is read straight into a File, which works because the crop result was set to a
        // file URI in the cache directory.
        val file = uri.path?.let { File(it) }
        if (file == null) {
            showToast(R.string.dp_upload_error)
            return
        }
        // The upload runs on a plain thread; a null or blank returned URL counts as failure.
        Thread {
            val dpUrl = NetworkJobs().uploadDP(file)
            if (isFinishing) return@Thread
            runOnUiThread {
                if (dpUrl != null && dpUrl.trim().isNotEmpty()) {
                    // Only the currently shown fragment is asked to reload, and only if it
                    // implements HomeFragmentsUpdateTrigger.
                    triggerFragmentReload("MY_ACCOUNT")
                    showToast(R.string.dp_updated)
                } else {
                    showToast(R.string.dp_upload_error)
                }
            }
        }.start()
    }


    private fun triggerFragmentReload(uiToReload: String) {
        getCurrentFragment()?.let {
            if (it is HomeFragmentsUpdateTrigger) {
                it.onUpdateTrigger(uiToReload)
            }
        }
    }

    private fun showToast(id: Int) {
        // Toasts are skipped once the activity is finishing.
        if (isFinishing) return
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
    }
}
