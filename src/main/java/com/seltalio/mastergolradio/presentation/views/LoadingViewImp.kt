/*
 * Shows and hides a loading overlay inside a given layout, cycling its text through four string
 * resources while visible. The constructor finds the overlay and its text view and builds the
 * endlessly restarting text animation once. It also makes a tap on the overlay hide it. Each show
 * makes the overlay visible and starts a new AnimatorSet around that one animation, and hide sets
 * the overlay gone and ends the current set.
 */
package com.seltalio.mastergolradio.presentation.views

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.TextView

import com.seltalio.mastergolradio.R
import com.seltalio.mastergolradio.presentation.animations.Animation
import com.seltalio.mastergolradio.presentation.animations.BaseAnimator
import com.seltalio.mastergolradio.presentation.animations.TextSwitchAnimation
import com.seltalio.mastergolradio.presentation.boundaries.LoadingView

class LoadingViewImp (context: Context, root: View) : LoadingView {

    private lateinit var root : View
    private lateinit var textSwitchAnimation: Animation
    private lateinit var animatorSet: AnimatorSet

    /**
     * Initialization of the View Components and Listeners.
     */

    init {
        initializeViewComponents(root)
        initializeViewListeners()
    }

    private fun initializeViewComponents (root: View) {
        // Replaces the passed layout with the overlay inside it, so visibility changes and the
        // click listener apply only to the overlay.
        this.root = root.findViewById(R.id.loading_view)

        val loadingText : TextView = this.root.findViewById(R.id.tv_loading)
        this.textSwitchAnimation = TextSwitchAnimation.Builder(loadingText)
            .withProperty("text")
            .withRepeatCount(BaseAnimator.INFINITE)
            .withRepeatMode(BaseAnimator.Mode.RESTART)
            .withTexts(R.string.loading0, R.string.loading1, R.string.loading2, R.string.loading3)
            .create()
        // Gives endAnimation a set to end if hide runs before any show, which would otherwise
        // throw on the uninitialized lateinit.
        this.animatorSet = AnimatorSet()

    }

    private fun initializeViewListeners () {
        root.setOnClickListener {
            hide()
        }
    }

    override fun show() {
        root.visibility = View.VISIBLE
        startAnimation()
    }

    override fun hide() {
        root.visibility = View.GONE
        endAnimation()
    }

    private fun startAnimation () {
        this.animatorSet = AnimatorSet()
        this.animatorSet.playTogether(this.textSwitchAnimation.animator)
        this.animatorSet.start()
    }

    private fun endAnimation () {
        this.animatorSet.end()
    }
}
