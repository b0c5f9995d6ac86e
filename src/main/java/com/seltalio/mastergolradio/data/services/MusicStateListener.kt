/*
 * Callback through which the player service pushes playback state changes.
 */
package com.seltalio.mastergolradio.data.services

interface MusicStateListener {
    fun onStateChanged(state: MusicState)
}
