/*
 * Hosts the main screen: push notification setup, a custom toolbar title and a tabbed ViewPager
 * whose pages come from TabAdapter. onCreate inflates the layout, initialises OneSignal, then
 * builds the toolbar, pager, tabs and tab names in that order.
 */
package com.seltalio.mastergolradio.presentation.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.seltalio.mastergolradio.R
import com.seltalio.mastergolradio.presentation.components.TabAdapter
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal

class MainActivity : AppCompatActivity() {
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Notifications that arrive while the app is open are shown as system notifications, and
        // the device is unsubscribed when the user disables notifications.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()

        initializeViewComponents()
    }

    private fun initializeViewComponents() {
        addToolbarTitle()

        tabLayout = findViewById(R.id.tabs)
        val viewPager: ViewPager = findViewById(R.id.container)

        viewPager.adapter = TabAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)

        // Must run after setupWithViewPager, which creates the tabs from the adapter and would
        // replace any names set earlier.
        addTabNames()
    }

    private fun addToolbarTitle() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.addView(LayoutInflater.from(this).inflate(R.layout.element_toolbar_title, toolbar, false))
    }

    private fun addTabNames() {
        // Each tab is found by its FragmentType ordinal, so a label lands on the right page only
        // while the enum order matches the adapter's page order; a missing tab is skipped by the
        // safe call.
        tabLayout.getTabAt(TabAdapter.FragmentType.RADIO.ordinal)?.setText(R.string.radio)
        tabLayout.getTabAt(TabAdapter.FragmentType.IVOOX.ordinal)?.setText(R.string.ivoox)
        tabLayout.getTabAt(TabAdapter.FragmentType.FACEBOOK.ordinal)?.setText(R.string.facebook)
        tabLayout.getTabAt(TabAdapter.FragmentType.TWITTER.ordinal)?.setText(R.string.twitter)
    }
}
