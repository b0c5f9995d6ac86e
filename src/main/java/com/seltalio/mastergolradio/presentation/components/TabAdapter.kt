/*
 * Supplies the pager with one fragment per FragmentType constant: the radio player first, then
 * three web pages, each a WebViewFragment with its own fixed address. Tab positions map straight
 * onto the enum's declaration order, so reordering or adding constants changes the tabs and their
 * count together.
 */
package com.seltalio.mastergolradio.presentation.components

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.seltalio.mastergolradio.presentation.fragments.RadioFragment
import com.seltalio.mastergolradio.presentation.fragments.WebViewFragment

class TabAdapter(
        fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Position 0 yields a RadioFragment and 1 to 3 yield web pages; a position outside 0..3 throws
     * from the array index.
     */
    override fun getItem(position: Int): Fragment =
            getFragment(FragmentType.values()[position])

    override fun getCount(): Int =
            FragmentType.values().size

    private fun getFragment(fragment: FragmentType): Fragment {
        return when (fragment) {
            FragmentType.RADIO ->
                RadioFragment()
            FragmentType.IVOOX ->
                WebViewFragment.newInstance("https://podcasts.example/station.html?o=uploaddate")
            FragmentType.FACEBOOK ->
                WebViewFragment.newInstance("https://social.example/station/?ref=bookmarks")
            FragmentType.TWITTER ->
                WebViewFragment.newInstance("https://microblog.example/station?lang=es")
        }
    }

    enum class FragmentType {
        RADIO, IVOOX, FACEBOOK, TWITTER
    }
}
