/*
 * Counts down 15 seconds in one-second ticks for the ringing screen. Once 7 seconds or less
 * remain, it warns with a long toast and a short vibration; when time runs out, it rejects the
 * call.
 */
package com.teltetro.skyhighenglish.activities

import android.os.CountDownTimer
import com.teltetro.skyhighenglish.R

internal class OpenTalkRingTimer(private val activity: OpenTalkActivity) :
  CountDownTimer(15000L, 1000L) {
  private var hasDisplayedMessage = false

  override fun onTick(millisUntilFinished: Long) {
    if (millisUntilFinished <= 7000L && !hasDisplayedMessage) {
      // Display your toast message
      val message = activity.getString(R.string.long_ring_warning)
      activity.showLongToast(message)
      activity.vibratePhone(100L)
      hasDisplayedMessage = true // Ensure message is displayed only once
    }
  }

  override fun onFinish() {
    activity.rejectCall()
  }
}
