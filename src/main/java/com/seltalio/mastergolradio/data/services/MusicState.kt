/*
 * Playback states that the player service reports to its listeners.
 */
package com.seltalio.mastergolradio.data.services

enum class MusicState { IDLE, PLAYING, STOPPED, LOADING, ERROR }
