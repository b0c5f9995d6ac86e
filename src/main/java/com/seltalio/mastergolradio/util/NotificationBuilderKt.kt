@file:JvmName("NotificationBuilderKt")

package com.seltalio.mastergolradio.util

/** Notification channel ID to use for now playing notifications. **/
const val NOW_PLAYING_CHANNEL = "com.seltalio.mastergolradio.LIVE_RADIO"

/** Notification ID to use for the now playing notification. **/
const val NOW_PLAYING_NOTIFICATION = 1113323

/** Notification actions for play/stop sent to the music player service. */
const val ACTION_STOP = "com.seltalio.mastergolradio.STOP_ACTION"
/**
 * These actions are the only thing that distinguishes the play and stop pending intents, so they
 * must stay different.
 */
const val ACTION_PLAY = "com.seltalio.mastergolradio.PLAY_ACTION"
