// Stand-in for the OneSignal push SDK (its 3.x API), which does not resolve here and whose servers
// these machines can't reach: only the members that the app calls. init() keeps the settings that
// it was given, for the app's tests to read, and sends nothing anywhere.
package com.onesignal

import android.content.Context

object OneSignal {
    /** Every init() so far, in order. */
    val inits = mutableListOf<Builder>()

    fun startInit(context: Context) = Builder(context)

    enum class OSInFocusDisplayOption { Notification }

    class Builder(val context: Context) {
        var inFocusDisplay: OSInFocusDisplayOption? = null
        var unsubscribeWhenDisabled = false

        fun inFocusDisplaying(option: OSInFocusDisplayOption) = apply { inFocusDisplay = option }

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = apply { unsubscribeWhenDisabled = set }

        fun init() {
            inits.add(this)
        }
    }
}
