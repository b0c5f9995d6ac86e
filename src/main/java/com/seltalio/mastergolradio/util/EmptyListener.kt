/*
 * Music state listener that ignores every state change, for places where a listener is required.
 */
package com.seltalio.mastergolradio.util

import com.seltalio.mastergolradio.data.services.MusicState
import com.seltalio.mastergolradio.data.services.MusicStateListener

class EmptyListener : MusicStateListener {
    override fun onStateChanged(state: MusicState) {}
}
