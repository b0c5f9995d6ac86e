/*
 * Robolectric tests of the radio. One service is created per test, bound to the main screen by
 * hand in radioTab(), and fed either a local StationServer stream or direct player callbacks.
 * follow() replaces the service's state listener so that a test sees every MusicState and can act
 * at the first PLAYING. waitUntil() lets the player's background threads and the main looper both
 * make progress, and destroyService ends each test's service.
 */
package com.seltalio.mastergolradio

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.Player
import com.seltalio.mastergolradio.data.services.MusicPlayerService
import com.seltalio.mastergolradio.data.services.MusicState
import com.seltalio.mastergolradio.data.services.MusicStateListener
import com.seltalio.mastergolradio.presentation.activity.MainActivity
import com.seltalio.mastergolradio.presentation.fragments.RadioFragment
import com.seltalio.mastergolradio.util.NOW_PLAYING_CHANNEL
import com.seltalio.mastergolradio.util.NOW_PLAYING_NOTIFICATION
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import station.StationServer
import java.time.Duration

/** The service keeps its state in its companion, which lives on from test to test: none ends playing. */
@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val app = RuntimeEnvironment.getApplication()
    private val intent = Intent(app, MusicPlayerService::class.java)
    /**
     * Only create() is run here; each test makes its own bind and start calls.
     */
    private val serviceController = Robolectric.buildService(MusicPlayerService::class.java, intent).create()
    private val service = serviceController.get()

    @After
    fun destroyService() {
        serviceController.destroy()
    }

    /** Binds the service as Android would, and hands back the main screen's radio tab. */
    private fun radioTab(): RadioFragment {
        // Robolectric does not bind services by itself, so the binder from onBind is registered
        // for this component, and the main screen's bind receives it. Idling then runs the
        // connection callbacks before the single radio tab is picked; single() fails unless there
        // is exactly one.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicPlayerService::class.java), service.onBind(intent))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<RadioFragment>().single()
    }

    /** Lets the player's threads and the main looper run until done. */
    private fun waitUntil(done: () -> Boolean) {
        // Allows up to 1000 rounds of 5 ms real sleep plus 20 ms of looper time, so about 5
        // seconds of wall time and 20 seconds of simulated time before the test fails.
        repeat(1000) {
            if (done()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        fail("timed out")
    }

    /**
     * Stands between the service and [tab], noting every state that the service tells, and acts
     * the moment that it first plays: Robolectric takes the audio at once, so playing lasts no
     * longer than that.
     */
    private fun follow(tab: MusicStateListener?, whilePlaying: () -> Unit = {}) = mutableListOf<MusicState>().also { seen ->
        service.setOnMusicStateChangedListener(object : MusicStateListener {
            override fun onStateChanged(state: MusicState) {
                // The tab hears each state first, then it is recorded. whilePlaying runs at the
                // first PLAYING only, because the count is taken after the add and equals 1 only
                // then.
                tab?.onStateChanged(state)
                seen.add(state)
                if (state == MusicState.PLAYING && seen.count { it == state } == 1) whilePlaying()
            }
        })
    }

    /**
     * createdFromResId gives the drawable resource the icon came from, so play and stop icons
     * compare by id.
     */
    private fun icon(play: ImageView) = shadowOf(play.drawable).createdFromResId

    @Test
    fun tapPlaysTheStreamAndTapAgainStopsIt() = StationServer().use { station ->
        val radio = radioTab()
        radio.musicController!!.loadMedia(station.url)
        val play = radio.view!!.findViewById<ImageView>(R.id.play)
        val spinner = radio.view!!.findViewById<ProgressBar>(R.id.loading_view)
        var iconWhilePlaying = 0
        val seen = follow(radio) {
            iconWhilePlaying = icon(play)
            play.performClick()
        }

        // The first tap must show the spinner and report LOADING first. The hook's tap at the
        // first PLAYING stops playback, and by STOPPED the icon must be play again and the spinner
        // gone.
        play.performClick()
        assertEquals(View.VISIBLE, spinner.visibility)
        waitUntil { MusicState.STOPPED in seen }
        assertEquals(MusicState.LOADING, seen.first())
        assertEquals(R.drawable.stop, iconWhilePlaying)
        assertEquals(R.drawable.play, icon(play))
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun unreachableStreamShowsUnableToLoad() {
        // Opening and closing a server leaves the address of a port with nothing listening, so the
        // player's connection fails. The test expects the unable_to_load toast and the play icon
        // to stay.
        val closed = StationServer().apply { close() }.url
        val radio = radioTab()
        radio.musicController!!.loadMedia(closed)
        val play = radio.view!!.findViewById<ImageView>(R.id.play)

        play.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.play, icon(play))
    }

    @Test
    fun aRadioTabSwipedAwayHearsNoMoreStates() {
        val radio = radioTab()
        val spinner = radio.view!!.findViewById<ProgressBar>(R.id.loading_view)
        // Once the tab is swiped to the last page it must hear nothing. The spinner is set visible
        // by hand, so the STATE_IDLE that follows would show as a change if it reached the tab.
        radio.activity!!.findViewById<ViewPager>(R.id.container).setCurrentItem(3, false)
        shadowOf(Looper.getMainLooper()).idle()
        spinner.visibility = View.VISIBLE

        service.onPlayerStateChanged(false, Player.STATE_IDLE)
        assertEquals(View.VISIBLE, spinner.visibility)
    }

    @Test
    fun bindShowsTheNowPlayingNotificationWhoseButtonsPlayAndStop() = StationServer().use { station ->
        service.onBind(intent)
        // Binding alone is expected to put the service in the foreground with the now-playing
        // notification, on its channel, opening MainActivity when tapped.
        assertEquals(NOW_PLAYING_NOTIFICATION, shadowOf(service).lastForegroundNotificationId)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(manager.getNotificationChannel(NOW_PLAYING_CHANNEL))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.mastergol), notification.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.mastergol_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals(listOf("Play", "Stop"), notification.actions.map { it.title.toString() })
        val (play, stop) = notification.actions.map { shadowOf(it.actionIntent).savedIntent }

        service.loadMedia(station.url)
        // The action intents come back through onStartCommand with start ids 1 and 2, as Android
        // would deliver them. Stop is sent from the hook at the first PLAYING, so both PLAYING and
        // then STOPPED must appear.
        val seen = follow(null) { service.onStartCommand(stop, 0, 2) }
        service.onStartCommand(play, 0, 1)
        waitUntil { MusicState.STOPPED in seen }
        assertTrue(MusicState.PLAYING in seen)
    }

    @Test
    fun playerStatesMapToMusicStatesAndEveryBindReplaysTheLast() {
        // With no tab, the listener only records states. Buffering gives LOADING, READY gives
        // PLAYING whether or not play is wanted, ENDED gives STOPPED, and an error gives ERROR
        // even when it is null. IDLE gives STOPPED, and bind and rebind each report the last state
        // once more.
        val told = follow(null)
        service.onPlayerStateChanged(true, Player.STATE_BUFFERING)
        service.onPlayerStateChanged(true, Player.STATE_READY)
        service.onPlayerStateChanged(false, Player.STATE_READY)
        service.onPlayerStateChanged(false, Player.STATE_ENDED)
        service.onPlayerError(null)
        service.onPlayerStateChanged(true, Player.STATE_IDLE)
        service.onBind(intent)
        service.onRebind(intent)
        assertEquals(
            listOf(MusicState.LOADING, MusicState.PLAYING, MusicState.PLAYING, MusicState.STOPPED,
                MusicState.ERROR, MusicState.STOPPED, MusicState.STOPPED, MusicState.STOPPED),
            told
        )
    }
}
