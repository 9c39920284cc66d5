/*
 * Runs a live matching screen: it connects a Socket.IO socket, joins with the signed-in Google
 * account, receives a list of online buddies and shows them one at a time so the user can skip,
 * view or call them. Every server message on the three subscribed channels goes through one
 * listener that switches on its "event" field, and each handler changes shared state: the buddies
 * array with its cursor bIndex, isCallProcessing, and the persisted rejectCount. An outgoing call
 * is a handshake: ping, then a pong or "busy" reply or a 3.5 s timeout, and only a pong opens
 * CallScreenActivity. Incoming pings are answered, a call_request is checked against the block
 * list on a worker thread, and the call then rings in a bottom sheet. The socket connects in
 * onResume and disconnects in onPause, which also rejects any call still ringing.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teltetro.skyhighenglish.BuildConfig
import com.teltetro.skyhighenglish.MyApplication
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.databinding.ActivityOpenTalkBinding
import com.teltetro.skyhighenglish.helpers.AdLoader
import com.teltetro.skyhighenglish.helpers.DatabaseJobs
import com.teltetro.skyhighenglish.helpers.NetworkJobs
import com.teltetro.skyhighenglish.helpers.NotificationHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException
import java.util.Locale
import kotlin.math.floor
import org.json.JSONArray
import org.json.JSONObject

class OpenTalkActivity : AppCompatActivity(){
    private val allowedRejectCount=3
    private lateinit var binding: ActivityOpenTalkBinding
    private var retryCount=0
    /**
     * Cursor into buddies for the profile on screen; -1 means none. showNextProfile increments
     * before it reads, so any caller that wants to show the same entry again, or go back,
     * decrements first.
     */
    private var bIndex=-1;
    private var rejectCount=0
    private var mSocket: Socket? =null
    /**
     * Buddy JSON objects from the server, read through "_id", "name", "photo", "profileType" and
     * "publicSocketId". buddy_list_ready replaces the whole array, and join/exit events edit it in
     * place.
     */
    private var buddies: JSONArray? =null
    /**
     * Buddy chosen by beginCallEvent, read again by startPing and, once the pong arrives, by
     * call().
     */
    private var targetCallee:JSONObject?=null
    /**
     * True from the moment an incoming call_request is accepted for checking until
     * hideIncomingCallUI runs. While it is set, further pings and call requests are answered
     * "busy".
     */
    private var isCallProcessing=false
    private var account: GoogleSignInAccount? =null
    private val nj= NetworkJobs()
    /**
     * Set by the "joined" event. A value of 0 blocks the sort menu and calls to buddies whose
     * profileType is not 0.
     */
    private var myProfileType=0
    /**
     * SoundPool sound IDs come from load() and stream IDs from play(). Only the stream IDs can
     * stop playback.
     */
    private var otMusicSoundID=0
    private var otMusicStreamID=0
    private var ringStreamID=0
    private var ringSoundID=0
    private var debuggingEnabled=false
    private var prefs: SharedPreferences? =null
    private var adLoader: AdLoader? =null
    private var isMusicOn=true
    private var soundPool: SoundPool? =null
    /**
     * Time of the last accepted incoming ping. isIncomingCallPending treats the 4.5 s after it as
     * pending.
     */
    private var lastPingTime=0L
    /**
     * Payload of the call_request currently ringing. answerCall and rejectCall read it.
     */
    private var caller: JSONObject = JSONObject()
    /**
     * Starts at -1 and skipProfile increments before testing >60. The activity therefore closes on
     * the 62nd skip.
     */
    private var skipCount=-1
    private var incomingCallUI: BottomSheetDialog? =null
    private var btnAnswer:Button?=null
    private var btnReject:Button?=null
    private var myUserId=""
    private var otBuddySort=0
    /**
     * Throttle stamp for requestBuddyList. Setting it to 0 forces the next fetch through.
     */
    private var lastListQueryTime=0L
    private var ringTimer:CountDownTimer?=null
    /**
     * callId of the ringing call, or empty. onCancelCall ignores end/disconnect events for any
     * other id.
     */
    private var ringedCallId=""
    /**
     * Set by rejectCall. isInRelaxTime answers pings "busy" for 5 s after it.
     */
    private var lastRejectTime=0L
    private var tts:TextToSpeech?=null
    private var speechRateFlip=false
    /**
     * Counts blocked buddies met at the end of the list. Each profile actually shown lowers it by
     * one.
     */
    private var blockedSkipCount=0
    /**
     * Users rejected or found blocked during this activity's life. Their pings and call requests
     * get "busy". The list is not persisted.
     */
    private val rejectedUsers=ArrayList<String>()
    private var notificationHelper:NotificationHelper?=null

    companion object{
        /**
         * Static, so it survives recreation: once the user accepts the go-online dialog, later
         * onResume calls connect directly. onCreate overwrites it from the "autoStart" extra.
         */
        var otAutoStart=false
    }

    /**
     * Shared by the open_talk_event, chat_event and call_event channels. The dispatch runs on the
     * UI thread because the handlers touch views and dialogs. Events with an unlisted name are
     * ignored.
     */
    private val onOpenTalkEvent=Emitter.Listener {
        runOnUiThread(){
            val data:JSONObject=it[0] as JSONObject
            when(data.optString("event")){
                "joined"->{
                    // The join reply gives the own user id, profile type and saved sort, and is
                    // followed by the first list fetch.
                    myUserId=data.optString("userId")
                    myProfileType=data.optInt("myProfileType")
                    otBuddySort=data.optInt("otBuddySort")
                    requestBuddyList()
                }
                "sign_in_invite"->emitJoinEvent()
                "buddy_list_ready"-> onBuddyListReady(data.optJSONArray("buddies"))
                "ot_call_ping"->onCallInitPing(data)
                "ot_call_pong"->onCallInitPong()
                "busy"->onBuddyBusy()
                "call_request"-> onOtCall(data)
                "unlock_required"->showAccountLocked()
                "login_fail"->onLoginFail()
                "banned"->onOtBanned()
                "ot_temp_ban"->onOtTempBan(data)
                "disabled"->onOtDisabled()
                "disconnect"->onCancelCall(data)
                "buddy_join"-> onBuddyJoin(data.optJSONObject("buddy"))
                "buddy_exit"->{
                    // Exits are matched by user id. Joins carry the whole buddy object.
                    val userId=data.optString("userId");onBuddyExit(userId)
                }
                "insufficient_likes"->onInsufficientLikes()
                "end"->onCancelCall(data)
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and OK closes the activity.
     */
    private fun onInsufficientLikes(){
        val ad=AlertDialog.Builder(this)
        ad.setMessage(R.string.need_more_likes_msg)
        ad.setPositiveButton(R.string.ok){_,_->finish()}
        ad.setCancelable(false)
        if(!isFinishing){ad.show()}
    }

    private fun onOtTempBan(data:JSONObject){
        // "tr" is the remaining ban time in ms, floored to whole minutes and raised to at least 1.
        // For example, 150000 gives 2.5, then 2; 30000 gives 0, then 1. The minute count also
        // picks the plural form.
        var minutes: Int =floor(data.optLong("tr").toDouble()/60000).toInt()
        if(minutes<1){minutes=1}
        val ad=AlertDialog.Builder(this)
        ad.setTitle(R.string.temp_ot_ban_title)
        val fullMsg: CharSequence =resources.getQuantityString(R.plurals.ot_ban_msg,minutes,minutes)
        val sb: SpannableString = SpannableString(fullMsg)
        val color = resources.getColor(R.color.fail_color,null)
        // The localized message holds start and end markers. The span colours the text from the
        // start marker's index up to, but not including, the end marker's index.
        val startTagIndex = fullMsg.indexOf(getString(R.string.ot_ban_msg_red_start))

        // Find the index of the red end tag
        val endTagIndex = fullMsg.indexOf(getString(R.string.ot_ban_msg_red_end))
        sb.setSpan(ForegroundColorSpan(color),startTagIndex,endTagIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ad.setMessage(sb)
        ad.setPositiveButton(R.string.ok){_,_->finish()}
        ad.setCancelable(false)
        if(!isFinishing){ad.show()}
    }

    /**
     * Permanent ban: the dialog offers either an email to support or closing the screen.
     */
    private fun onOtBanned(){
        val ad=AlertDialog.Builder(this)
        ad.setTitle(R.string.ot_ban)
        ad.setMessage(R.string.permanent_ot_ban_msg)
        ad.setPositiveButton(R.string.contact_support){_,_->contactSupport()}
        ad.setNegativeButton(R.string.cancel){_,_->finish()}
        ad.setCancelable(false)
        if(!isFinishing){ad.show()}
    }

    /**
     * ACTION_SENDTO with a "mailto:" URI matches only email apps. The body is filled with the app
     * version and device id, and nothing starts when no app can handle the intent.
     */
    private fun contactSupport(){
        val intent=Intent(Intent.ACTION_SENDTO)
        intent.data=Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL,arrayOf(getString(R.string.support_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.ot_ban))
        intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.support_email_body,BuildConfig.VERSION_NAME,getAndroidId()))
        if(intent.resolveActivity(packageManager)!=null){startActivity(intent)}
    }

    /**
     * Returns "unknown_device" both when the setting is null and when reading it throws.
     */
    private fun getAndroidId():String{
        return try{
            Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID)?:"unknown_device"
        }catch (e:Exception){
            "unknown_device"
        }
    }

    /**
     * Handles both "disconnect" and "end". A stale end for another callId leaves a newer ringing
     * sheet alone. After hiding the sheet, playSoundFX resumes the background loop if conditions
     * allow.
     */
    private fun onCancelCall(data: JSONObject){
        val callId=data.optString("callId")
        if(ringedCallId==callId){
            hideIncomingCallUI()
            playSoundFX()
        }
    }

    private fun onBuddyJoin(buddyData: JSONObject?){
        if(buddyData==null){return}
        try{
            // An empty or missing list is refetched whole, with the throttle cleared, rather than
            // grown by one.
            if(buddies==null || buddies?.length()!! <1){
                lastListQueryTime=0L
                requestBuddyList()
                return
            }
            // Caps the list at 15 entries. New buddies go at the end, so bIndex still points at
            // the same profile.
            if(buddies?.length()!! >=15){return}
            buddies?.put(buddyData);setIndexTxt()
        }catch (e:Exception){}
    }

    /**
     * Removes the buddy and keeps bIndex on the same person. With bIndex=3, removing index 1 makes
     * bIndex 2, the same buddy. Removing index 3 itself makes bIndex 2, and showNextProfile then
     * moves to 3, the buddy that slid into that slot.
     */
    private fun onBuddyExit(userId:String){
        try{
            val idx=getIndexOfBuddy(userId)
            if(idx==-1){return}
            buddies?.remove(idx)
            if(idx==bIndex){bIndex -=1;showNextProfile()}
            else if(bIndex>idx){bIndex -=1}
            setIndexTxt()
        }catch(e:Exception){}
    }

    /**
     * Linear search on "_id". Returns -1 for an absent id, an empty list or any exception.
     */
    private fun getIndexOfBuddy(userId:String):Int{
        try{
            if(buddies==null || buddies?.length()==0){return -1}
            val count=buddies?.length()!!
            for (i in 0 until count){
                val buddy=buddies?.optJSONObject(i)
                if(buddy?.optString("_id")==userId){return i}
            }
        }catch (_:Exception){}
        return -1
    }

    /**
     * Same search as getIndexOfBuddy, but returns the object, or null.
     */
    private fun getBuddyById(userId:String):JSONObject?{
        try{
            if(buddies==null || buddies?.length()==0){return null}
            val count=buddies?.length()!!
            for (i in 0 until count){
                val buddy=buddies?.optJSONObject(i)
                if(buddy?.optString("_id")==userId){return buddy}
            }
        }catch (_:Exception){}
        return null
    }

    /**
     * The callee replied "busy". The ping timeout is cancelled so it does not advance a second
     * time.
     */
    private fun onBuddyBusy(){
        pingTimer.cancel()
        val msg=getString(R.string.line_busy)
        showToast(msg)
        showNextProfile()
    }

    /**
     * The callee confirmed the ping, so the outgoing call starts and the timeout is stopped.
     */
    private fun onCallInitPong(){
        call()
        pingTimer.cancel()
    }

    private fun isInRelaxTime():Boolean{
        return System.currentTimeMillis()-lastRejectTime<5000L
    }

    /**
     * Callee side of the handshake. The reply is "busy" while a call is being handled, within 5 s
     * of a rejection, on any call, or for a rejected user. Otherwise it replies with a pong
     * addressed to the sender's socket and stamps lastPingTime, which keeps isIncomingCallPending
     * true for 4.5 s while the call_request is expected.
     */
    private fun onCallInitPing(data:JSONObject){
        val from=data.optString("fromSocket")
        val fromUser=data.optString("fromUser")
        if(isCallProcessing || isInRelaxTime() || MyApplication.isOnTeleCall || MyApplication.isLineBusy.value==true || rejectedUsers.contains(fromUser)){
            val obj=JSONObject()
            obj.put("event","busy")
            obj.put("toSocket",from)
            emitOpenTalkEvent(obj)
            return
        }
        val obj=JSONObject()
        obj.put("event","ot_call_pong")
        obj.put("toSocket",from)
        emitOpenTalkEvent(obj)
        val msg=getString(R.string.incomingCall);debugMsg(msg)
        lastPingTime=System.currentTimeMillis()
    }

    private fun showPremiumCallsOnly(){
        val ad=AlertDialog.Builder(this)
        ad.setTitle(R.string.premium_calls_only_title)
        ad.setMessage(R.string.premium_calls_only)
        ad.setPositiveButton(R.string.upgrade){_,_->startActivity(Intent(this,SubsActivity::class.java))}
        ad.setNegativeButton(R.string.cancel,null)
        ad.show()
    }

    /**
     * One reusable 3.5 s timeout with no per-tick work. If neither a pong nor "busy" arrives, it
     * assumes the callee left and advances. Pong, busy and onDestroy cancel it.
     */
    private val pingTimer:CountDownTimer=object :CountDownTimer(3500,1000){
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            val msg=getString(R.string.user_left_open_talk)
            showToast(msg)
            showNextProfile()
        }
    }

    /**
     * Refuses while the line is busy. A user with myProfileType 0 cannot ping a buddy whose
     * profileType is not 0. The ping carries the own socket id and user id so the callee can
     * address its reply and check rejectedUsers.
     */
    private fun startPing(){
        if(MyApplication.isLineBusy.value==true || MyApplication.isOnTeleCall){
            val msg=getString(R.string.busy_on_call_txt);showToast(msg);return
        }
        if(targetCallee?.optInt("profileType")!=0 && myProfileType ==0){showPremiumCallsOnly();return}
        val obj=JSONObject()
        obj.put("event","ot_call_ping")
        obj.put("fromSocket",mSocket?.id())
        obj.put("fromUser",myUserId)
        obj.put("toSocket",targetCallee?.optString("publicSocketId"))
        emitOpenTalkEvent(obj);showBusyBar()
        binding.busyBarText.text=getString(R.string.pinging)
        pingTimer.start()
        pauseMusic()
    }

    private fun beginCallEvent(){
        if(MyApplication.isLineBusy.value==true || MyApplication.isOnTeleCall){
            val msg=getString(R.string.busy_on_call_txt);showToast(msg);return
        }
        // The callee is looked up by the id that showNextProfile stored in nameText's tag, not by
        // bIndex, because joins and exits shift the list. A buddy who already left just advances
        // the list.
        targetCallee=getBuddyById(binding.nameText.tag.toString())
        if(targetCallee==null){
            showNextProfile();return
        }
        // If an incoming ping was answered within the last 4.5 s, a call from that user may be
        // about to arrive, so calling out needs confirmation.
        if(isIncomingCallPending()){
            val ad=AlertDialog.Builder(this)
            val msg=String.format(getString(R.string.open_talk_force_call_msg),targetCallee?.optString("name"))
            ad.setMessage(msg)
            ad.setPositiveButton(R.string.yes){_,_-> startPing()}
            ad.setNegativeButton(R.string.cancel,null)
            ad.show()
            return
        }
        startPing()
    }

    /**
     * One listener serves every button and matches the clicked view by identity.
     */
    private val clickListener=View.OnClickListener {
        when(it){
            binding.backBtn->exitOtScreen()
            binding.callBtn->beginCallEvent()
            binding.skipBtn->skipProfile()
            binding.musicBtn->toggleMusic()
            binding.nameText->openProfile()
            binding.dp->openProfile()
            binding.nextTwBtn->setTongueTwister()
            binding.speakBtn->speakTT()
            binding.otSortBtn->showOtSortMenu()
        }
    }

    private fun onOtDisabled(){
        val msg=getString(R.string.open_talk_disabled)
        showToast(msg)
        finish()
    }

    /**
     * Zeroes the stored last service check time before closing.
     */
    private fun onLoginFail(){
        prefs?.edit()?.putLong(getString(R.string.pref_lastServiceCheckTime),0L)?.apply()
        val msg=getString(R.string.open_talk_login_fail)
        showToast(msg)
        finish()
    }

    private fun checkRejectionCount(){
        // Triggers on the fourth rejection over allowedRejectCount (3). The count is reset before the
        // thread starts, so a repeat call cannot launch a second ban request. rejectCount is
        // persisted in prefs, so rejections add up across sessions; each answered call takes one
        // back.
        if(rejectCount>allowedRejectCount){
            rejectCount=0
            // The ban request runs off the main thread. The UI step checks isFinishing/isDestroyed
            // because the activity may be gone by the time the request returns.
            Thread{
                NetworkJobs().setOtBanTime()
                runOnUiThread(){
                    if(isFinishing || isDestroyed){return@runOnUiThread}
                    val msg=getString(R.string.multiple_call_rejection)
                    showLongToast(msg)
                    finish()
                }
            }.start()
        }
    }

    /**
     * Disabled while an incoming call is pending. Sort codes 1–3 map to the three menu items, and
     * code 0 leaves none checked.
     */
    private fun showOtSortMenu(){
        if(isIncomingCallPending()){return}
        val menu=PopupMenu(this,binding.otSortBtn)
        menu.setOnMenuItemClickListener { item->
            when(item.itemId){
                // Any other item id keeps the current code but still goes through setOtBuddySort.
                R.id.item_premium->{otBuddySort=1}
                R.id.item_males->{otBuddySort=2}
                R.id.item_females->{otBuddySort=3}
            }
            setOtBuddySort()
            true
        }
        menu.inflate(R.menu.ot_buddy_sort_menu)
        when(otBuddySort){
            1->menu.menu.findItem(R.id.item_premium).isChecked=true
            2->menu.menu.findItem(R.id.item_males).isChecked=true
            3->menu.menu.findItem(R.id.item_females).isChecked=true
        }
        menu.show()
    }

    /**
     * A user with myProfileType 0 is reset to sort 0 and shown the upgrade dialog. Otherwise the
     * sort is saved over the network on a worker thread, then the list is refetched with the
     * throttle cleared. bIndex=0 becomes -1 in onBuddyListReady and 0 in showNextProfile, so the
     * first buddy shows.
     */
    private fun setOtBuddySort(){
        if(myProfileType==0){showPremiumFeatureMsg();otBuddySort=0;return}
        Thread{
            nj.setOtBuddySort(otBuddySort)
            runOnUiThread(){
                lastListQueryTime=0L
                bIndex=0
                requestBuddyList()
            }
        }.start()
    }

    private fun showPremiumFeatureMsg(){
        val ad=AlertDialog.Builder(this)
        ad.setTitle(R.string.eb_premium_title)
        ad.setMessage(R.string.premium_required_msg)
        ad.setPositiveButton(R.string.upgrade) { _, _ ->
            startActivity(Intent(this,SubsActivity::class.java))
            finish()
        }
        ad.setNegativeButton(R.string.cancel,null)
        ad.setCancelable(true)
        if(!isFinishing){ad.show()}
    }

    private fun skipProfile(){
        skipCount++
        if(skipCount>60){
            val msg=getString(R.string.too_many_skips)
            showToast(msg)
            finish()
            return
        }
        showNextProfile()
    }

    /**
     * Alternates between normal rate (1.0) and slow rate (0.3) on each press, starting normal
     * after a new twister. QUEUE_FLUSH cuts off any speech still playing, and the utterance id is
     * the current time.
     */
    private fun speakTT(){
        try{
            if(speechRateFlip){
                tts?.setSpeechRate(0.3f)
            }else{
                tts?.setSpeechRate(1.0f)
            }
            tts?.speak(binding.tongueTwisterTxt.text.toString(),TextToSpeech.QUEUE_FLUSH,null,System.currentTimeMillis().toString())
            speechRateFlip=!speechRateFlip
        }catch (e:Exception){e.printStackTrace();Toast.makeText(applicationContext,getString(R.string.tts_error), Toast.LENGTH_SHORT).show()}
    }

    /**
     * The engine is created only when none exists. The language is set to UK English inside the
     * init callback, whatever status it reports.
     */
    private fun initTts(){
        try{
            if(tts==null){
                tts= TextToSpeech(applicationContext, TextToSpeech.OnInitListener {
                    tts?.language= Locale.UK
                })
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Called from onPause. onResume creates a fresh engine through initTts.
     */
    private fun destroyTts(){
        try{
            tts?.shutdown()
            tts=null
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Blocked during a pending or ringing call, because it opens another activity. The profile is
     * found by the id in nameText's tag.
     */
    private fun openProfile(){
        if(isIncomingCallPending() || isCallProcessing){val msg=getString(R.string.try_again_after_call);showToast(msg);return}
        val profile=getBuddyById(binding.nameText.tag.toString())
        if(profile==null){val msg=getString(R.string.error);showToast(msg);return}
        val intent=Intent(this,ProfileViewerActivity::class.java)
        intent.putExtra("userID",profile.optString("_id"))
        intent.putExtra("name",profile.optString("name"))
        intent.putExtra("photo",profile.optString("photo"))
        startActivity(intent)
    }

    /**
     * Starts the looping background music (loop -1) at volume 0.4, or 0.1 when TalkBack is on. It
     * plays only with music enabled, isLineBusy exactly false and no incoming call being handled;
     * otherwise the loop is stopped. The pool has a single stream, so music and ring do not
     * overlap.
     */
    private fun playSoundFX(){
            if (soundPool==null || isFinishing || MyApplication.isOnTeleCall) {return}
            val vol=if(isTalkBackOn()){0.1f}else{0.4f}
            if (isMusicOn && MyApplication.isLineBusy.value==false && !isCallProcessing) {
                otMusicStreamID=soundPool?.play(otMusicSoundID, vol, vol, 1, -1, 1.0f)!!
                return
            }
            pauseMusic()
    }

    /**
     * Loops until pauseRing stops ringStreamID. It is started by showIncomingCallUI and stopped
     * through hideIncomingCallUI.
     */
    private fun playRing(){
        if(soundPool==null || isFinishing){return}
        val vol=if(isTalkBackOn()){0.1f}else{0.4f}
        ringStreamID=soundPool?.play(ringSoundID, vol, vol, 1, -1, 1.0f)!!
    }

    /**
     * The choice is saved at once, so loadPrefs restores it on the next resume.
     */
    private fun toggleMusic(){
        isMusicOn=!isMusicOn
        updateUI()
        playSoundFX()
        prefs?.edit()?.putBoolean(getString(R.string.pref_isOtMusicEnabled),isMusicOn)?.apply()
    }

    /**
     * Switches off the app's own do-not-disturb preference, with a toast, so calls can come in. If
     * the incoming-call notification channel is disabled, it opens the notification settings and
     * closes the activity.
     */
    private fun checkForDND(){
        if(prefs?.getBoolean(getString(R.string.pref_dnd),false)==true){
            val msg=getString(R.string.disabling_dnd)
            showToast(msg)
            prefs?.edit()?.putBoolean(getString(R.string.pref_dnd),false)?.apply()
        }
        if(notificationHelper?.isNotificationChannelEnabled(NotificationHelper.INCOMING_CALL_CHANNEL_ID)==false){
            val msg=getString(R.string.enable_call_notification)
            showToast(msg)
            openNotificationSettings()
            finish();return
        }
    }

    /**
     * Opens this app's notification settings, passing the package through the standard extra and
     * the "app_package"/"app_uid" extras. Shows an error toast if no activity handles the intent.
     */
    private fun openNotificationSettings(){
        try{
            val intent=Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE,packageName)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        }
        catch (e:Exception){
            val msg=getString(R.string.error);showToast(msg)
        }
    }

    private fun updateUI(){
        if(isMusicOn){
            binding.musicBtn.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_music))
        }else{
            binding.musicBtn.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_music_off))
        }
    }

    /**
     * Shown when the list is empty or missing: the busy bar shows a waiting text, and a tongue
     * twister offers practice while music is off.
     */
    private fun showWaiting(){
        showBusyBar()
        binding.busyBarText.text=getString(R.string.ot_waiting_msg)
        setTongueTwister()
        binding.tongueTwisterUI.visibility=View.VISIBLE
        pauseMusic()
    }

    private fun setTongueTwister(){
        val texts= arrayOf(
            "Sheep should sleep in a shed.",
            "Zebras zig and zebras zag.",
            "The blue bluebird blinks.",
            "Four fine fresh fish for you.",
            "He threw three balls.",
            "Greek grapes, Greek grapes, Greek grapes.",
            "Cooks cook cupcakes quickly.",
            "A big black bear sat on a big black rug.",
            "Rory’s lawn rake rarely rakes really right.",
            "Kitty caught the kitten in the kitchen.",
            "We surely shall see the sunshine soon.",
            "Six slimy snails slid slowly seaward",
            "Four furious friends fought for the phone.",
            "Which wristwatches are Swiss wristwatches?",
            "The sixth sick sheikh’s sixth sheep’s sick.",
            "Pad kid poured curd pulled cod.",
            "Seventy-seven benevolent elephants.",
            "Six sleek swans swam swiftly southwards.",
            "Betty’s big bunny bobbled by the blueberry bush.",
            "I looked right at Larry’s rally and left in a hurry.",
            "Fresh fried fish, fish fresh fried, fried fish fresh, fish fried fresh.",
            "Give papa a cup of proper coffee in a copper coffee cup.",
            "Any noise annoys an oyster, but a noisy noise annoys an oyster more.",
            "How many yaks could a yak pack, pack if a yak pack could pack yaks?",
            "If two witches were watching two watches, which witch would watch which watch?",
            "If a black bug bleeds black blood, what colour blood does a blue bug bleed?",
            "Swan swam over the sea, swim, swan, swim! Swan swam back again well swum, swan!",
            "Whether the weather is warm, whether the weather is hot, we have to put up with the weather, whether we like it or not.",
            "If you must cross a course cross cow across a crowded cow crossing, cross the cross coarse cow across the crowded cow crossing carefully.",
            "A tutor who tooted the flute tried to tutor two tooters to toot. Said the two to the tutor, “Is it harder to toot or to tutor two tooters to toot?”",
            "Chester cheetah chews a chunk of cheap cheddar cheese. If the chunk of cheese chunked Chester cheetah, What would Chester cheetah chew and chunk on?"
        )
        // The pick is random, so the same twister can come up twice in a row. Resetting
        // speechRateFlip makes the next speak use the normal rate.
        val randomIndex = texts.indices.random()
        binding.tongueTwisterTxt.text=texts[randomIndex]
        speechRateFlip=false
    }

    /**
     * A null list comes both from the server and from requestBuddyList when signed out or
     * throttled. It clears buddies and shows the waiting screen.
     */
    private fun onBuddyListReady(bList:JSONArray?){
        buddies=bList
        if(bList==null || bList.length() ==0){showWaiting();return}
        // Keeps the position across refreshes. With bIndex 4 and a new list of 10, bIndex becomes
        // 3 and showNextProfile shows 4 again. With a new list of 3, it becomes -1 and shows 0.
        if(bIndex >=bList.length()){bIndex =-1;}
        else{bIndex--}
        showNextProfile()
        playSoundFX()
    }

    /**
     * Advances the cursor, clamping negatives to 0; the long-press skip can leave -1 or -2. Past
     * the end it vibrates and refetches. The block-list lookup runs on a worker thread, and only
     * its result touches the UI.
     */
    private fun showNextProfile(){
        bIndex++
        if(bIndex <0){bIndex =0}
        showBusyBar()
        if(buddies==null || buddies?.length()!! <=0){requestBuddyList();return}
        if(bIndex>= buddies?.length()!!){
           vibratePhone(45)
           requestBuddyList()
           return
        }
        val profile=buddies?.optJSONObject(bIndex)
        if(profile==null){return}
        Thread{
            val isBlocked= DatabaseJobs().isInBlockList(profile.optString("_id"))
            runOnUiThread(){
                if(isFinishing){return@runOnUiThread}
                if(isBlocked){
                    //blocked
                    addToRejectedUsers(profile.optString("_id"))
                    // A blocked buddy with more entries after it is skipped silently. A blocked
                    // buddy at the end counts toward blockedSkipCount, and a count of 2 closes the
                    // screen.
                    val stayOn= buddies!=null && bIndex<buddies?.length()!! -1
                    if(stayOn){
                        showNextProfile();return@runOnUiThread
                    }
                    blockedSkipCount++
                    if(blockedSkipCount>=2){
                        val msg=getString(R.string.only_blocked_users_are_online)
                        showToast(msg);finish();return@runOnUiThread
                    }
                    showNextProfile()
                }else{
                    //not blocked
                    setPhoto(profile.optString("photo"),profile.optString("gender"))
                    binding.nameText.text=profile.optString("name")
                    // The tag holds the id that beginCallEvent and openProfile use to find this
                    // buddy again.
                    binding.nameText.tag=profile.optString("_id")
                    binding.aboutText.text=profile.optString("aboutText")
                    binding.nationalityText.text=profile.optString("country")
                    binding.languageText.text=profile.optString("nativeLanguage")
                    binding.genderText.text=profile.optString("gender")
                    // profileType 0 gets the positive call button and no badge. Any other value
                    // gets the block-style button, which matches the premium gate in startPing.
                    // Type 1 shows the premium badge and type 2 the gold badge.
                    val profileType=profile.optInt("profileType")
                    if(profileType==0){
                        binding.callBtn.setBackgroundResource(R.drawable.ripple_btn_positive)
                        binding.premiumBadge.visibility=View.GONE
                    }else{
                        binding.callBtn.setBackgroundResource(R.drawable.ripple_btn_block)
                        binding.premiumBadge.visibility=View.VISIBLE
                        if(profileType==1){
                            binding.premiumBadge.setText(R.string.premium_member_badge_txt)
                            binding.premiumBadge.background=AppCompatResources.getDrawable(this,R.drawable.premium_badge_bg)
                        }else if(profileType==2){
                            binding.premiumBadge.setText(R.string.gold_member_badge_txt)
                            binding.premiumBadge.background=AppCompatResources.getDrawable(this,R.drawable.gold_badge_bg)
                        }
                    }
                    setIndexTxt()
                    loadCounters(profile)
                    showProfileUI()
                    if(blockedSkipCount !=0){blockedSkipCount--}
                }
            }
        }.start()
    }

    /**
     * The position is 1-based, e.g. "3 of 12" for bIndex 2.
     */
    private fun setIndexTxt(){
        val text = getString(R.string.ot_buddy_index,bIndex+1,buddies?.length())
        binding.buddyIndexTxt.text=text
    }

    /**
     * A like percentage is computed only with more than 3 votes, and shown only with more than 10
     * votes or at least 65%. Likes 4, dislikes 1 give 80%, shown in the most-liked colour. Likes
     * 2, dislikes 3 give 40%, shown as "---" in the most-disliked colour, since there are more
     * than 4 votes and under 50%. The accessibility text uses lkp, which stays 0 with 3 or fewer
     * votes.
     */
    private fun loadCounters(profile: JSONObject?){
        if(profile==null){return}
        val likes=profile.optInt("likes")
        val dislikes=profile.optInt("dislikes")
        val calls=profile.optInt("calls")
        binding.callCountOt.text=calls.toString()
        var lkp:Double=0.0
        val totalLks=(likes+dislikes)
        if(totalLks>3){
            lkp=(likes.toDouble()/ totalLks.toDouble())*100.0
            binding.likeCountOt.text=if(totalLks>10 || lkp >=65.0){getString(R.string.percentage,lkp)}else{"---"}
        }else{binding.likeCountOt.text="---"}
        val typedValue= TypedValue()
        if(lkp>=80){
            theme.resolveAttribute(R.attr.mostLikedColor,typedValue,true)
        }else if(totalLks>4 && lkp<50){
            theme.resolveAttribute(R.attr.mostDislikedColor,typedValue,true)
        }else{
            theme.resolveAttribute(R.attr.main_text_color,typedValue,true)
        }
        binding.likeCountOt.setTextColor(typedValue.data)
        binding.callCountLabelOt.text=resources.getQuantityString(R.plurals.calls,calls)
        val accessibilityTxt=resources.getQuantityString(R.plurals.calls_accessibility,calls,calls)
        binding.callCounterLayoutOt.contentDescription=accessibilityTxt
        val accessLikeCount=getString(R.string.likes_ot_accessibility,lkp)
        binding.likeCounterLayoutOt.contentDescription=accessLikeCount
    }

    private fun showAccountLocked(){
        val ad=AlertDialog.Builder(this)
        ad.setTitle(R.string.too_many_call_rejections)
        ad.setMessage(R.string.account_locked_msg)
        ad.setPositiveButton(R.string.upgrade){_,_->startActivity(Intent(this,SubsActivity::class.java));finish()}
        ad.setNegativeButton(R.string.cancel){_,_-> finish()}
        ad.setCancelable(false)
        if(!isFinishing){ad.show()}
    }

    /**
     * Replies go out on the "call_event" channel. isCallProcessing is set before the worker
     * starts, so a second request in the meantime is answered "busy". After the block/mute lookup,
     * the line state is checked again because a call may have started meanwhile. A blocked or
     * muted caller gets "dnd". The flag is cleared only if no sheet is already showing.
     */
    private fun onOtCall(data:JSONObject){
        val fromUser=data.optString("fromUser")
        if(MyApplication.isOnTeleCall || MyApplication.isLineBusy.value==true || isCallProcessing || rejectedUsers.contains(fromUser)){
            val obj=JSONObject()
            obj.put("event","busy")
            obj.put("toSocket",data.optString("socket_id"))
            mSocket?.emit("call_event",obj)
            return
        }
        isCallProcessing=true
        Thread{
            val isBlocked=DatabaseJobs().isBlockedOrMuted(fromUser)
            runOnUiThread(){
                if(isFinishing){return@runOnUiThread}
                if(MyApplication.isOnTeleCall || MyApplication.isLineBusy.value==true){
                    val obj=JSONObject()
                    obj.put("event","busy")
                    obj.put("toSocket",data.optString("socket_id"))
                    mSocket?.emit("call_event",obj)
                    if(incomingCallUI?.isShowing!=true){isCallProcessing=false}
                    return@runOnUiThread
                }
                if(isBlocked){
                    addToRejectedUsers(fromUser)
                    val obj=JSONObject()
                    obj.put("event","dnd")
                    obj.put("toSocket",data.optString("socket_id"))
                    mSocket?.emit("call_event",obj)
                    if(incomingCallUI?.isShowing!=true){isCallProcessing=false}
                    return@runOnUiThread
                }
                showIncomingCallUI(data)
            }
        }.start()
    }

    /**
     * Listeners are detached first so a late tap cannot answer or reject twice. Clearing
     * ringedCallId makes later end events for this call no-ops. The ring timer and ring sound
     * stop, and the processing flag is released.
     */
    private fun hideIncomingCallUI(){
        btnAnswer?.setOnClickListener(null)
        btnReject?.setOnClickListener(null)
        incomingCallUI?.dismiss()
        binding.callOrSkipParent.visibility=View.VISIBLE
        ringedCallId=""
        releaseRingTimer()
        pauseRing()
        isCallProcessing=false
    }

    /**
     * Reuses one BottomSheetDialog but inflates a fresh layout for each call. The sheet cannot be
     * cancelled, so only the buttons or the ring timer close it. The badge and label change only
     * when the caller is in the current list.
     */
    private fun showIncomingCallUI(callData:JSONObject){
       caller=callData
       vibratePhone(150)
       ringedCallId=caller.optString("callId")
       binding.callOrSkipParent.visibility=View.INVISIBLE
       if(incomingCallUI==null){
            incomingCallUI=BottomSheetDialog(this)
       }
       val dialogUI=layoutInflater.inflate(R.layout.ot_incoming_call_ui,binding.root,false)
       incomingCallUI?.setContentView(dialogUI)
       incomingCallUI?.setCancelable(false)
       btnAnswer=dialogUI.findViewById(R.id.answer_btn)
       btnReject=dialogUI.findViewById(R.id.reject_btn)
       val name=dialogUI.findViewById<TextView>(R.id.caller_name)
       val dp=dialogUI.findViewById<ImageView>(R.id.caller_dp)
       try{Glide.with(this).load(caller.optString("photo")).placeholder(R.drawable.circle).apply(
           RequestOptions.circleCropTransform()).into(dp)}catch (e:Exception){}
       name.text=caller.optString("name")
       btnAnswer?.setOnClickListener { answerCall() }
       btnReject?.setOnClickListener{rejectCall()}
       val buddy=getBuddyById(callData.optString("fromUser"))
       if(buddy!=null){
           val premiumBadge=dialogUI.findViewById<ImageView>(R.id.call_ui_premium_badge)
           val callTypeLabel=dialogUI.findViewById<TextView>(R.id.call_type_label)
           if(buddy.optInt("profileType")==0){
               premiumBadge.visibility=View.GONE
               callTypeLabel.setText(R.string.incomingCall)
           }else{
               premiumBadge.visibility=View.VISIBLE
               callTypeLabel.setText(R.string.premium_call)
           }
       }
       // Tells the caller this device is ringing and starts the ring sound at once. The sheet
       // appears after 350 ms, and the ring timer starts only then; both are skipped if the
       // activity is finishing.
       val obj=JSONObject()
       obj.put("event","ring")
       obj.put("toSocket",caller.optString("socket_id"))
       mSocket?.emit("call_event",obj)
       playRing()
       Handler(Looper.getMainLooper()).postDelayed({
           if(isFinishing){return@postDelayed}
           incomingCallUI?.show()
           startRingTimer()
       },350)
    }

    /**
     * Hiding first stops the ring and releases isCallProcessing. The caller's socket id and user
     * id are passed to CallScreenActivity with mode "incoming". Each answered call takes one off
     * rejectCount, never below 0.
     */
    private fun answerCall(){
        hideIncomingCallUI()
        val intent=Intent(this,CallScreenActivity::class.java)
        intent.putExtra("photo",caller.optString("photo"))
        intent.putExtra("friendsSocketId",caller.optString("socket_id"))
        intent.putExtra("mode","incoming")
        intent.putExtra("name",caller.optString("name"))
        intent.putExtra("time",caller.optLong("time"))
        intent.putExtra("callType",caller.optString("callType"))
        intent.putExtra("friends_ID",caller.optString("fromUser"))
        intent.action=getString(R.string.answer_call)
        vibratePhone(50)
        if(rejectCount>0){rejectCount--}
        startActivity(intent)
    }

    /**
     * The order matters: the caller is recorded as rejected and counted, then notified and the
     * sheet hidden, then checkRejectionCount may start a ban and close the screen. lastRejectTime
     * opens the 5 s window in which pings are answered "busy".
     */
    fun rejectCall(){
        val msg=getString(R.string.call_rejection_warning);showToast(msg)
        val fromUser=caller.optString("fromUser")
        addToRejectedUsers(fromUser)
        rejectCount++
        val obj=JSONObject()
        obj.put("event","reject")
        obj.put("toSocket",caller.optString("socket_id"))
        mSocket?.emit("call_event",obj)
        hideIncomingCallUI()
        checkRejectionCount()
        vibratePhone(50)
        playSoundFX()
        lastRejectTime=System.currentTimeMillis()
    }

    private fun addToRejectedUsers(userId:String){
        if(rejectedUsers.contains(userId)){return}
        rejectedUsers.add(userId)
    }

    /**
     * Replaces any running timer with a new OpenTalkRingTimer bound to this activity.
     */
    private fun startRingTimer(){
        releaseRingTimer()
        ringTimer=OpenTalkRingTimer(this)
        ringTimer?.start()
    }

    private fun releaseRingTimer(){
        if(ringTimer==null){return}
        ringTimer?.cancel();ringTimer=null
    }

    /**
     * From API 31 the vibrator comes from VibratorManager, and before that from the older service.
     * The effect is a one-shot of dur ms at default amplitude.
     */
    fun vibratePhone(dur:Long){
        val vibrator:Vibrator
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            val vibratorManager=getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibrator=vibratorManager.defaultVibrator
        }else{
            @Suppress("DEPRECATION")
            vibrator=getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        vibrator.vibrate(VibrationEffect.createOneShot(dur,VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * Runs when the pong arrives, possibly after the line became busy, so the check repeats. The
     * callee's public socket id goes to CallScreenActivity as openTalkSocketId, with mode
     * "outgoing" and a voice call.
     */
    private fun call(){
        if(MyApplication.isLineBusy.value==true || MyApplication.isOnTeleCall){
            val msg=getString(R.string.busy_on_call_txt);showToast(msg);return
        }
        if(targetCallee==null){
            showNextProfile();return
        }
        val intent=Intent(this,CallScreenActivity::class.java)
        intent.putExtra("friends_ID",targetCallee?.optString("_id"))
        intent.putExtra("mode","outgoing")
        intent.putExtra("callType","voice_call")
        intent.putExtra("photo",targetCallee?.optString("photo"))
        intent.putExtra("name",targetCallee?.optString("name"))
        intent.putExtra("openTalkSocketId",targetCallee?.optString("publicSocketId"))
        startActivity(intent)
    }

    /**
     * Hides the profile and the tongue twister and shows the default loading text. Callers that
     * need another text set it afterwards.
     */
    private fun showBusyBar(){
        hideProfileUI()
        binding.busyBarText.text=getString(R.string.loading)
        binding.busyBar.visibility=View.VISIBLE
    }

    /**
     * Only the generic no-photo URL is swapped for a gender-specific default. Other gender values
     * keep the generic image. A null URL leaves the previous photo.
     */
    private fun setPhoto(url: String?,gender:String){
        if(url==null){return};var uri=url
        if(uri==MyApplication.NO_DP_URL){
            when(gender){
                "female"->uri=MyApplication.NO_DP_URL_FEMALE
                "male"-> uri=MyApplication.NO_DP_URL_MALE
            }
        }
        try{
            val requestBuilder=Glide.with(this).load(uri).placeholder(R.drawable.circle)
                .apply(RequestOptions.circleCropTransform())
            requestBuilder.into(binding.dp)
            val anim=AnimationUtils.loadAnimation(this,R.anim.pulse)
            binding.dp.animation=anim
            binding.dp.animate()
        }catch(e:Exception){e.printStackTrace()}
    }

    /**
     * Call and skip stay disabled for 300 ms after a profile appears. They are enabled again only
     * if isLineBusy is exactly false; the isLineBusy observer also re-enables them.
     */
    private fun showProfileUI(){
        binding.callBtn.isEnabled=false
        binding.skipBtn.isEnabled=false
        binding.busyBar.visibility=View.GONE
        binding.callOrSkipParent.visibility=View.VISIBLE
        binding.profileLayout.visibility=View.VISIBLE
        binding.tongueTwisterUI.visibility=View.GONE
        Handler(Looper.getMainLooper()).postDelayed({
            if(MyApplication.isLineBusy.value==false) {
                binding.callBtn.isEnabled = true
                binding.skipBtn.isEnabled = true
            }
        },300)
    }

    /**
     * Without an account, or within 1500 ms of the last fetch, the list is reported as null
     * instead of fetched. A fetch at 10000 ms blocks any until 11500 ms.
     */
    private fun requestBuddyList(){
        if(account==null)
            {onBuddyListReady(null);return}
        if(System.currentTimeMillis()-lastListQueryTime<1500L){
            onBuddyListReady(null);return
        }
        lastListQueryTime=System.currentTimeMillis()
        val obj=JSONObject()
        obj.put("event","buddy_list_fetch_request")
        obj.put("email",account?.email)
        emitOpenTalkEvent(obj)
    }

    private fun showToast(s:String){
        if(isFinishing){return}
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show()
    }

    /**
     * Shown only when the debug-data preference is on.
     */
    private fun debugMsg(msg:String){
        if(!debuggingEnabled){return}
        showToast(msg)
    }

    fun showLongToast(s:String){
        if(isFinishing){return}
        Toast.makeText(this,s,Toast.LENGTH_LONG).show()
    }

    /**
     * The socket is created here but connects only later, through startOpenTalk in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and display on non-secure screens.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE)
        binding= ActivityOpenTalkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        notificationHelper= NotificationHelper(this)
        account=GoogleSignIn.getLastSignedInAccount(this)
        prefs= PreferenceManager.getDefaultSharedPreferences(this)
        createSocket()
        createSoundPool()
        binding.skipBtn.setOnClickListener(clickListener)
        binding.callBtn.setOnClickListener(clickListener)
        binding.nameText.setOnClickListener(clickListener)
        binding.nextTwBtn.setOnClickListener(clickListener)
        binding.backBtn.setOnClickListener(clickListener)
        binding.musicBtn.setOnClickListener(clickListener)
        binding.otSortBtn.setOnClickListener(clickListener)
        binding.dp.setOnClickListener(clickListener)
        binding.speakBtn.setOnClickListener(clickListener)
        // While another call holds the line, music stops and call/skip are hidden. When it clears,
        // they return if a profile is on screen, and the music may resume.
        MyApplication.isLineBusy.observe(this, Observer{
            if(it){
                pauseMusic()
                binding.dp.clearAnimation()
                binding.callOrSkipParent.visibility=View.GONE
                return@Observer
            }
            if(binding.profileLayout.visibility==View.VISIBLE){
                binding.callOrSkipParent.visibility=View.VISIBLE
                playSoundFX()
            }
            binding.callBtn.isEnabled=true
            binding.skipBtn.isEnabled=true
        })
        adLoader= AdLoader(this,AdLoader.AD_SCREEN_OPEN_TALK)
        adLoader?.loadBannerAd(binding.adView)
        onBackPressedDispatcher.addCallback(this,object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                exitOtScreen()
            }
        })
        // Long-press goes back one profile: bIndex 5 becomes 3, then showNextProfile shows 4.
        binding.skipBtn.setOnLongClickListener {
            bIndex -=2
            showNextProfile()
            return@setOnLongClickListener true
        }
        otAutoStart=intent.getBooleanExtra("autoStart",false)
     }

    /**
     * Leaving during a pending incoming call asks first, and showExitDialog counts the exit as a
     * rejection.
     */
    private fun exitOtScreen(){
        if(isIncomingCallPending()){showExitDialog();return}
        finish()
    }

    private fun hideProfileUI(){
        binding.callOrSkipParent.visibility=View.GONE;binding.profileLayout.visibility=View.GONE;binding.tongueTwisterUI.visibility=View.GONE;binding.dp.clearAnimation()
    }

    /**
     * Sent after the server's "sign_in_invite". While the socket is not connected it retries every
     * 1 s, and it errors out once retryCount reaches 5; this class does not reset the count. The
     * join sends the account email and a password from NetworkJobs.
     */
    private fun emitJoinEvent(){
        if(retryCount==5){onEbError();return}
        showBusyBar()
        if(mSocket?.connected()!=true){
            retryCount++
            val handler=Handler(Looper.getMainLooper())
            handler.postDelayed({emitJoinEvent()},1000)
            return
        }
        if(account==null){onEbError();return}
        val obj=JSONObject()
        obj.put("event","join")
        obj.put("email",account?.email)
        obj.put("password",nj.generatePassword())
        emitOpenTalkEvent(obj)
    }

    /**
     * Closes at once while another call holds the line. Prefs load before checkRejectionCount so
     * the stored rejections are tested. startOpenTalk then connects directly or after the
     * go-online dialog.
     */
    override fun onResume() {
        super.onResume()
        if(MyApplication.isLineBusy.value==true || MyApplication.isOnTeleCall){
            val msg=getString(R.string.busy_on_call_txt);showToast(msg)
            finish();return
        }
        loadPrefs()
        checkRejectionCount()
        checkForDND()
        checkRingerMode()
        startOpenTalk()
        notificationHelper?.cancelNotification(NotificationHelper.OT_NOTIFICATION_ID)
        updateUI()
        initTts()
    }

    /**
     * rejectPendingCall runs before savePrefs so a call dropped by leaving is stored as a
     * rejection. Disconnecting here means no events reach a paused screen.
     */
    override fun onPause() {
        rejectPendingCall();disconnectSocket();pauseMusic();destroyTts()
        resetLastOtNotificationTime()
        savePrefs()
        super.onPause()
    }

    override fun onDestroy() {
        disconnectSocket();releaseSoundPool();pingTimer.cancel();releaseRingTimer()
        super.onDestroy()
    }

    /**
     * Only rejectCount is saved here. The music setting is saved in toggleMusic.
     */
    private fun savePrefs(){
        prefs?.edit()?.putInt(getString(R.string.pref_otRejectCount),rejectCount)?.apply()
    }

    private fun loadPrefs(){
        rejectCount=prefs?.getInt(getString(R.string.pref_otRejectCount),0)?:0
        isMusicOn=prefs?.getBoolean(getString(R.string.pref_isOtMusicEnabled),true)==true
        debuggingEnabled=prefs?.getBoolean(getString(R.string.pref_showDebugData),false)==true
    }

    /**
     * Acts only when the sheet is showing and a call is being handled.
     */
    private fun rejectPendingCall(){
        if(incomingCallUI?.isShowing!=true || !isCallProcessing){return}
        rejectCall()
    }

    private fun resetLastOtNotificationTime(){
            val prefs= PreferenceManager.getDefaultSharedPreferences(this)
            prefs.edit().putLong(getString(R.string.pref_lastOtNotificationTime),0L).apply()
    }

    private fun pauseMusic(){soundPool?.stop(otMusicStreamID)}

    private fun pauseRing(){soundPool?.stop(ringStreamID)}

    /**
     * Music enabled in prefs is switched off for this session when the ringer is silent or
     * vibrate. This is not saved, so loadPrefs restores the stored choice.
     */
    private fun checkRingerMode(){
        if(!isMusicOn){return}
        val audioManager=getSystemService(AUDIO_SERVICE) as AudioManager
        isMusicOn=audioManager.ringerMode==AudioManager.RINGER_MODE_NORMAL
    }

    /**
     * The first entry asks for consent. Accepting sets the static otAutoStart, so later resumes
     * skip the dialog.
     */
    private fun startOpenTalk(){
        if(otAutoStart){
            connectSocket()
            return
        }
        val ad=AlertDialog.Builder(this)
        ad.setTitle(R.string.start_ot_title)
        ad.setMessage(R.string.ot_first_time_msg)
        ad.setPositiveButton(R.string.go_online){_,_->
            connectSocket()
            otAutoStart=true
        }
        ad.setNegativeButton(R.string.cancel){_,_->finish()}
        ad.setCancelable(false)
        if(!isFinishing){ad.show()}
    }

    private fun emitOpenTalkEvent(data:JSONObject){mSocket?.emit("open_talk_event",data)}

    /**
     * Websocket transport only, with no upgrade, the API key in the handshake auth map and a 1 s
     * reconnection delay. A malformed URL shows an error and closes the activity.
     */
    private fun createSocket(){
        try{
            val options= IO.Options()
            options.auth=getApiKeyForSocketIO()
            options.transports= arrayOf("websocket")
            options.upgrade=false
            options.reconnectionDelay=1000
            mSocket=IO.socket(MyApplication.CHAT_API_URL,options)
        }catch (e:URISyntaxException){onEbError()}
    }

    private fun onEbError(){
        val msg=getString(R.string.error);showToast(msg)
        finish()
    }

    /**
     * Returns when already connected, so listeners are not registered twice. Connecting leads to
     * the server's sign_in_invite, which starts emitJoinEvent.
     */
    private fun connectSocket(){
        if(mSocket?.connected()==true){return}
        mSocket?.on("open_talk_event",onOpenTalkEvent)
        mSocket?.on("chat_event",onOpenTalkEvent)
        mSocket?.on("call_event",onOpenTalkEvent)
        mSocket?.connect()
    }

    /**
     * Listeners are removed before disconnecting so late events do not reach this activity.
     */
    private fun disconnectSocket(){
        mSocket?.off("open_talk_event",onOpenTalkEvent)
        mSocket?.off("chat_event",onOpenTalkEvent)
        mSocket?.off("call_event",onOpenTalkEvent)
        mSocket?.disconnect()
    }

    /**
     * An anonymous HashMap subclass filled in its initializer with the single "api_key" entry.
     */
    private fun getApiKeyForSocketIO():Map<String,String> {
        return object:HashMap<String,String>(){init{put("api_key",nj.getApiKey())}}
    }

    /**
     * True for 4.5 s after an accepted incoming ping.
     */
    private fun isIncomingCallPending():Boolean{return System.currentTimeMillis()-lastPingTime <4500}

    private fun showExitDialog(){
        val ad=AlertDialog.Builder(this)
        ad.setMessage(R.string.open_talk_exit_confirmation_msg)
        // Leaving here counts as a rejection, and finish() leads to onPause, which saves it.
        ad.setPositiveButton(R.string.exit){_, which ->rejectCount++;finish()}
        ad.setNegativeButton(R.string.stay,null)
        ad.show()
    }

    /**
     * Media audio with a single stream, and both sounds loaded up front. Any failure is swallowed,
     * leaving the pool or sound IDs unset.
     */
    private fun createSoundPool(){
        try{
            val audioAttributes= AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(
                AudioAttributes.CONTENT_TYPE_MUSIC).build()
            soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build() ?: return
            otMusicSoundID=soundPool?.load(this,R.raw.ot_loop,1)!!
            ringSoundID=soundPool?.load(this,R.raw.ot_call_ring,1)!!
        }catch (e:Exception){}
    }

    /**
     * Stops both streams before releasing, and nulls the pool so playSoundFX and playRing return
     * early.
     */
    private fun releaseSoundPool(){
        try{
            if(soundPool!=null){
                pauseMusic();pauseRing()
                soundPool?.release()
                soundPool=null
            }
        }catch (e:Exception){}
    }

    /**
     * TalkBack is taken as touch exploration on with accessibility enabled. Any error counts as
     * off.
     */
    private fun isTalkBackOn():Boolean{
        try{
            val accessibilityManager=getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
            return accessibilityManager.isTouchExplorationEnabled && accessibilityManager.isEnabled
        }catch (e:Exception){return false}
    }
}
