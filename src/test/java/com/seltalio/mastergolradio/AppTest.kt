/*
 * Robolectric tests of the splash hand-off, the main screen's toolbar, tabs and pages, its push
 * sign-up, and a web tab's loading overlay. Each test builds its own activity through mainScreen()
 * and moves the main looper's simulated clock with idleFor(), so timed steps happen only when a
 * test asks for them.
 */
package com.seltalio.mastergolradio

import android.content.Intent
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import com.seltalio.mastergolradio.presentation.activity.MainActivity
import com.seltalio.mastergolradio.presentation.activity.SplashActivity
import com.seltalio.mastergolradio.presentation.components.TabAdapter
import com.seltalio.mastergolradio.presentation.fragments.RadioFragment
import com.seltalio.mastergolradio.presentation.fragments.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper's clock by millis and runs whatever falls due in that span, so a
     * test can stand just before or just after a delay.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * setup() takes the activity to resumed, and the extra 20 ms runs anything it posted for that
     * short a delay.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { idleFor(20) }

    @Test
    fun splashHandsTheLaunchExtrasToMainActivityAfterOneAndAHalfSeconds() {
        val launch = Intent(app, SplashActivity::class.java).putExtra("news", 7)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).create().get()
        // Nothing has started at 1499 ms and MainActivity has 1 ms later, which pins the hand-off
        // to exactly 1500 ms. The "news" extra of 7 is expected to arrive unchanged, and the
        // splash to be finishing.
        idleFor(1499)
        assertNull(shadowOf(app).nextStartedActivity)
        idleFor(1)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(7, main.getIntExtra("news", 0))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenHasTheToolbarAndFourTabs() {
        val activity = mainScreen()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Only the toolbar's TextView children count as titles, so exactly one, the app name, must
        // show. Setting the action bar title then checks that this toolbar is what backs
        // supportActionBar.
        val titles = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<TextView>()
        assertEquals(listOf(activity.getString(R.string.app_name)), titles.map { it.text.toString() })
        activity.supportActionBar!!.title = "action bar"
        assertEquals("action bar", toolbar.title)

        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Radio", "iVoox", "Facebook", "Twitter"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val pager = activity.findViewById<ViewPager>(R.id.container)
        val adapter = pager.adapter as TabAdapter
        // Page 0 must be the radio tab and pages 1 to 3 web pages, each carrying its address in
        // the URL argument, in the same order as the tabs.
        val pages = (0 until adapter.count).map { adapter.getItem(it) }
        assertTrue(pages[0] is RadioFragment)
        assertEquals(
            listOf(
                "https://podcasts.example/station.html?o=uploaddate",
                "https://social.example/station/?ref=bookmarks",
                "https://microblog.example/station?lang=es"
            ),
            pages.drop(1).map { (it as WebViewFragment).arguments!!.getString(WebViewFragment.URL) }
        )
    }

    @Test
    fun mainScreenSignsUpForPushesOnce() {
        // OneSignal.inits is shared by every test in the run, so only entries added after this
        // count are read. single() fails if the main screen signs up zero times or more than once.
        val before = OneSignal.inits.size
        val activity = mainScreen()
        val init = OneSignal.inits.drop(before).single()
        assertSame(activity, init.context)
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, init.inFocusDisplay)
        assertTrue(init.unsubscribeWhenDisabled)
    }

    @Test
    fun webTabLoadsItsUrlAndShowsTheLoadingOverlayWhileThePageLoads() {
        // The first web page the fragment manager holds is expected to be the one for the second
        // tab.
        val page = mainScreen().supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().first().view!!
        val browser = shadowOf(page.findViewById<WebView>(R.id.browser))
        assertEquals("https://podcasts.example/station.html?o=uploaddate", browser.lastLoadedUrl)
        val overlay = page.findViewById<View>(R.id.loading_view)
        val steps = mutableListOf<String>()
        page.findViewById<TextView>(R.id.tv_loading).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable) {
                // Only a text that differs from the last recorded one is added, so setting the
                // same text again adds no step.
                if (steps.lastOrNull() != text.toString()) steps.add(text.toString())
            }
        })

        // The page client is called directly with a null view, and only the overlay and its
        // loading text are watched.
        browser.webViewClient.onPageStarted(null, browser.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, overlay.visibility)
        idleFor(3000)
        // loading0 appears twice among the five texts, so within 3 seconds the text must run
        // through all four and start over.
        val loading = listOf(R.string.loading0, R.string.loading1, R.string.loading2, R.string.loading3, R.string.loading0)
        assertEquals(loading.map { app.getString(it) }, steps.take(5))

        browser.webViewClient.onPageStarted(null, browser.lastLoadedUrl, null)
        // Once the page finishes, the overlay must be hidden and the text must not change at all
        // over the next 3 seconds, so the cycling is expected to stop, not just be hidden.
        browser.webViewClient.onPageFinished(null, browser.lastLoadedUrl)
        assertEquals(View.GONE, overlay.visibility)
        steps.clear()
        idleFor(3000)
        assertEquals(listOf<String>(), steps)

        browser.webViewClient.onPageStarted(null, browser.lastLoadedUrl, null)
        // A click on the overlay while the page still loads must hide it as well.
        overlay.performClick()
        assertEquals(View.GONE, overlay.visibility)
    }
}
