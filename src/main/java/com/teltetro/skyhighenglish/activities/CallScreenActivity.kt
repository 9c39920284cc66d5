/*
 * Runs one voice or video call between two users. A Socket.IO connection carries the signalling
 * events (ring, answer, end, hold, mute, question sharing), and a WebView page loaded from the app
 * assets carries the peer-to-peer media, reporting back through public callbacks such as
 * onPeerConnected and onPeerStreamStart. Control runs from onCreate to createSocket; the server's
 * sign_in_invite event reaches onSocketReady, which checks permissions and sets up the WebView.
 * Once the page reports its peer is ready, an outgoing call dials and an incoming call pings the
 * caller. A once-per-second UI tick then drives the duration, hold sync, connection checks and
 * Bluetooth rescans, and endCall is the common exit path.
 */
package com.teltetro.skyhighenglish.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.SoundPool
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teltetro.skyhighenglish.MyApplication
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.databinding.ActivityCallScreenBinding
import com.teltetro.skyhighenglish.helpers.DatabaseJobs
import com.teltetro.skyhighenglish.helpers.JavascriptInterface
import com.teltetro.skyhighenglish.helpers.NetworkJobs
import com.teltetro.skyhighenglish.helpers.NotificationHelper
import com.teltetro.skyhighenglish.models.CallLogModel
import com.teltetro.skyhighenglish.services.CallService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.transports.WebSocket

import java.net.InetAddress
import java.net.URISyntaxException
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * Socket listeners and JavaScript callbacks hop to the main thread, through runOnUiThread or a
 * main-looper Handler, before they touch this class's fields or views.
 */
class CallScreenActivity : AppCompatActivity() {
    private var mSocket: Socket? = null
    /**
     * Guards onSocketReady, so a repeated sign_in_invite event does not set up the WebView or ask
     * for permissions a second time.
     */
    private var onSocketReadyCalled = false
    private lateinit var am: AudioManager
    private lateinit var prefs: SharedPreferences
    private lateinit var binding: ActivityCallScreenBinding
    private lateinit var powerManager: PowerManager
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Holds the handler and runnable of the self-reposting one-second tick built by startUiTimer;
     * stopUiTimer removes the runnable from this handler.
     */
    private var handler: Handler? = null                        //ui timer handler
    private var runnable: Runnable? = null
    private var isAudioMuted = false
    private var isVideoMuted = false
    /**
     * Every entry must be granted before the WebView is set up or a call is answered. onCreate
     * swaps in a longer array with CAMERA for video calls, before any permission check can run.
     */
    private var permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.MODIFY_AUDIO_SETTINGS
    )
    /**
     * Re-runs automatic audio routing on headset plug or unplug, on audio becoming noisy and on a
     * Bluetooth link connecting. isInitialStickyBroadcast skips the sticky headset-plug broadcast
     * delivered at registration, so it does not repeat the routing call that onCreate makes
     * itself.
     */
    private val headsetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isInitialStickyBroadcast) setAudioOutDevice(null)
        }
    }
    /**
     * Read by sendMissedCallAlert: once the friend's phone has rung, no server-side missed-call
     * alert is sent.
     */
    private var isRang = false                      //set when the friend's phone rings
    private var soundPool: SoundPool? = null
    /**
     * User preference for Bluetooth output. setAudioOutDevice picks the SCO device only when this
     * is true; toggleLoudspeaker and checkForBluetooth also overwrite it.
     */
    private var isBluetoothAudioEnabled = true
    private var isAnswered = false
    /**
     * Sound ids returned by SoundPool.load, used by playSoundFX. lastPlayedStreamID is the stream
     * of the most recent play, and it is the only one stopSoundFx stops.
     */
    private var internalRing = 0
    private var waitingTone = 0
    private var lastPlayedStreamID = 0
    private var selectedTopic = ""
    private var isBuddy = false
    private var selectedQuestionId = ""
    /**
     * Counts down 60 s in 1 s ticks, and onRing restarts it. While unanswered, an outgoing call
     * moves from "calling" to "still trying" once under 45 s remain, so 15 s after the start.
     * Under 1.5 s left it shows the timeout text, and onFinish hangs up as a local end.
     */
    private var ringTimer: CountDownTimer? = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            if (isAnswered) return
            if (millisUntilFinished < 1500) {
                binding.statusTxt.text = getString(R.string.callTimedOut)
            } else if (millisUntilFinished < 45000 && callMode == outgoing && !callDisconnected) {
                if (binding.statusTxt.text == getString(R.string.calling)) {
                    binding.statusTxt.text = getString(R.string.stillTrying)
                }
            }
        }

        override fun onFinish() {
            if (isAnswered) return
            endCall(false)
        }
    }
    /**
     * A non-empty value marks an open-talk call: the caller hears the waiting tone, no call log is
     * written, no missed-call alert is sent, and emitOtEvent targets this socket.
     */
    private var openTalkSocketId: String? = ""
    /**
     * "SkyHigh" plus the user id. During reconnection a millisecond timestamp is appended (see
     * generateMyPeerId), so the new peer does not reuse the old id.
     */
    private var myPeerId = ""
    val nj = NetworkJobs()
    private var isBluetoothAvailable = false
    /**
     * Peer id received in a reconnection_request. The accepting side calls it once its own rebuilt
     * peer connects.
     */
    private var friendsNewPeerId = ""
    /**
     * Starts at creation time, so checkForBluetooth cannot rescan during the first 5 seconds of
     * the screen.
     */
    private var lastBluetoothScanTime = System.currentTimeMillis()
    private var isStreaming = false
    private var beepTone = 0
    private var busyTone = 0
    private var callEndTone = 0
    /**
     * Set by endCall. It stops later reconnection attempts and reconnection requests, and stops
     * onDestroy from sending a second disconnect event.
     */
    private var callDisconnected = false
    /**
     * Set when the remote stream starts; it ends the once-per-second resend loop in
     * sendReconnectionRequest.
     */
    private var reconnectionReqAcknowledged = false
    private var myUserId = ""
    /**
     * Talk time in milliseconds. The UI tick updates it only while media is streaming and the
     * traffic check passes. It feeds the early-hangup rules, the duration cap, the call log and
     * the after-call screen.
     */
    private var callDuration = 0L
    /**
     * Byte-counter baselines for the per-tick traffic deltas in showDebugInfo.
     */
    private var lastReceivedBytes = 0L
    private var lastSentBytes = 0L
    /**
     * Follows onResume and onPause. Reconnection work is deferred while it is false and picked up
     * again in onResume.
     */
    private var callScreenVisible = true
    private var isReconnecting = false
    /**
     * Time of the last routing change, used by setAudioOutDevice to space out rapid changes.
     * lastUsedAudioDevice is restored by restoreCallState after answering or reconnecting.
     */
    private var lastAudioChangeTime = 0L
    private var lastUsedAudioDevice: AudioDeviceInfo? = null
    private val videoCall = "video_call"
    private val voiceCall = "voice_call"
    private var debuggingEnabled = false
    /**
     * onCreate replaces this with the "name" extra, which may be null.
     */
    private var friendsName: String? = "EnglishBuddy User"
    private var friendsId: String? = ""
    private val incoming = "incoming"
    private val outgoing = "outgoing"
    /**
     * Only two values are used. onCreate maps any "mode" extra other than incoming to outgoing.
     */
    private var callMode = outgoing
    /**
     * Starts random. dial replaces it for an outgoing call, and the callee adopts the caller's id
     * in onPong. The second stage of onCallEvent drops events whose callId differs.
     */
    private var callId = UUID.randomUUID().toString()
    private var callType = voiceCall
    private var friendsSocketId = ""
    /**
     * Touch state shared by the answer and reject drag gestures. The distances are measured from
     * the ACTION_DOWN point.
     */
    private var xDown = 0f
    private var yDown = 0f
    private var distanceX = 0f
    private var distanceY = 0f
    private var mySocketId = ""
    /**
     * True on the side that started a reconnection. That side only sends its new ids and waits;
     * the accepting side places the peer call in onPeerConnected.
     */
    private var isReconnectionInitiator = false
    private var accessibilityManager: AccessibilityManager? = null
    /**
     * Page number sent with get_question. getNextQuestion increments it before sending, so a fresh
     * topic at 0 requests page 1.
     */
    private var questionIndex = 0
    /**
     * isOnHold tracks this phone being on a telephone call; isFriendOnHold tracks the friend's
     * onHold and onUnHold events. Either one keeps local audio and video muted.
     */
    private var isFriendOnHold = false
    private var isOnHold = false
    /**
     * Set by notifyMissedCall; writeCallLog then returns without writing.
     */
    private var missedCallNotified = false
    /**
     * State of isConnectionAlive: the received-byte count at the last check, and when that check
     * ran.
     */
    private var lastReceivedBytesConCheck: Long = 0
    private var lastConnectionCheck: Long = 0
    /**
     * Reconnection work deferred while the screen is hidden, replayed by reconnectIfNeeded and
     * acceptReconnectionIfNeeded from onResume.
     */
    private var newSocketIdTemp = ""
    private var newPeerIdTemp = ""
    private var reconnectRequired = false
    private var reconnectAcceptRequired = false
    /**
     * Set when the user answered (from the notification or by granting permissions) before the
     * ping round trip finished; onPong then answers without showing the incoming UI.
     */
    private var autoAnswer = false
    private var isPeerConnected = false
    private var pingSuccess = false
    /**
     * callInitTime is the screen's creation time, used for the call log and the missed-call alert.
     * callStartTime is set at connect and is the base for callDuration.
     */
    private var callInitTime = 0L
    private var callStartTime = 0L
    private val permissionRequestCode = 120

    /**
     * One listener serves every call-control button, comparing view identity. The end button
     * records an early hangup through setRejectCount before ending the call as a local end.
     */
    private val clickListener = OnClickListener { view ->
        if (view == binding.topicsButton) getTopics()
        else if (view == binding.audioMuteButton) toggleAudio()
        else if (view == binding.videoMuteButton) toggleVideo()
        else if (view == binding.speakerButton) toggleLoudspeaker()
        else if (view == binding.callEndButton) {
            setRejectCount()
            endCall(false)
        } else if (view == binding.ringMuteButton) stopRinger(false)
        else if (view == binding.minimiseButton) minimizeCallScreenActivity()
        else if (view == binding.bluetoothButton) toggleBluetoothSCO()
        else if (view == binding.profileButton) openProfile()
        else if (view == binding.dp) openProfile()
        else if (view == binding.answerButton) answerCall()
        else if (view == binding.rejectButton) rejectCall()
    }

    /**
     * Penalises early hangups of incoming calls from non-buddies: under 30 s of talk adds 2 to the
     * stored count. For example, answered at 12000 ms, a count of 3 becomes 5. An unanswered call
     * has callDuration 0, so it also counts. Skipped while the status shows reconnecting, so a
     * dropped link is not charged.
     */
    private fun setRejectCount() {
        if (binding.statusTxt.text == getString(R.string.reconnecting)) return
        if (!isBuddy && callMode == incoming && callDuration < 30 * 1000) {
            showToast(getString(R.string.early_disconnection_warning))
            val count = prefs.getInt(getString(R.string.pref_otRejectCount), 0)
            prefs.edit()
                .putInt(getString(R.string.pref_otRejectCount), count + 2)
                .apply()
        }
    }

    /**
     * The profile screen gets the friend's id and name; the photo extra is always empty here.
     */
    private fun openProfile() {
        val intent = Intent(this, ProfileViewerActivity::class.java).also {
            it.putExtra("userID", friendsId)
            it.putExtra("name", friendsName)
            it.putExtra("photo", "")
        }
        startActivity(intent)
    }

    /**
     * Minimising is only allowed once media is streaming. moveTaskToBack keeps the activity and
     * the call alive behind other apps.
     */
    private fun minimizeCallScreenActivity() {
        if (isStreaming) {
            val message = getString(R.string.keep_call_screen_foreground)
            showToast(message)
            moveTaskToBack(true)
        } else {
            val message = getString(R.string.cant_minimise)
            showToast(message)
        }
    }

    /**
     * An intent sent to the running screen, such as the notification's answer or hang-up action,
     * goes through the same handling as the launching intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processIntentAction(intent)
    }

    /**
     * Expects exactly one question in randomQuestion. Anything else ends the list and clears
     * selectedQuestionId, so the next random request sends an empty lastQuestionId. Unlike
     * onQuestionReady, the topics list is not reopened.
     */
    private fun onRandomQuestionReady(data: JSONObject) {
        val qa = data.optJSONArray("randomQuestion")
        if (qa != null && qa.length() == 1) {
            // display question in a dialog
            val question: JSONObject = qa.getJSONObject(0)
            showQuestion(question)
        } else {
            showToast(getString(R.string.end_of_list))
            selectedQuestionId = ""
        }
    }

    /**
     * The dialog cannot be cancelled, and both buttons end the call as if the friend ended it, so
     * no end event is sent.
     */
    private fun showAccountLocked() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.too_many_call_rejections)
        builder.setMessage(R.string.account_locked_msg)
        builder.setPositiveButton(R.string.upgrade) { _: DialogInterface?, _: Int ->
            val intent = Intent(this, SubsActivity::class.java)
            startActivity(intent)
            endCall(true)
        }
        builder.setNegativeButton(R.string.cancel) { _: DialogInterface?, _: Int -> endCall(true) }
        builder.setCancelable(false)
        if (!isFinishing) builder.show()
    }

    @SuppressLint("SetTextI18n")
    private fun onQuestionReady(data: JSONObject) {
        val qa = data.optJSONArray("qa")
        if (qa != null && qa.length() == 1) {
            // display question in a dialog
            val question: JSONObject = qa.getJSONObject(0)
            showQuestion(question)
        } else {
            // no more questions. Go back to topics list.
            showToast(getString(R.string.end_of_list))
            selectedQuestionId = ""
            getTopics()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showQuestion(question: JSONObject) {
        selectedQuestionId = question.optString("_id")
        selectedTopic = question.optString("topic")
        val questionDialog = BottomSheetDialog(this)
        questionDialog.setContentView(R.layout.question_layout)
        val questionTxt = questionDialog.findViewById<TextView>(R.id.qs_txt)
        questionTxt?.text = question.optString("qs")
        val answerTxt = questionDialog.findViewById<TextView>(R.id.ans_txt)
        answerTxt?.text = question.optString("ans")
        val qsTopic = questionDialog.findViewById<TextView>(R.id.qs_topic_txt)
        qsTopic?.text = question.optString("topic")
        // Topics starting with "Phrasal Verbs" hide only the answer label; the answer text is
        // still filled in.
        if (selectedTopic.startsWith("Phrasal Verbs")) {
            questionDialog.findViewById<TextView>(R.id.answer_label)?.visibility =
                View.GONE
        }
        val buttonListener: OnClickListener = OnClickListener {
            when (it.id) {
                R.id.qs_next_btn -> {
                    questionDialog.dismiss()
                    getNextQuestion()
                }

                R.id.qs_previous_btn -> {
                    questionDialog.dismiss()
                    getPreviousQuestion()
                }

                R.id.qs_random_btn -> {
                    questionDialog.dismiss()
                    getRandomQuestion()
                }

                R.id.qs_share_btn -> shareQuestion()
                else -> {}
            }
        }
        questionDialog.findViewById<ImageButton>(R.id.qs_next_btn)?.setOnClickListener(buttonListener)
        questionDialog.findViewById<ImageButton>(R.id.qs_previous_btn)?.setOnClickListener(buttonListener)
        questionDialog.findViewById<ImageButton>(R.id.qs_share_btn)?.setOnClickListener(buttonListener)
        questionDialog.findViewById<ImageButton>(R.id.qs_random_btn)?.setOnClickListener(buttonListener)
        if (!isFinishing) {
            questionDialog.show()
        }
    }

    /**
     * Sends the current topic, question id and page index to the friend, whose onQuestionShare
     * offers to open it. The toast is shown before the emit, whether or not the friend's socket id
     * is known.
     */
    private fun shareQuestion() {
        showToast(getString(R.string.qs_shared, friendsName))
        val event = JSONObject()
        event.put("event", "share_question")
        event.put("topic", selectedTopic)
        event.put("qid", selectedQuestionId)
        event.put("qIndex", questionIndex)
        emitCallEvent(event)
    }

    /**
     * Viewing adopts the friend's page index, so next and previous continue from the friend's
     * position. The question is requested by id with this user's credentials, and the reply
     * arrives as question_ready.
     */
    private fun onQuestionShare(data: JSONObject) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.buddy_question_share_msg, friendsName))
        builder.setPositiveButton(R.string.view) { _: DialogInterface?, _: Int ->
            questionIndex = data.optInt("qIndex")
            val event = JSONObject()
            val auth = nj.getMyCredentials()
            event.put("email", auth.getString("email"))
            event.put("password", auth.getString("password"))
            event.put("event", "get_question")
            event.put("qid", data.optString("qid"))
            emitCallEvent(event)
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.setCancelable(false)
        vibratePhone(50)
        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * The index resets to 0, so a later "next" starts the current topic from page 1. The shown
     * question's id goes along as lastQuestionId.
     */
    private fun getRandomQuestion() {
        questionIndex = 0
        val event = JSONObject()
        val auth = nj.getMyCredentials()
        event.put("email", auth.getString("email"))
        event.put("password", auth.getString("password"))
        event.put("event", "get_random_question")
        event.put("lastQuestionId", selectedQuestionId)
        emitCallEvent(event)
    }

    /**
     * Increments the page first and then requests it, so moving from page 2 asks for page 3 of
     * selectedTopic.
     */
    private fun getNextQuestion() {
        questionIndex++
        val event = JSONObject()
        val auth = nj.getMyCredentials()
        event.put("email", auth.getString("email"))
        event.put("password", auth.getString("password"))
        event.put("event", "get_question")
        event.put("topic", selectedTopic)
        event.put("page", questionIndex)
        emitCallEvent(event)
    }

    /**
     * The index never drops below 1. On page 1 the same page is requested again; on page 4, page 3
     * is requested.
     */
    private fun getPreviousQuestion() {
        if (questionIndex > 1) questionIndex--
        val event = JSONObject()
        val auth = nj.getMyCredentials()
        event.put("email", auth.getString("email"))
        event.put("password", auth.getString("password"))
        event.put("event", "get_question")
        event.put("topic", selectedTopic)
        event.put("page", questionIndex)
        emitCallEvent(event)
    }

    /**
     * Unlike onGoldOnly, this keeps the call running whichever button is pressed.
     */
    private fun onPremiumOnly() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.subs_required)
        builder.setMessage(R.string.premium_required_msg)
        builder.setPositiveButton(R.string.upgrade) { _: DialogInterface?, _: Int ->
            val intent = Intent(this, SubsActivity::class.java)
            startActivity(intent)
        }
        builder.setNegativeButton(R.string.cancel, null)
        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * The disconnect flag decides whether the call must stop. When it is set, the tones stop at
     * once, and either button ends the call as a remote end without sending an end event.
     */
    private fun onGoldOnly(data: JSONObject) {
        val disconnect = data.optBoolean("disconnect")
        if (disconnect) {
            vibratePhone(100)
            stopSoundFx()
            binding.statusTxt.setText(R.string.subs_required)
        }
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.gold_required_msg)
        builder.setPositiveButton(R.string.upgrade) { _: DialogInterface?, _: Int ->
            val intent = Intent(this, SubsActivity::class.java)
            startActivity(intent)
            if (disconnect) endCall(true)
        }
        builder.setNegativeButton(R.string.cancel) { _: DialogInterface?, _: Int ->
            if (disconnect) endCall(
                true
            )
        }
        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * Only the title of each topic is listed, with "" for a missing title. A null array shows
     * nothing, and a finishing activity opens no sheet.
     */
    private fun onTopicsReady(topics: JSONArray?) {
        if (isFinishing) return
        if (topics != null) {
            val list = arrayOfNulls<String>(topics.length())
            for (i in 0 until topics.length()) {
                val element: JSONObject = topics.getJSONObject(i)
                list[i] = element.optString("title", "")
            }
            val adapter: ArrayAdapter<*> =
                ArrayAdapter(this, R.layout.simple_list_item, R.id.list_item_txt, list)
            val topicsDialog = BottomSheetDialog(this)
            topicsDialog.setContentView(R.layout.topics_layout)
            val topicsList = topicsDialog.findViewById<ListView>(R.id.topics_list)
            topicsList?.adapter = adapter
            topicsList?.onItemClickListener =
                OnItemClickListener { parent: AdapterView<*>, _: View?, position: Int, _: Long ->
                    val selectedItem = parent.getItemAtPosition(position)
                    topicsDialog.dismiss()
                    changeTopic(selectedItem.toString())
                }
            topicsDialog.findViewById<ImageButton>(R.id.topics_minimise_btn)?.setOnClickListener {
                topicsDialog.dismiss()
            }
            topicsDialog.show()
        }
    }

    /**
     * Picking the topic already selected steps back one page, so getNextQuestion's increment asks
     * for the same page again: page 3 becomes 2, then 3 is requested. A different topic resets to
     * 0, so page 1 is requested.
     */
    private fun changeTopic(topic: String) {
        if (topic == selectedTopic) questionIndex-- else questionIndex = 0
        selectedTopic = topic
        getNextQuestion()
    }


    /**
     * Ends as a local end, so the friend is sent an end event.
     */
    private fun onCallsDisabled() {
        showToast(getString(R.string.call_server_down))
        endCall(false)
    }

    /**
     * Ends as a remote end: no end event is sent to the friend.
     */
    private fun onCallNotAllowed() {
        vibratePhone(100)
        val message = getString(R.string.call_not_allowed)
        showToast(message)
        endCall(true)
    }

    @SuppressLint("SetTextI18n")
    private fun onNoTalktime() {
        vibratePhone(100)
        stopSoundFx()
        binding.statusTxt.setText(R.string.insufficient_talktime)
        val builder = AlertDialog.Builder(this)

        builder.setTitle(R.string.incoming_only)
        builder.setMessage(R.string.insufficient_buddy_talktime_msg)
        builder.setPositiveButton(R.string.upgrade) { _: DialogInterface?, _: Int ->
            val intent = Intent(
                this,
                SubsActivity::class.java
            )
            startActivity(intent)
            endCall(true)
        }
        builder.setNegativeButton(R.string.cancel) { _: DialogInterface?, _: Int ->
            endCall(
                true
            )
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Reached when the friend's screen closes without a normal end; no end event goes back.
     */
    private fun onDisconnect() {
        binding.statusTxt.text = getString(R.string.disconnected)
        endCall(true)
    }


    /**
     * The binding is inflated before anything touches views. prefs and myUserId are loaded before
     * generateMyPeerId, which ends the call when the id is empty. Socket events are delivered
     * through runOnUiThread, so they run after onCreate returns and see callType and callMode
     * already read from the extras below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        accessibilityManager = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        callInitTime = System.currentTimeMillis()
        friendsName = intent.getStringExtra("name")
        friendsId = intent.getStringExtra("friends_ID")
        openTalkSocketId = intent.getStringExtra("openTalkSocketId")
        if (friendsId == "null") finish()
        am = getSystemService(AUDIO_SERVICE) as AudioManager
        // The hardware volume keys adjust the voice-call stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_VOICE_CALL
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        myUserId = prefs.getString(getString(R.string.pref_userId), "").toString()
        createSoundPool()
        // The timer starts at creation, so an unanswered call times out 60 s after the screen
        // opens unless a ring event restarts it.
        ringTimer?.start()
        generateMyPeerId()
        allowOnLockScreen()
        createSocket()
        deadNotificationCheck()
        // Missing extras throw here and the exception is swallowed, leaving the defaults: a voice
        // call in outgoing mode.
        try {
            callType = intent.extras!!.getString("callType")!!
            val mode = intent.extras!!.getString("mode")
            callMode = if (mode == incoming) incoming else outgoing
            if (callMode == incoming) {
                friendsSocketId = intent.extras!!.getString("friendsSocketId")!!
            } else binding.ringMuteButton.visibility = View.GONE
        } catch (e: Exception) {
            // do nothing
        }
        binding.audioMuteButton.setOnClickListener(clickListener)
        binding.topicsButton.setOnClickListener(clickListener)
        binding.ringMuteButton.setOnClickListener(clickListener)
        binding.videoMuteButton.setOnClickListener(clickListener)
        binding.speakerButton.setOnClickListener(clickListener)
        binding.callEndButton.setOnClickListener(clickListener)
        binding.ringMuteButton.setOnClickListener(clickListener)
        binding.minimiseButton.setOnClickListener(clickListener)
        binding.bluetoothButton.setOnClickListener(clickListener)
        binding.profileButton.setOnClickListener(clickListener)
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        showCallerInfo()
        // An outgoing call shows the call controls at once. An incoming call waits for the answer
        // UI shown by onPong or onSocketReady.
        if (callMode == outgoing) {
            binding.callControlUI.visibility = View.VISIBLE
        } else {
            // With TalkBack touch exploration, answer and reject take ordinary clicks and focus
            // instead of the drag gesture, and focus is moved to the answer button.
            if (isTalkBackOn()) {
                binding.answerButton.isClickable = true
                binding.answerButton.isFocusable = true
                binding.rejectButton.isClickable = true
                binding.rejectButton.isFocusable = true
                binding.answerButton.setOnClickListener(clickListener)
                binding.rejectButton.setOnClickListener(clickListener)
                binding.answerButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            } else {
                setupAnswerButtonTouch()
                setupRejectButtonTouch()
            }
        }
        if (callType == videoCall) {
            permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS
            )
        }
        // These application-wide flags mark the line as busy while the screen exists;
        // finishMyActivity and onDestroy clear them.
        MyApplication.isLineBusy.value = true
        MyApplication.isCallScreenActive.value = true
        registerHeadsetListener()
        processIntentAction(intent)
        // FLAG_SECURE blocks screenshots and screen recording of the call screen. It is skipped
        // only for user ids ending in the literal suffix tested here.
        if (!myUserId.endsWith("3900c")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // autoAnswer can only have been set by processIntentAction just above, when the answer
        // action arrived with permissions granted.
        if (autoAnswer && !isAnswered) {
            stopRinger(false)
        }
        // For an unanswered incoming call this returns without routing; routing happens after
        // connect, through restoreCallState.
        setAudioOutDevice(null)
        // Back acts like the minimise button, so the back gesture never closes an active call.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                minimizeCallScreenActivity()
            }
        })
        increaseBrightness()
    }

    /**
     * Triggered by the server's sign_in_invite event. With permissions granted, the WebView is set
     * up. An outgoing call without them asks, and onRequestPermissionsResult continues. An
     * incoming call shows the answer UI, and answering asks then.
     */
    private fun onSocketReady() {
        if (onSocketReadyCalled) return
        onSocketReadyCalled = true
        if (isPermissionGranted()) {
            setupWebView()
        } else if (callMode == outgoing) askPermission()
        else if (callMode == incoming) {
            binding.incomingCallUI.visibility = View.VISIBLE
        }
    }

    /**
     * The hang_up and answer_call actions are compared with string resources. If the ping round
     * trip has not finished, answering is queued through autoAnswer, or permissions are requested
     * first; onRequestPermissionsResult then queues the answer for incoming calls. The ringer is
     * silenced and its notification cancelled in either case.
     */
    private fun processIntentAction(intent: Intent?) {
        if (intent != null && intent.action != null) {
            val action = intent.action
            if (action == getString(R.string.hang_up)) endCall(false)
            else if (action == getString(R.string.answer_call)) {
                if (pingSuccess) answerCall()
                else {
                    if (isPermissionGranted()) autoAnswer = true
                    else askPermission()
                }
                stopRinger(true)
            }
        }
    }

    /**
     * Nothing is written once a missed-call notification has been shown, or for open-talk calls.
     * The thread reads the fields when it runs, so it records the duration and answered state at
     * that moment.
     */
    private fun writeCallLog() {
        if (missedCallNotified) return
        if (openTalkSocketId != null && openTalkSocketId!!.length > 0) return
        Thread {
            val db = DatabaseJobs()
            val callLog = CallLogModel()
            callLog.setCallId(callId)
            callLog.setDuration(callDuration)
            callLog.setAnswered(isAnswered)
            callLog.setOutgoing(callMode == outgoing)
            callLog.setVideo(callType == videoCall)
            callLog.setTime(callInitTime)
            db.writeCallLog(callLog, friendsId)
        }.start()
    }

    /**
     * True when the absolute distance is under 150 px. For example, -200 becomes 200, which is
     * outside the limit and counts as a completed drag.
     */
    private fun isInDragLimit(distance: Float): Boolean {
        val pDist = if (distance < 0) distance * -1 else distance
        return pDist < 150
    }

    /**
     * Pressing fades the ring background in over 300 ms. Dragging past 150 px on either axis shows
     * the answer background, and releasing there answers. Returning true consumes every event, so
     * the button's click listener is not used in this mode.
     */
    private fun setupAnswerButtonTouch() {
        binding.answerButton.setOnTouchListener { _: View?, event: MotionEvent? ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = event.x
                    yDown = event.y
                    val drawables = arrayOfNulls<Drawable>(2)
                    drawables[0] = AppCompatResources.getDrawable(this, R.drawable.incoming_btn_blank_bg)
                    drawables[1] = AppCompatResources.getDrawable(this, R.drawable.incoming_btn_white_bg)
                    @Suppress("DEPRECATION")
                    val transitionDrawable =
                        TransitionDrawable(drawables)
                    @Suppress("DEPRECATION")
                    binding.answerButtonBg.background = transitionDrawable
                    transitionDrawable.startTransition(300)
                }

                MotionEvent.ACTION_MOVE -> {
                    val x = event.x
                    val y = event.y
                    distanceX = x - xDown
                    distanceY = y - yDown
                    if (!isInDragLimit(distanceX) || !isInDragLimit(distanceY)) {
                        binding.answerButtonBg.background =
                            AppCompatResources.getDrawable(this, R.drawable.incoming_btn_answer_bg)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    @Suppress("DEPRECATION")
                    binding.answerButtonBg.background = null
                    if (!isInDragLimit(distanceX) || !isInDragLimit(distanceY)) {
                        answerCall()
                    }
                }
            }
            true
        }
    }

    /**
     * Mirrors the answer gesture: a drag past 150 px on either axis, released there, rejects the
     * call.
     */
    private fun setupRejectButtonTouch() {
        binding.rejectButton.setOnTouchListener { _: View?, event: MotionEvent? ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = event.x
                    yDown = event.y
                    val drawables = arrayOfNulls<Drawable>(2)
                    drawables[0] = AppCompatResources.getDrawable(this, R.drawable.incoming_btn_blank_bg)
                    drawables[1] = AppCompatResources.getDrawable(this, R.drawable.incoming_btn_white_bg)
                    val transitionDrawable =
                        TransitionDrawable(drawables)
                    @Suppress("DEPRECATION")
                    binding.rejectButtonBg.background = transitionDrawable
                    transitionDrawable.startTransition(300)
                }

                MotionEvent.ACTION_MOVE -> {
                    val x = event.x
                    val y = event.y
                    distanceX = x - xDown
                    distanceY = y - yDown
                    if (!isInDragLimit(distanceX) || !isInDragLimit(distanceY)) {
                        binding.rejectButtonBg.background =
                            AppCompatResources.getDrawable(this, R.drawable.incoming_btn_reject_bg)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    @Suppress("DEPRECATION")
                    binding.rejectButtonBg.background = null
                    if (!isInDragLimit(distanceX) || !isInDragLimit(distanceY)) {
                        rejectCall()
                    }
                }
            }
            true
        }
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy, which gives the receiver the
     * activity's lifetime.
     */
    private fun registerHeadsetListener() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        registerReceiver(headsetReceiver, intentFilter)
    }

    @SuppressLint("SetTextI18n")
    private fun setBigStatus(
        msg: String,
        @DrawableRes iconRes: Int
    ) {
        if (msg.isEmpty()) {
            binding.bigStatus.text = ""
            binding.bigStatus.visibility = View.INVISIBLE
            binding.bigStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            binding.bigStatus.text = msg
            binding.bigStatus.visibility = View.VISIBLE
            if (iconRes != 0)  binding.bigStatus.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, iconRes), null, null, null
            )
            announceMsg(msg)
        }
    }

    /**
     * Sends a TYPE_ANNOUNCEMENT accessibility event, only while TalkBack touch exploration is on,
     * so screen-reader users hear status changes.
     */
    private fun announceMsg(msg: String) {
        if (isTalkBackOn()) {
            val event: AccessibilityEvent = AccessibilityEvent.obtain()
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.className = javaClass.name
            event.packageName = packageName
            event.text.add(msg)
            accessibilityManager?.sendAccessibilityEvent(event)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun toggleAudio() {
        isAudioMuted = !isAudioMuted
        val code = "javascript:toggleAudio(\"$isAudioMuted\")"
        callJavaScriptFunction(code)
        updateCallControls()
        val event = JSONObject()
        if (isAudioMuted) event.put("event", "mic_off")
        else event.put("event", "mic_on")
        emitCallEvent(event)
    }

    @SuppressLint("SetTextI18n")
    private fun toggleVideo() {
        isVideoMuted = !isVideoMuted
        val code = "javascript:toggleVideo(\"$isVideoMuted\")"
        callJavaScriptFunction(code)
        updateCallControls()
        val event = JSONObject()
        if (isVideoMuted) event.put("event", "video_off")
        else event.put("event", "video_on")
        emitCallEvent(event)
    }

    /**
     * The friend's phone has started ringing. The looping ring replaces any ringback, and the 60 s
     * timeout restarts so it counts from the ring.
     */
    private fun onRing() {
        playSoundFX(internalRing)
        binding.statusTxt.text = getString(R.string.ringing)
        ringTimer?.cancel()
        ringTimer?.start()
        isRang = true
    }

    /**
     * Returns false at the first permission not granted; an empty array would return true.
     */
    private fun isPermissionGranted(): Boolean {
        for (permission in permissions) if (ActivityCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) return false
        return true
    }

    /**
     * The result comes back in onRequestPermissionsResult, which ignores the request code and
     * re-checks the actual grants.
     */
    private fun askPermission() {
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
    }

    /**
     * Opens the system details page for this app, so the user can grant the denied permissions by
     * hand.
     */
    private fun openAppInfo() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * On grant, the application starts listening to call state. An incoming call queues the answer
     * through autoAnswer, because the peer must connect and the ping round trip must finish before
     * answering. On denial the friend gets permission_error, the call ends and app settings open.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (isPermissionGranted()) {
            (application as MyApplication).listenToCallState()
            if (callMode == incoming) {
                autoAnswer = true
                binding.incomingCallUI.visibility = View.GONE
                setBigStatus(getString(R.string.connectingWithDots), 0)
            }
            setupWebView()
        } else {
            emitPermissionError()
            endCall(false)
            showToast(getString(R.string.permission_error_msg))
            openAppInfo()
        }
    }

    /**
     * The friend's onCallEvent ends the call as a remote end when this arrives.
     */
    private fun emitPermissionError() {
        val event = JSONObject()
        event.put("event", "permission_error")
        emitCallEvent(event)
    }

    /**
     * The earpiece gets a proximity lock that blanks the screen near the face; other outputs get a
     * partial lock that keeps the CPU running. The old lock is released first, so at most one is
     * held. 7200000 ms is 2 hours, the same as the 120-minute cap in checkCallDuration.
     */
    private fun setupWakeLock(proximityLock: Boolean) {
        releaseWakeLock()
        wakeLock = if (proximityLock) powerManager.newWakeLock(
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
            "SkyHigh:callScreen"
        )
        else powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SkyHigh:callScreen")
        wakeLock?.acquire(7200000L)
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun toggleLoudspeaker() {
        isBluetoothAudioEnabled = am.isSpeakerphoneOn
        val device = if (isBluetoothAudioEnabled) null else getAudioDevice(
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
        )
        setAudioOutDevice(device)
    }

    /**
     * Only voice calls report speaker changes, so the friend sees the speakerphone banner; video
     * calls send nothing.
     */
    private fun emitSpeakerEvent(isSpeakerOn: Boolean) {
        if (callType == voiceCall) {
            val event = JSONObject()
            if (isSpeakerOn) event.put("event", "speaker_on")
            else event.put("event", "speaker_off")
            emitCallEvent(event)
        }
    }

    @Suppress("DEPRECATION")
    private fun adjustVolume() {
        try {
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0)
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        } catch (e: Exception) {
            // do nothing
        }
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                var maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume - 1, 0)
                maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 1, 0)
            } catch (e: Exception) {
            }
        }, 500)
    }

    /**
     * Switches back to Bluetooth audio when a Bluetooth SCO device shows up,
     * checking at most once every 5 seconds.
     */
    @Suppress("DEPRECATION")
    private fun checkForBluetooth() {
        if ((System.currentTimeMillis() - lastBluetoothScanTime) > 5000 && !isBluetoothAvailable) {
            val btDevice = getAudioDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
            // The flag is forced on so the automatic routing in setAudioOutDevice prefers the new
            // SCO device. The scan time advances only when a device is found.
            if (btDevice != null) {
                isBluetoothAudioEnabled = true
                setAudioOutDevice(null)
                lastBluetoothScanTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Only video calls raise the window brightness to full.
     */
    private fun increaseBrightness() {
        if (callType == videoCall) {
            val attributes = window.attributes
            attributes.screenBrightness = 1f
            window.attributes = attributes
        }
    }

    @Suppress("DEPRECATION")
    private fun setAudioOutDevice(target: AudioDeviceInfo?) {
        if (callMode == incoming && !isAnswered) return
        binding.bluetoothButton.isEnabled = false
        binding.speakerButton.isEnabled = false
        val delay = if ((System.currentTimeMillis() - lastAudioChangeTime) > 300) 15L else 300L
        Handler(Looper.getMainLooper()).postDelayed({
            var toSet = target
            // Null means automatic choice. A video call without a headset, with Bluetooth missing
            // or turned off, goes to the speaker. Otherwise the order is headset, then Bluetooth
            // if available and enabled, then earpiece, then speaker. A voice call with Bluetooth
            // connected and no headset goes to Bluetooth.
            if (toSet == null) {
                var headset = getAudioDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET)
                if (headset == null) headset =
                    getAudioDevice(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                val btDevice = getAudioDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                val speaker = getAudioDevice(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                val earPiece = getAudioDevice(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
                isBluetoothAvailable = btDevice != null
                // A wired headset hides the Bluetooth option, so updateCallControls removes the
                // Bluetooth button while one is plugged in.
                if (headset != null) isBluetoothAvailable = false
                toSet = if ((callType == videoCall && btDevice == null && headset == null) ||
                    (callType == videoCall && headset == null && !isBluetoothAudioEnabled)
                ) speaker
                else if (headset != null) headset
                else if (isBluetoothAvailable && isBluetoothAudioEnabled) btDevice
                else earPiece ?: speaker
                // The earpiece warning shows whenever no earpiece exists, even when another device
                // was chosen.
                if (earPiece == null) setBigStatus(getString(R.string.earpiece_error), 0)
            }

            // Android 12+ selects the communication device directly; older versions use speakerphone and SCO.
            if (isSdkAboveSnowCone()) {
                try {
                    // Communication mode is applied only when the user preference forces it;
                    // otherwise the mode stays normal and the communication device alone selects
                    // the output.
                    if (prefs.getBoolean(getString(R.string.pref_forceComMode), false)) {
                        am.mode = AudioManager.MODE_IN_COMMUNICATION
                    } else am.mode = AudioManager.MODE_NORMAL
                } catch (_: Exception) {
                }
                var success = false
                if (toSet != null) {
                    try {
                        success = am.setCommunicationDevice(toSet)
                    } catch (e: Exception) {
                        debugMsg(e.message.toString())
                    }
                }
                // The failure banner also appears when no device could be chosen, because success
                // stays false.
                if (!success) setBigStatus(getString(R.string.unable_to_set_audio), 0)
            } else {
                try {
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                } catch (_: Exception) {
                }
                if (toSet != null && toSet.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    changeSco(false)
                    am.isSpeakerphoneOn = true
                } else {
                    if (toSet != null && toSet.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) changeSco(
                        true
                    )
                    else changeSco(false)
                    am.isSpeakerphoneOn = false
                }
            }
            // The wake lock follows the chosen device, so switching away from the earpiece
            // replaces the proximity lock with a partial one.
            if (toSet != null && toSet.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) setupWakeLock(
                true
            )
            else setupWakeLock(false)
            if (toSet != null && toSet.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) emitSpeakerEvent(
                true
            )
            else emitSpeakerEvent(false)
            adjustVolume()
            binding.bluetoothButton.isEnabled = true
            binding.speakerButton.isEnabled = true
            // Saving the time and device here drives the next call's delay, and lets
            // restoreCallState re-apply the same output.
            lastAudioChangeTime = System.currentTimeMillis()
            lastUsedAudioDevice = toSet
            updateCallControls()
        }, delay)
    }

    /**
     * True on API level 31 (S) and above, so S itself counts as "above".
     */
    private fun isSdkAboveSnowCone(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    @Suppress("DEPRECATION")
    private fun changeSco(enable: Boolean) {
        if (enable) {
            am.startBluetoothSco()
            am.isBluetoothScoOn = true
        } else {
            am.stopBluetoothSco()
            am.isBluetoothScoOn = false
        }
    }

    @Suppress("DEPRECATION")
    private fun getAudioDevice(type: Int): AudioDeviceInfo? {
        val devices: Array<AudioDeviceInfo> =
            am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in devices) {
            if (type == device.type) return device
        }
        return null
    }

    /**
     * Runs on the incoming side once its peer is ready. If the caller does not answer the ping
     * within 4 s, pingTimer treats the call as missed.
     */
    private fun showIncomingCall() {
        pingFriend()
        setupUiForCallType()
    }

    /**
     * Lets the call screen show over the lock screen and wake the display, and asks for the
     * keyguard to be dismissed.
     */
    private fun allowOnLockScreen() {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        keyguardManager.requestDismissKeyguard(this, null)
    }

    /**
     * Only video calls show the WebView and the camera button; voice calls keep the WebView
     * invisible but still running.
     */
    private fun setupUiForCallType() {
        if (callType == videoCall) {
            binding.videoMuteButton.visibility = View.VISIBLE
            binding.statusTxt.text = getString(R.string.video_call_label)
            binding.webView.visibility = View.VISIBLE
        } else {
            binding.videoMuteButton.visibility = View.GONE
            binding.statusTxt.text = getString(R.string.voice_call_label)
            binding.webView.visibility = View.INVISIBLE
        }
    }

    /**
     * An anonymous HashMap subclass whose initializer adds api_key. Socket.IO sends it as the
     * handshake auth payload.
     */
    private fun getApiKeyForSocketIO(): Map<String, String> {
        return object : HashMap<String, String>() {
            init {
                put("api_key", nj.getApiKey())
            }
        }
    }

    /**
     * WebSocket is the only transport and upgrading is off. The client retries 1 s after a drop. A
     * malformed server URL ends the call at once.
     */
    private fun createSocket() {
        try {
            val opts = IO.Options()
            opts.auth = getApiKeyForSocketIO()
            opts.transports = arrayOf(WebSocket.NAME)
            opts.upgrade = false
            opts.reconnectionDelay = 1000
            mSocket = IO.socket(MyApplication.CHAT_API_URL, opts)
            mSocket?.connect()
            mSocket?.on("call_event", onCallEvent)
            mSocket?.on("chat_event", onSignInEvent)
        } catch (e: URISyntaxException) {
            endCall(true)
        }
    }

    @Suppress("DEPRECATION")
    private fun vibratePhone(dur: Long) {
        if (isFinishing) return
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        vibrator.vibrate(
            VibrationEffect.createOneShot(dur, VibrationEffect.DEFAULT_AMPLITUDE)
        )
    }

    /**
     * Runs on the caller once its peer is ready, from onPeerConnected. Open-talk calls hear the
     * looping waiting tone, others the ring. A fresh callId goes out with the credentials in
     * call_init_request, and the server answers through call_event with ring, busy, reject and
     * similar events.
     */
    private fun dial() {
        if (openTalkSocketId != null && openTalkSocketId!!.length != 0) playSoundFX(waitingTone)
        else playSoundFX(internalRing)
        startCallService(friendsId)
        callId = UUID.randomUUID().toString()
        setupUiForCallType()
        binding.statusTxt.text = getString(R.string.calling)
        binding.callControlUI.visibility = View.VISIBLE
        if (GoogleSignIn.getLastSignedInAccount(this) == null || mSocket == null) finish()
        val auth = nj.getMyCredentials()
        auth.put("friends_ID", friendsId)
        auth.put("time", System.currentTimeMillis().toString())
        auth.put("callType", callType)
        auth.put("callId", callId)
        auth.put("openTalkSocketId", openTalkSocketId)
        mSocket?.emit("call_init_request", auth)
    }

    /**
     * Events are dropped until the friend's socket id is known. The callee has it from the launch
     * extras; the caller learns it from the callee's ping in pongFriend. callId is attached so the
     * receiver's second dispatch stage accepts the event.
     */
    private fun emitCallEvent(data: JSONObject) {
        if (friendsSocketId.isEmpty()) return
        data.put("toSocket", friendsSocketId)
        data.put("callId", callId)
        mSocket?.emit("call_event", data)
    }

    /**
     * Open-talk events go out only before the call is answered, and only for calls placed through
     * open talk.
     */
    private fun emitOtEvent(data: JSONObject) {
        if (openTalkSocketId != null && openTalkSocketId!!.length != 0 && !isAnswered) {
            data.put("toSocket", openTalkSocketId)
            data.put("callId", callId)
            mSocket?.emit("open_talk_event", data)
        }
    }

    @Suppress("DEPRECATION")
    private fun showCallerInfo() {
        binding.statusTxt.text =
            getString(if (callType == voiceCall) R.string.voice_call_label else R.string.video_call_label)
        binding.nameTxt.text = friendsName
        try {
            val photo = intent.extras?.getString("photo")
            val sourceRequest =
                Glide.with(this).load(photo).placeholder(R.drawable.circle).apply(
                    RequestOptions.circleCropTransform()
                )
            sourceRequest.into(binding.dp)
        } catch (_: Exception) {
        }
    }

    /**
     * Flips the preference and re-runs automatic routing, which moves audio to or from the SCO
     * device.
     */
    private fun toggleBluetoothSCO() {
        isBluetoothAudioEnabled = !isBluetoothAudioEnabled
        setAudioOutDevice(null)
    }

    @Suppress("DEPRECATION")
    private fun updateCallControls() {
        binding.audioMuteButton.background = null
        binding.videoMuteButton.background = null
        binding.speakerButton.background = null
        binding.bluetoothButton.background = null
        if (isAudioMuted) binding.audioMuteButton.background =
            AppCompatResources.getDrawable(this, R.drawable.call_ui_round_btn_selected)
        if (isVideoMuted) binding.videoMuteButton.background =
            AppCompatResources.getDrawable(this, R.drawable.call_ui_round_btn_selected)
        if (am.isSpeakerphoneOn) binding.speakerButton.background =
            AppCompatResources.getDrawable(this, R.drawable.call_ui_round_btn_selected)
        if (isBluetoothAvailable) binding.bluetoothButton.visibility =
            View.VISIBLE
        else binding.bluetoothButton.visibility = View.GONE
        if (isBluetoothAudioEnabled) binding.bluetoothButton.background =
            AppCompatResources.getDrawable(this, R.drawable.call_ui_round_btn_selected)
    }

    /**
     * Every finish() in this class goes through here, so the call screen also leaves the
     * recent-apps list.
     */
    override fun finish() {
        super.finishAndRemoveTask()
    }

    /**
     * The disconnect event is sent before disconnectSocket, while the socket can still send it.
     * The audio and wake-lock state is released after the WebView, timers and sounds.
     */
    override fun onDestroy() {
        stopCallService(false)
        emitDisconnectEvent()
        unregisterReceiver(headsetReceiver)
        resetWebView()
        ringTimer?.cancel()
        pingTimer.cancel()
        releaseSoundPool()
        releaseAudio()
        stopUiTimer()
        MyApplication.isLineBusy.value = false
        MyApplication.isCallScreenActive.value = false
        disconnectSocket()
        isAnswered = false
        releaseWakeLock()
        super.onDestroy()
    }

    /**
     * Skipped after endCall, which has already sent or received the end of the call.
     */
    private fun emitDisconnectEvent() {
        if (callDisconnected) return
        val event = JSONObject()
        event.put("event", "disconnect")
        emitCallEvent(event)
        emitOtEvent(event)
    }

    /**
     * Releases only a held lock and always drops the reference, so it can be called when no lock
     * exists.
     */
    private fun releaseWakeLock() {
        wakeLock?.apply {
            if (isHeld) {
                this.release()
            }
        }
        wakeLock = null
    }

    @Suppress("DEPRECATION")
    private fun resetWebView() {
        isPeerConnected = false
        binding.webView.clearHistory()
        binding.webView.clearCache(false)
        binding.webView.loadUrl("about:blank")
        binding.webView.onPause()
        binding.webView.removeAllViews()
        binding.webView.removeJavascriptInterface("Android")
        binding.webView.webChromeClient = null
    }

    /**
     * Returning to the screen applies any reconnection that was deferred while it was hidden.
     */
    override fun onResume() {
        super.onResume()
        updateCallControls()
        debuggingEnabled = prefs.getBoolean(getString(R.string.pref_showDebugData), false)
        callScreenVisible = true
        reconnectIfNeeded()
        acceptReconnectionIfNeeded()
    }

    override fun onPause() {
        super.onPause()
        callScreenVisible = false
    }

    @Suppress("DEPRECATION")
    private fun releaseAudio() {
        volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
        am.mode = AudioManager.MODE_NORMAL
        if (isSdkAboveSnowCone()) {
            am.clearCommunicationDevice()
        } else {
            changeSco(false)
        }
    }

    /**
     * Uses the launch intent's "time" extra as the call time, or the current time when it is
     * absent. writeCallLog is then skipped.
     */
    private fun notifyMissedCall() {
        missedCallNotified = true
        val notificationHelper = NotificationHelper(applicationContext)
        val isVideo = callType == videoCall
        notificationHelper.showMissedCallNotification(friendsName, friendsId,
            isVideo, intent.getLongExtra("time", System.currentTimeMillis()))
    }

    /**
     * The server replies with topics_ready, which onTopicsReady turns into the topic sheet.
     */
    private fun getTopics() {
        val data = JSONObject()
        data.put("event", "get_topics")
        emitCallEvent(data)
    }

    /**
     * byFriend only decides whether an end event goes to the friend and the open-talk socket.
     * Every other step runs either way: peer teardown, call log, missed-call alert, closing tone,
     * stopping the service (with a missed-call notice when unanswered), socket disconnect, then
     * finishing after 2 s.
     */
    private fun endCall(byFriend: Boolean) {
        destroyPeer()
        ringTimer?.cancel()
        binding.topicsButton.visibility = View.GONE
        binding.loadingTxt.visibility = View.GONE
        writeCallLog()
        binding.nameTxt.visibility = View.VISIBLE
        binding.dp.visibility = View.VISIBLE
        vibratePhone(100)
        binding.ringMuteButton.visibility = View.GONE
        callDisconnected = true
        binding.webView.loadUrl("about:blank")
        sendMissedCallAlert()
        if (!byFriend) {
            val event = JSONObject()
            event.put("event", "end")
            emitCallEvent(event)
            emitOtEvent(event)
        }
        binding.webView.visibility = View.INVISIBLE
        // The closing tone plays on an answered call, or when the ringer is in normal mode, so
        // silent or vibrate phones stay quiet for unanswered calls.
        if (am.ringerMode == AudioManager.RINGER_MODE_NORMAL || isAnswered)
            playSoundFX(callEndTone)
        binding.incomingCallUI.visibility = View.GONE
        // An answered call keeps its duration text unless it was showing reconnecting.
        if (!isAnswered) binding.statusTxt.text = getString(R.string.callEnded)
        else if (binding.statusTxt.text == getString(R.string.reconnecting)) {
            binding.statusTxt.text = getString(R.string.callEnded)
        }
        stopCallService(!isAnswered)
        stopUiTimer()
        disconnectSocket()
        finishMyActivity(false)
    }

    /**
     * Sent only for an outgoing, non-open-talk call that was never answered and never rang, since
     * the friend's device never saw the call. It goes straight through the socket because
     * friendsSocketId is still empty then.
     */
    private fun sendMissedCallAlert() {
        if ((openTalkSocketId != null && openTalkSocketId!!.length != 0) ||
            isAnswered || isRang || callMode != outgoing
        ) return
        val data = JSONObject()
        data.put("event", "alert_missed_call")
        data.put("toUser", friendsId)
        data.put("time", callInitTime.toString())
        data.put("callType", callType)
        data.put("fromUser", myUserId)
        data.put("name", prefs.getString(getString(R.string.pref_userName), ""))
        mSocket?.emit("call_event", data)
    }

    /**
     * The mode, name and missed-call flag let the service decide what to show as it stops.
     */
    private fun stopCallService(notifyMissedCall: Boolean) {
        val sIntent = Intent(this, CallService::class.java)
        sIntent.action = CallService.ACTION_STOP_SERVICE
        sIntent.putExtra("callType", callType)
        sIntent.putExtra("friends_ID", friendsId)
        sIntent.putExtra("mode", intent.extras?.getString("mode"))
        sIntent.putExtra("name", friendsName)
        sIntent.putExtra("notifyMissedCall", notifyMissedCall)
        startMyService(sIntent)
    }

    /**
     * Only the incoming side has a ringer. cancelNotification also removes the incoming-call
     * notification, as the answer, reject and permission paths need.
     */
    private fun stopRinger(cancelNotification: Boolean) {
        if (callMode == outgoing) return
        val sIntent = Intent(this, CallService::class.java)
        if (cancelNotification) sIntent.action = CallService.ACTION_STOP_RING_AND_CANCEL_NOTIFICATION
        else sIntent.action = CallService.ACTION_STOP_RING
        startMyService(sIntent)
        binding.ringMuteButton.visibility = View.GONE
    }

    /**
     * Any volume key silences the ringer before the call is answered; the key still reaches the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!isAnswered &&
            (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        ) stopRinger(false)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Switches the service from ringing to its in-call state once the call connects.
     */
    private fun stopRingerAndShowProgress() {
        val sIntent = Intent(this, CallService::class.java)
        sIntent.action = CallService.ACTION_STOP_RING_AND_SHOW_PROGRESS
        sIntent.putExtra("callType", callType)
        sIntent.putExtra("photo", intent.getStringExtra("photo"))
        startMyService(sIntent)
    }

    /**
     * Starts the service's outgoing-call mode; friendsSocketId is sent empty because the callee's
     * socket is not known yet.
     */
    private fun startCallService(friendsId: String?) {
        val sIntent = Intent(this, CallService::class.java)
        sIntent.action = CallService.ACTION_START_OUTGOING
        sIntent.putExtra("friends_ID", friendsId)
        sIntent.putExtra("mode", "outgoing")
        sIntent.putExtra("name", friendsName)
        sIntent.putExtra("time", intent.getStringExtra("time"))
        sIntent.putExtra("photo", intent.getStringExtra("photo"))
        sIntent.putExtra("callType", callType)
        sIntent.putExtra("friends_ID", friendsId)
        sIntent.putExtra("friendsSocketId", "")
        startMyService(sIntent)
    }

    /**
     * 4 s for the caller to answer the ping. On expiry the call becomes a missed call on this side
     * and ends with an end event.
     */
    private val pingTimer: CountDownTimer = object : CountDownTimer(4000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // do nothing
        }

        override fun onFinish() {
            notifyMissedCall()
            endCall(false)
        }
    }

    /**
     * The callee's first message to the caller's socket from the launch extras. The caller's
     * onCallEvent reads the sender's socket id from the mySocketId field of the ping it receives.
     */
    private fun pingFriend() {
        binding.loadingTxt.visibility = View.VISIBLE
        pingTimer.start()
        val event = JSONObject()
        event.put("event", "ping")
        emitCallEvent(event)
    }

    /**
     * On the caller, this adopts the callee's socket id, so every later emitCallEvent reaches it.
     * emitCallEvent attaches the caller's callId, which the callee adopts in onPong.
     */
    private fun pongFriend(socketId: String) {
        friendsSocketId = socketId
        val event = JSONObject()
        event.put("event", "pong")
        emitCallEvent(event)
    }

    /**
     * Takes the caller's call id so later events pass the callId filter. An unanswered incoming
     * call then answers at once if that was queued, otherwise it shows the answer UI.
     */
    private fun onPong(receivedCallId: String) {
        callId = receivedCallId
        pingTimer.cancel()
        pingSuccess = true
        binding.loadingTxt.visibility = View.GONE
        if (!isAnswered && callMode == incoming) {
            if (autoAnswer) answerCall()
            else binding.incomingCallUI.visibility = View.VISIBLE
        }
    }

    /**
     * Dispatch runs in two stages. The first handles events whatever their call id. The second
     * handles only events carrying this call's id, so stale answer, end or hold events from
     * another call are ignored. An event in the first list can still match the second if it has
     * the same name.
     */
    private val onCallEvent = Emitter.Listener { args ->
        runOnUiThread {
            val data = args[0] as JSONObject
            val event = data.optString("event")
            when (event) {
                "question_ready" -> onQuestionReady(data)
                "unlock_required" -> showAccountLocked()
                "gold_only" -> onGoldOnly(data)
                "share_question" -> onQuestionShare(data)
                "premium_only" -> onPremiumOnly()
                "feature_not_available" -> showToast(getString(R.string.feature_not_available))
                "no_talktime" -> onNoTalktime()
                "reject" -> showBusy(true)
                "user_offline" -> showUserOffline()
                "dnd" -> showDND()
                "busy" -> showBusy(false)
                "ping" -> pongFriend(data.optString("mySocketId"))
                "pong" -> onPong(data.optString("callId"))
                "ring" -> onRing()
                "disabled" -> onCallsDisabled()
                "permission_error" -> endCall(true)
                "topics_ready" -> onTopicsReady(data.optJSONArray("topics"))
                "random_question_ready" -> onRandomQuestionReady(data)
                "call_not_allowed" -> onCallNotAllowed()
                else -> {
                    // do nothing
                }
            }
            // optString returns "" for a missing event, so event is never null here; missing ids
            // fail the comparison instead.
            if (data.optString("callId") == callId && event != null) {
                when (event) {
                    "answer" -> {
                        onCallConnect()
                    }
                    "mic_on" -> {
                        setBigStatus("", 0)
                    }
                    "onHold" -> {
                        onFriendsHoldChange(true)
                    }
                    "end" -> endCall(true)
                    "disconnect" -> onDisconnect()
                    "reconnection_request" -> onReconnectionRequest(
                        data.optString("new_socket_id"),
                        data.optString("new_peer_id")
                    )
                    "mic_off" -> {
                        setBigStatus(
                            "${friendsName} muted this call",
                            R.drawable.ic_mic_off_24dp
                        )
                    }
                    "video_on" -> {
                        setBigStatus("", 0)
                    }
                    "video_off" -> {
                        setBigStatus(
                            "${friendsName} disabled their camera",
                            R.drawable.ic_videocam_off_24dp
                        )
                    }
                    "onUnHold" -> {
                        onFriendsHoldChange(false)
                    }
                    "speaker_on" -> {
                        setBigStatus(
                            "$friendsName's speakerphone is On",
                            R.drawable.ic_speakerphone_24dp
                        )
                    }
                    "speaker_off" -> {
                        setBigStatus("", 0)
                    }
                }
            }
        }
    }

    /**
     * Only the server's sign_in_invite on chat_event is used, as the signal that the socket is
     * ready for calls.
     */
    private val onSignInEvent = Emitter.Listener { args ->
        runOnUiThread {
            val data = args[0] as JSONObject
            val event = data.optString("event")
            if (event == "sign_in_invite") onSocketReady()
        }
    }

    /**
     * The listeners are removed before disconnecting, so late events cannot reach a screen that is
     * closing.
     */
    private fun disconnectSocket() {
        mSocket?.off("call_event", onCallEvent)
        mSocket?.off("chat_event", onSignInEvent)
        mSocket?.disconnect()
    }

    /**
     * reject means the friend declined; busy means the line was engaged. Both play the busy tone,
     * drop the service out of the foreground and close after the usual 2 s.
     */
    private fun showBusy(reject: Boolean) {
        stopForegroundNotification()
        val msg = if (reject) getString(R.string.callRejected) else getString(R.string.busy)
        binding.statusTxt.text = msg
        playSoundFX(busyTone)
        announceMsg(msg)
        finishMyActivity(false)
    }

    /**
     * Takes the service out of the foreground before the screen closes on a busy or rejected call.
     */
    private fun stopForegroundNotification() {
        val sIntent = Intent(this, CallService::class.java)
        sIntent.action = CallService.ACTION_STOP_FOREGROUND
        startMyService(sIntent)
    }

    /**
     * The friend has do-not-disturb active: the status is shown and announced, and the screen
     * closes after 2 s.
     */
    private fun showDND() {
        binding.statusTxt.text = getString(R.string.dnd_active)
        playSoundFX(busyTone)
        val msg = getString(R.string.dnd_active)
        announceMsg(msg)
        finishMyActivity(false)
    }

    /**
     * The friend is not connected: the status is shown and announced, and the screen closes after
     * 2 s.
     */
    private fun showUserOffline() {
        binding.statusTxt.text = getString(R.string.user_offline)
        playSoundFX(busyTone)
        val msg = getString(R.string.user_offline)
        announceMsg(msg)
        finishMyActivity(false)
    }

    /**
     * Without permissions this only asks, and the grant handler queues the answer. Otherwise the
     * caller is told first, and this side then runs the same connect steps the caller runs on
     * receiving the answer event.
     */
    private fun answerCall() {
        if (!isPermissionGranted()) {
            askPermission()
            return
        }
        val event = JSONObject()
        event.put("event", "answer")
        emitCallEvent(event)
        onCallConnect()
    }

    /**
     * Records an early hangup, tells the caller and silences the ringer. The screen then closes
     * after 1 s directly, without endCall, its call log or its end tones.
     */
    private fun rejectCall() {
        setRejectCount()
        binding.statusTxt.text = getString(R.string.callRejected)
        binding.incomingCallUI.visibility = View.GONE
        val event = JSONObject()
        event.put("event", "reject")
        emitCallEvent(event)
        stopRinger(true)
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 1000)
    }

    /**
     * The busy flags clear at once so a new call is not blocked. A sudden finish closes
     * immediately; otherwise the screen waits 2 s, shows the after-call screen for answered calls,
     * and finishes.
     */
    private fun finishMyActivity(sudden: Boolean) {
        binding.callControlUI.visibility = View.GONE
        MyApplication.isLineBusy.value = false
        MyApplication.isCallScreenActive.value = false
        if (sudden) finish()
        else Handler(Looper.getMainLooper()).postDelayed({
            showAfterCallScreen()
            finish()
        }, 2000)
    }

    /**
     * Only answered calls lead to the after-call screen, which receives the friend's details, the
     * duration in milliseconds and the call id.
     */
    private fun showAfterCallScreen() {
        if (isAnswered) {
            val intent = Intent(this, AfterCallActivity::class.java)
            intent.putExtra("userId", friendsId)
            intent.putExtra("name", friendsName)
            intent.putExtra("photo", getIntent().extras?.getString("photo"))
            intent.putExtra("callDuration", callDuration)
            intent.putExtra("callId", callId)
            startActivity(intent)
        }
    }

    /**
     * The database lookup runs on a background thread. isBuddy stays false until it finishes, so
     * the early-hangup rules treat the friend as a non-buddy until then.
     */
    private fun setIsBuddy() {
        try {
            Thread {
                val db = DatabaseJobs()
                val buddy = db.getBuddyDetails(friendsId)
                if (buddy != null) isBuddy = true
            }.start()
        } catch (_: Exception) {
            // do nothing
        }
    }

    /**
     * Runs on the callee when answering and on the caller when the answer event arrives. If media
     * was already streaming, the ringback stops and the remote side is unmuted. The status reads
     * handshaking until the UI tick shows the duration.
     */
    private fun onCallConnect() {
        if (isStreaming) {
            stopSoundFx()
            vibratePhone(100)
            unMuteRemoteUser()
        }
        startUiTimer()
        stopRingerAndShowProgress()
        binding.ringMuteButton.visibility = View.GONE
        ringTimer?.cancel()
        isAnswered = true
        callStartTime = System.currentTimeMillis()
        if (callType == videoCall) {
            binding.nameTxt.visibility = View.GONE
            binding.dp.visibility = View.GONE
        } else binding.topicsButton.visibility = View.VISIBLE
        binding.incomingCallUI.visibility = View.GONE
        binding.callControlUI.visibility = View.VISIBLE
        binding.statusTxt.text = getString(R.string.handshaking)
        restoreCallState()
    }

    /**
     * Under 60 s of talk the warning appears only if the banner is empty, so hold and mute
     * messages keep priority. After 60 s it is cleared only if it is still the text on show.
     */
    private fun setEarlyDisconnectionWarning() {
        if (isBuddy) return
        if (callDuration < 60 * 1000) {
            if (binding.bigStatus.text == "") setBigStatus(
                getString(R.string.early_disconnection_warning),
                0
            )
        } else {
            if (binding.bigStatus.text == getString(R.string.early_disconnection_warning)) setBigStatus(
                "",
                0
            )
        }
    }

    /**
     * Both directions stay muted before the answer or while either side is on hold; otherwise the
     * user's own mute choices apply. The audio output goes back to the last routed device.
     */
    private fun restoreCallState() {
        if (!isAnswered || isOnHold || isFriendOnHold) {
            callJavaScriptFunction("javascript:toggleAudio(\"true\")")
            callJavaScriptFunction("javascript:toggleVideo(\"true\")")
        } else {
            callJavaScriptFunction("javascript:toggleAudio(\"$isAudioMuted\")")
            callJavaScriptFunction("javascript:toggleVideo(\"$isVideoMuted\")")
        }
        setAudioOutDevice(lastUsedAudioDevice)
    }

    /**
     * The deferred reconnection is started now that onResume has made the screen visible.
     */
    private fun reconnectIfNeeded() {
        if (reconnectRequired) initiateReconnection()
    }

    /**
     * Driven by the UI tick when MyApplication.isOnTeleCall changes. Going on hold mutes and sends
     * onHold. Coming off hold restores mutes, sends onUnHold and rebuilds the peer connection. If
     * the friend is still on hold, the waiting tone plays and the media stays muted.
     */
    private fun changeHoldState(newState: Boolean) {
        val event = JSONObject()
        isOnHold = newState
        setHoldText()
        if (isOnHold) {
            stopSoundFx()
            callJavaScriptFunction("javascript:toggleAudio(\"true\")")
            callJavaScriptFunction("javascript:toggleVideo(\"true\")")
            event.put("event", "onHold")
        } else {
            callJavaScriptFunction("javascript:toggleAudio(\"$isAudioMuted\")")
            callJavaScriptFunction("javascript:toggleVideo(\"$isVideoMuted\")")
            event.put("event", "onUnHold")
            initiateReconnection()
        }
        if (isFriendOnHold) {
            playSoundFX(waitingTone)
            callJavaScriptFunction("javascript:toggleAudio(\"true\")")
            callJavaScriptFunction("javascript:toggleVideo(\"true\")")
        }
        emitCallEvent(event)
        updateCallControls()
    }

    /**
     * The waiting tone loops while the friend is on hold. Media unmutes only when neither side is
     * on hold.
     */
    private fun onFriendsHoldChange(newState: Boolean) {
        isFriendOnHold = newState
        setHoldText()
        if (!isFriendOnHold && !isOnHold) {
            callJavaScriptFunction("javascript:toggleAudio(\"$isAudioMuted\")")
            callJavaScriptFunction("javascript:toggleVideo(\"$isVideoMuted\")")
        } else {
            callJavaScriptFunction("javascript:toggleAudio(\"true\")")
            callJavaScriptFunction("javascript:toggleVideo(\"true\")")
        }
        if (isFriendOnHold) playSoundFX(waitingTone)
        else stopSoundFx()
    }

    /**
     * Clears the banner only while it still shows the hold text, so other messages survive when
     * the hold ends.
     */
    private fun setHoldText() {
        if (isOnHold || isFriendOnHold) setBigStatus(
            getString(R.string.onHold),
            R.drawable.ic_hold_24dp
        )
        else {
            if (binding.bigStatus.text == getString(R.string.onHold)) setBigStatus("", 0)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDebugInfo() {
        if (!debuggingEnabled) return
        val uid = Process.myUid()
        val bytesPerKb = 1000L
        var msg = "Uplink: " + (TrafficStats.getUidTxBytes(uid) - lastSentBytes) / bytesPerKb + " KBps"
        msg += "\nDownlink: " + (TrafficStats.getUidRxBytes(uid) - lastReceivedBytes) / bytesPerKb + " KBps"
        lastSentBytes = TrafficStats.getUidTxBytes(uid)
        lastReceivedBytes = TrafficStats.getUidRxBytes(uid)
        binding.debugTxt.text = msg
        binding.debugTxt.visibility = View.VISIBLE
    }

    /**
     * Runs at most once every 3 s and otherwise returns true. If fewer than 1500 bytes (half of
     * 3000) arrived since the last check, the link counts as dead. The reconnecting status then
     * shows without a beep, and the check time resets, so the next tick checks again.
     */
    private fun isConnectionAlive(): Boolean {
        val conCheckDelay = 3000L
        var result = true
        if (System.currentTimeMillis() - lastConnectionCheck < conCheckDelay) return result
        lastConnectionCheck = System.currentTimeMillis()
        val uid = Process.myUid()
        if (TrafficStats.getUidRxBytes(uid) - lastReceivedBytesConCheck <= conCheckDelay / 2) {
            result = false
            showReconnectionUI(false)
            lastConnectionCheck = 0
        }
        lastReceivedBytesConCheck = TrafficStats.getUidRxBytes(uid)
        return result
    }

    /**
     * Each tick updates the warnings, the duration cap, the debug traffic, the duration display,
     * the hold state and the Bluetooth rescan, then posts itself again after 1000 ms until
     * stopUiTimer removes it.
     */
    private fun startUiTimer() {
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            setEarlyDisconnectionWarning()
            checkCallDuration()
            showDebugInfo()
            if (isStreaming && isConnectionAlive()) {
                callDuration = System.currentTimeMillis() - callStartTime
                binding.statusTxt.text = getHumanReadableTime(callDuration)
            }
            // Hold follows MyApplication.isOnTeleCall in both directions, and changeHoldState runs
            // only when the two disagree.
            if (MyApplication.isOnTeleCall && !isOnHold) {
                changeHoldState(true)
            } else {
                if (!MyApplication.isOnTeleCall && isOnHold) {
                    changeHoldState(false)
                }
            }
            checkForBluetooth()
            handler!!.postDelayed(runnable!!, 1000)
        }
        handler!!.post(runnable!!)
    }

    /**
     * Outgoing calls end at 120 minutes, which is 7200000 ms of counted talk time.
     */
    private fun checkCallDuration() {
        if (isFinishing || isDestroyed) return
        if (callDuration > 120 * 60000 &&
            callMode == outgoing
        ) endCall(false)
    }

    /**
     * Repeats every second until the friend's stream starts or the call ends. It waits for a
     * socket id and a connected local peer, then sends this side's new socket id and peer id so
     * the friend can call them.
     */
    private fun sendReconnectionRequest() {
        if (callDisconnected) return
        if (reconnectionReqAcknowledged) return
        val socketId = mSocket?.id()
        if (socketId == null || !isPeerConnected) {
            // socket or peer not ready yet, try again in 1 second
            Handler(Looper.getMainLooper()).postDelayed(
                { sendReconnectionRequest() }, 1000
            )
            return
        }
        mySocketId = socketId
        val event = JSONObject()
        event.put("event", "reconnection_request")
        event.put("new_socket_id", mySocketId)
        event.put("new_peer_id", myPeerId)
        emitCallEvent(event)
        if (!reconnectionReqAcknowledged) Handler(Looper.getMainLooper()).postDelayed(
            { sendReconnectionRequest() }, 1000
        )
    }

    /**
     * Only for an answered, still active call that is not already reconnecting. A hidden screen
     * defers the work to onResume. The connectivity check runs off the main thread; while offline
     * it retries every second, and once online it tears the peer down and rebuilds it after 1 s.
     */
    private fun initiateReconnection() {
        if (!isAnswered || isReconnecting || callDisconnected) return
        if (!callScreenVisible) {
            val msg = getString(R.string.open_call_screen_to_reconnect)
            showToast(msg)
            reconnectRequired = true
            return
        }
        reconnectRequired = false
        isStreaming = false
        if (binding.statusTxt.text != getString(R.string.reconnecting)) {
            showReconnectionUI(true)
        }
        // The lookup is network work, so it runs off the main thread and the result comes back to it.
        Thread {
            val online = isInternetAvailable()
            runOnUiThread {
                if (online) {
                    destroyPeer()
                    Handler(Looper.getMainLooper()).postDelayed({
                        // isReconnecting is set before generateMyPeerId, so the new peer id gets
                        // the timestamp suffix.
                        isReconnecting = true
                        generateMyPeerId()
                        resetWebView()
                        setupWebView()
                        reconnectionReqAcknowledged = false
                        isReconnectionInitiator = true
                        sendReconnectionRequest()
                    }, 1000)
                } else Handler(Looper.getMainLooper()).postDelayed({
                    initiateReconnection()
                }, 1000)
            }
        }.start()
    }

    /**
     * Replays a reconnection request that arrived while the screen was hidden, with the ids saved
     * at that time.
     */
    private fun acceptReconnectionIfNeeded() {
        if (reconnectAcceptRequired) onReconnectionRequest(newSocketIdTemp, newPeerIdTemp)
    }

    /**
     * The accepting side adopts the friend's new socket id and peer id, builds a fresh peer of its
     * own, and calls the friend's new peer from onPeerConnected. A hidden screen saves the ids and
     * waits for onResume.
     */
    private fun onReconnectionRequest(newSocketId: String, newPeerId: String) {
        if (isReconnecting || callDisconnected) return
        if (!callScreenVisible) {
            newSocketIdTemp = newSocketId
            newPeerIdTemp = newPeerId
            reconnectAcceptRequired = true
            val msg = getString(R.string.open_call_screen_to_reconnect)
            showToast(msg)
            return
        }
        reconnectAcceptRequired = false
        showReconnectionUI(true)
        friendsSocketId = newSocketId
        friendsNewPeerId = newPeerId
        isStreaming = false
        isReconnectionInitiator = false
        isReconnecting = true
        generateMyPeerId()
        resetWebView()
        setupWebView()
    }

    /**
     * The hold banner has priority, so the reconnecting status and beep are skipped while either
     * side is on hold.
     */
    private fun showReconnectionUI(enableSound: Boolean) {
        if (!isOnHold && !isFriendOnHold) {
            binding.statusTxt.text = getString(R.string.reconnecting)
            if (enableSound) playSoundFX(beepTone)
        }
    }

    /**
     * Asks the page to close its peer; the call goes through the WebView queue like every script
     * call.
     */
    private fun destroyPeer() {
        callJavaScriptFunction("javascript:destroyPeer()")
    }

    /**
     * Counts the network as available when a host name resolves. Any exception, such as no
     * connectivity, gives false. It blocks, so it is only called from a background thread.
     */
    private fun isInternetAvailable(): Boolean {
        var result = false
        try {
            val ipAddress = InetAddress.getByName("google.com")
            result = !ipAddress.equals("")
        } catch (_: Exception) {
        }
        return result
    }

    /**
     * Removes only the pending tick; a tick already running still finishes.
     */
    private fun stopUiTimer() {
        handler?.apply {
            if (runnable != null) this.removeCallbacks(runnable!!)
        }
    }

    /**
     * 3725000 ms is 3725 s, giving hours 1, minutes 2 and seconds 5, shown as "01:02:05". Under an
     * hour the hours are dropped: 65000 ms shows as "01:05".
     */
    private fun getHumanReadableTime(time: Long): String {
        var seconds = (time / 1000 % 60).toInt().toString()
        var minutes = (time / 1000 % 3600 / 60).toInt().toString()
        var hours = (time / 1000 / 3600).toInt().toString()
        for (i in 0..1) {
            if (seconds.length < 2) seconds = "0$seconds"
            if (minutes.length < 2) minutes = "0$minutes"
            if (hours.length < 2) hours = "0$hours"
        }
        return if ((time / 1000 / 3600) == 0L) "$minutes:$seconds"
        else "$hours:$minutes:$seconds"
    }

    /**
     * Called from the page through the JavaScript bridge and moved to the main thread. On
     * reconnection only the accepting side places the peer call. On first connect the caller
     * dials, while the callee calls the caller's peer and pings.
     */
    fun onPeerConnected() {
        Handler(Looper.getMainLooper()).post {
            isPeerConnected = true
            if (isReconnecting && isAnswered) {
                if (!isReconnectionInitiator) {
                    callPeer(friendsNewPeerId)
                }
            } else {
                if (callMode == outgoing) dial()
                else if (callMode == incoming) {
                    // The callee rebuilds the caller's first-connection peer id in the same
                    // "SkyHigh"-plus-user-id format that generateMyPeerId uses.
                    callPeer("SkyHigh${intent.getStringExtra("friends_ID")}")
                    showIncomingCall()
                } else finish()
            }
            setIsBuddy()
        }
    }

    private fun callPeer(peerId: String) {
        // the peer id comes from the network, so it is passed as a quoted JS string literal
        val code = "javascript:startCall(" + JSONObject.quote(peerId) + ")"
        callJavaScriptFunction(code)
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        binding.webView.resumeTimers()
        binding.webView.onResume()
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                runOnUiThread { request?.grant(request.resources) }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (consoleMessage != null) {
                    Log.d("CallScreenWebView ====>", consoleMessage.message())
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.mediaPlaybackRequiresUserGesture = false
        loadCall()
        binding.webView.addJavascriptInterface(
            JavascriptInterface(
                this
            ),
            "Android"
        )
    }

    @Suppress("DEPRECATION")
    private fun loadCall() {
        binding.webView.loadUrl("file:android_asset/call.html")
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                initializePeer()
            }
        }
    }

    /**
     * Unmutes the remote stream in the page.
     */
    private fun unMuteRemoteUser() {
        callJavaScriptFunction("javascript:unMuteRemote()")
    }

    /**
     * Without a signed-in user id, the call ends and the login screen opens. The id is "SkyHigh"
     * plus the user id, with the current time in milliseconds appended during reconnection. For a
     * user "abc" the first id is "SkyHighabc".
     */
    private fun generateMyPeerId(): String {
        if (myUserId.isEmpty()) {
            showToast(getString(R.string.sign_in_required))
            endCall(true)
            startActivity(Intent(this, LoginActivity::class.java))
        }
        myPeerId = if (isReconnecting) "SkyHigh$myUserId${System.currentTimeMillis()}"
        else "SkyHigh${myUserId}"
        return myPeerId
    }

    /**
     * Passes the peer id, the "/eb-peer" path, the peer key, the video flag and the two TURN
     * passwords from NetworkJobs to the page's init as quoted string arguments.
     */
    private fun initializePeer() {
        val isVideo = callType == videoCall
        val videoArg = if (isVideo) "true" else "false"
        val code =
            "javascript:init(\"$myPeerId\", \"/eb-peer\", \"" +
                    nj.getPeerKey() + "\" ,\"" + videoArg + "\", \"" + nj.getTurnPwd1() +
                    "\", " + "\"" + nj.getTurnPwd2() + "\")"
        callJavaScriptFunction(code)
    }

    /**
     * Posting queues the script on the WebView's thread behind earlier work, so calls run in the
     * order they were made; results are ignored.
     */
    private fun callJavaScriptFunction(functionString: String) {
        binding.webView.post { binding.webView.evaluateJavascript(functionString, null) }
    }

    /**
     * After answering, a peer error triggers a reconnection. Before answering, the call ends with
     * a toast and an end event.
     */
    fun onPeerError() {
        Handler(Looper.getMainLooper()).post {
            if (isAnswered) initiateReconnection()
            else {
                showToast(getString(R.string.peer_error))
                endCall(false)
            }
        }
    }

    /**
     * The remote media is flowing. It shows the profile and minimise buttons and acknowledges any
     * reconnection, which stops the request loop and clears the reconnection flags. It also
     * re-applies mutes and routing. The vibration happens only on a first start, not after a
     * reconnection.
     */
    fun onPeerStreamStart() {
        Handler(Looper.getMainLooper()).post {
            debugMsg("Peer stream started")
            binding.profileButton.visibility = View.VISIBLE
            binding.minimiseButton.visibility = View.VISIBLE
            if (isAnswered) {
                stopSoundFx()
                unMuteRemoteUser()
                if (!isReconnecting) vibratePhone(75)
            }
            isStreaming = true
            reconnectionReqAcknowledged = true
            isReconnecting = false
            isReconnectionInitiator = false
            restoreCallState()
        }
    }

    /**
     * Toasts are skipped once the activity is finishing.
     */
    private fun showToast(msg: String) {
        if (isFinishing) return
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Messages show only when the debug preference read in onResume is on.
     */
    private fun debugMsg(msg: String) {
        if (debuggingEnabled) showToast(msg)
    }

    /**
     * Clearing the flag makes sendReconnectionRequest wait until a new peer connects.
     */
    fun onPeerDisconnect() {
        Handler(Looper.getMainLooper()).post {
            debugMsg("peer disconnected!")
            isPeerConnected = false
        }
    }

    /**
     * Only surfaces a debug message; the call state does not change.
     */
    fun onRemoteVideoPause() {
        Handler(Looper.getMainLooper()).post {
            debugMsg("STREAM PAUSED")
        }
    }

    /**
     * After answering, a remote media error rebuilds the connection the same way a peer error
     * does.
     */
    fun onRemoteVideoError() {
        Handler(Looper.getMainLooper()).post {
            debugMsg("REMOTE MEDIA ERROR")
            if (isAnswered) initiateReconnection()
        }
    }

    /**
     * True only when this app's process has foreground importance. Any failure counts as
     * background.
     */
    private fun isAppInForeground(): Boolean {
        return try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val apps = activityManager.runningAppProcesses ?: return false
            for (appProcess in apps) {
                if (appProcess.processName == packageName &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) return true
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The service is started only while the app is in the foreground, where startService is
     * allowed; otherwise the same intent stops the service instead.
     */
    private fun startMyService(sIntent: Intent) {
        if (isAppInForeground()) startService(sIntent)
        else {
            debugMsg("Force stopping Call service")
            stopService(sIntent)
        }
    }

    /**
     * TalkBack counts as on only when accessibility is enabled and touch exploration is active.
     */
    private fun isTalkBackOn(): Boolean {
        if (accessibilityManager == null) return false
        return accessibilityManager?.isTouchExplorationEnabled == true &&
                accessibilityManager?.isEnabled == true
    }

    /**
     * A launch from a stale notification carries isNotificationIntent; the screen shows an error
     * and closes.
     */
    private fun deadNotificationCheck() {
        val extras = intent.extras
        if (extras != null && extras.getBoolean("isNotificationIntent")) {
            showToast(getString(R.string.dead_call_notification_error))
            finish()
        }
    }

    /**
     * One stream at most, so a new effect replaces the old one. The attributes mark the sounds as
     * call signalling. Any failure leaves soundPool null, and playSoundFX then does nothing.
     */
    private fun createSoundPool() {
        try {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            soundPool = SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build()
            internalRing = soundPool!!.load(this, R.raw.single_ring, 1)
            waitingTone = soundPool!!.load(this, R.raw.waiting_pixabay, 1)
            beepTone = soundPool!!.load(this, R.raw.beep, 1)
            busyTone = soundPool!!.load(this, R.raw.busy, 1)
            callEndTone = soundPool!!.load(this, R.raw.call_end2, 1)
        } catch (_: Exception) {
            // do nothing
        }
    }

    /**
     * Stops the current effect before releasing, then drops the pool so later plays do nothing.
     */
    private fun releaseSoundPool() {
        try {
            if (soundPool != null) {
                stopSoundFx()
                soundPool?.release()
                soundPool = null
            }
        } catch (_: Exception) {
            // do nothing
        }
    }

    /**
     * Stops the current effect first. The waiting tone and the ring loop forever (-1) until
     * stopped; the other tones play once.
     */
    private fun playSoundFX(fx: Int) {
        if (soundPool == null) return
        stopSoundFx()
        var loop = 0
        if (fx == waitingTone || fx == internalRing) loop = -1
        lastPlayedStreamID = soundPool!!.play(fx, 1f, 1f, 1, loop, 1f)
    }

    /**
     * Stops only the most recently started stream.
     */
    private fun stopSoundFx() {
        soundPool?.stop(lastPlayedStreamID)
    }

}
