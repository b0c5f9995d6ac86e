/*
 * Builds the radio app's now-playing notification. Tapping it opens the main screen, and its Play
 * and Stop buttons send their action strings to the music player service. The pending intents are
 * created once, when the class is constructed. Each buildNotification call first makes sure the
 * high-importance channel exists on Android O and later, then builds the notification on that
 * channel and returns it without posting it.
 */
package com.seltalio.mastergolradio.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.seltalio.mastergolradio.R
import com.seltalio.mastergolradio.data.services.MusicPlayerService
import com.seltalio.mastergolradio.presentation.activity.MainActivity

/** Notification channel ID to use for now playing notifications. **/
const val NOW_PLAYING_CHANNEL = "com.seltalio.mastergolradio.LIVE_RADIO"

/** Notification ID to use for the now playing notification. **/
const val NOW_PLAYING_NOTIFICATION = 1113323

/** Notification actions for play/stop sent to the music player service. */
const val ACTION_STOP = "com.seltalio.mastergolradio.STOP_ACTION"
/**
 * The Play and Stop intents differ only in these action strings, which is how the service tells
 * the two buttons apart.
 */
const val ACTION_PLAY = "com.seltalio.mastergolradio.PLAY_ACTION"

class NotificationBuilder(private val context: Context) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The pending intent */

    private val openAppPendingAction = PendingIntent.getActivity(
        context, 0, Intent(context, MainActivity::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    /** Pending button actions */

    private val playPendingAction = PendingIntent.getService(
        context, 0,
        Intent(ACTION_PLAY, null, context, MusicPlayerService::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    /**
     * Both service intents use request code 0, yet they give two separate pending intents because
     * intent matching compares the action, and the actions differ.
     */
    private val stopPendingAction = PendingIntent.getService(
        context, 0,
        Intent(ACTION_STOP, null, context, MusicPlayerService::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    /** Build the notification */

    fun buildNotification() : Notification {

        // The check runs on every build, so a channel the user has deleted is created again before
        // the notification is built.
        if (shouldCreateNowPlayingChannel()) createNowPlayingChannel()

        // Below O the channel ID is ignored and setPriority decides how prominent the notification
        // is; from O on, the channel's importance decides.
        return NotificationCompat
            .Builder(context, NOW_PLAYING_CHANNEL)
            .setContentIntent(openAppPendingAction)
            .addAction(R.drawable.ic_play, context.getString(R.string.notification_play), playPendingAction)
            .addAction(R.drawable.ic_stop, context.getString(R.string.notification_stop), stopPendingAction)
            .setContentText(context.getString(R.string.mastergol_text))
            .setContentTitle(context.getString(R.string.mastergol))
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setColor(ContextCompat.getColor(context, R.color.notification_background))
            .setColorized(true)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher_round))
            .setTicker(context.getString(R.string.notification_stop))
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
    }

    /**
     * The version test comes first and short-circuits, so the O-only channel lookup never runs on
     * older devices.
     */
    private fun shouldCreateNowPlayingChannel() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !nowPlayingChannelExists()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun nowPlayingChannelExists() =
        notificationManager.getNotificationChannel(NOW_PLAYING_CHANNEL) != null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNowPlayingChannel() {
        // This runs only when the channel is missing, so changing the name, importance or
        // description here does not alter a channel that already exists.
        val notificationChannel = NotificationChannel(
            NOW_PLAYING_CHANNEL,
            context.getString(R.string.notification_channel),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_description)
        }

        notificationManager.createNotificationChannel(notificationChannel)
    }
}
