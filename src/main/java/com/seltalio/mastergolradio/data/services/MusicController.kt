/*
 * Playback commands, a state query and listener registration that bound clients use to drive a
 * player.
 */
package com.seltalio.mastergolradio.data.services

interface MusicController {
    fun play()
    fun stop()

    fun loadMedia(mediaUrl: String)

    fun playerState(): MusicState

    fun setOnMusicStateChangedListener(listener: MusicStateListener?)
}
