package com.seltalio.mastergolradio.presentation.animations

import android.animation.Animator

/**
 * An animation hands out the animator that plays it, to be started alone or in a set.
 */
interface Animation {
    val animator: Animator
}
