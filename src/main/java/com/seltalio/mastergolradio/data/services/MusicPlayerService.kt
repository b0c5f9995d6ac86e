/*
 * Streams an HTTP audio URL through ExoPlayer as a started and bound Android service and reports
 * playback state to a single listener. Clients store a URL with loadMedia, then call play, which
 * stops if the shared state is PLAYING and otherwise builds a media source, prepares it and sets
 * playWhenReady. ExoPlayer callbacks map player states onto MusicState and push every change to
 * the listener. The state and listener live in the companion object, so a new service instance
 * starts from the values left by the previous one. Binding moves the service to the foreground and
 * immediately sends the current state.
 */
package com.seltalio.mastergolradio.data.services

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.seltalio.mastergolradio.R
import com.seltalio.mastergolradio.util.ACTION_PLAY
import com.seltalio.mastergolradio.util.ACTION_STOP
import com.seltalio.mastergolradio.util.EmptyListener
import com.seltalio.mastergolradio.util.NOW_PLAYING_NOTIFICATION
import com.seltalio.mastergolradio.util.NotificationBuilder
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

class MusicPlayerService : Service(), MusicController, Player.EventListener {

    companion object {
        /**
         * A recreated service reports this stored value from playerState until ExoPlayer fires its
         * first callback.
         */
        private var musicState: MusicState = MusicState.IDLE
        /**
         * EmptyListener stands in for null, so every call site invokes the listener without a null
         * check.
         */
        private var onMusicStateListener: MusicStateListener = EmptyListener()
    }

    private val TAG: String = MusicPlayerService::class.java.simpleName
    private lateinit var binder: MusicBinder
    private lateinit var exoPlayer: ExoPlayer
    private var url: String? = null

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "OnCreate")
        binder = MusicBinder()

        // One player per service instance, released only in onDestroy.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(
            this,
            DefaultRenderersFactory(this),
            DefaultTrackSelector(),
            DefaultLoadControl()
        )

        // Routes onPlayerStateChanged and onPlayerError to this service.
        exoPlayer.addListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        // A sticky restart delivers a null intent, and this method then does nothing; actions
        // other than play and stop are ignored too.
        if (intent != null) {
            when (intent.action) {
                ACTION_PLAY -> play()
                ACTION_STOP -> stop()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.i(TAG, "onBind")
        startForegroundService()
        // Sends the current state at once, so a newly bound client can show it without waiting for
        // a player event.
        onMusicStateListener.onStateChanged(musicState)
        return binder
    }

    override fun onRebind(intent: Intent?) {
        Log.i(TAG, "onRebind")
        onMusicStateListener.onStateChanged(musicState)
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.i(TAG, "onUnbind")
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true
    }

    override fun onDestroy() {
        try {
            exoPlayer.release()
            stopForeground(true)
            // Clears the static field so it no longer refers to the client's listener once the
            // service is gone.
            onMusicStateListener = EmptyListener()
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing media")
        }
        super.onDestroy()
    }

    override fun loadMedia(mediaUrl: String) {
        // Stores the URL only; nothing is fetched until play calls setDataAndPrepare.
        this.url = mediaUrl
    }

    override fun playerState(): MusicState {
        return musicState
    }

    // Toggles playback: stops while playing, otherwise prepares and starts the stream.
    override fun play() {
        try {
            when (musicState) {
                MusicState.PLAYING -> stop()
                else -> setDataAndPrepare()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error playing media")
        }
    }

    override fun stop() {
        try {
            exoPlayer.stop()
        } catch (e: Exception) {
            Log.e("MEDIA", "Error stopping media")
        }
    }

    override fun setOnMusicStateChangedListener(listener: MusicStateListener?) {
        onMusicStateListener = listener ?: EmptyListener()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // If playWhenReady is false while the player is READY, no branch matches, so the previous
        // state is kept but still sent again.
        if (playWhenReady && playbackState == Player.STATE_READY) {
            musicState = MusicState.PLAYING
        } else if (playbackState == Player.STATE_BUFFERING) {
            musicState = MusicState.LOADING
        } else if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            musicState = MusicState.STOPPED
        }

        onMusicStateListener.onStateChanged(musicState)
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        musicState = MusicState.ERROR
        onMusicStateListener.onStateChanged(musicState)
    }

    private fun startForegroundService() {
        val notification = NotificationBuilder(this).buildNotification()
        startForeground(NOW_PLAYING_NOTIFICATION, notification)
    }

    private fun setDataAndPrepare() {
        // With no URL loaded, play has no effect and no state is emitted.
        url?.let { mediaUrl ->
            val mediaUri = Uri.parse(mediaUrl)
            val mediaSource = buildMediaSource(mediaUri)

            // The two flags are resetPosition true and resetState false.
            exoPlayer.prepare(mediaSource, true, false)
            exoPlayer.playWhenReady = true
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The progressive HTTP source sends a user agent built from the app name.
        return ExtractorMediaSource.Factory(
            DefaultHttpDataSourceFactory(
                Util.getUserAgent(
                    this,
                    getString(R.string.app_name)
                )
            )
        ).createMediaSource(uri)
    }

    inner class MusicBinder : Binder() {
        /**
         * Hands in-process clients the service itself through the MusicController interface.
         */
        val musicController: MusicController
            get() = this@MusicPlayerService
    }
}
