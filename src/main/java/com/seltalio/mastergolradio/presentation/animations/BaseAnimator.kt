package com.seltalio.mastergolradio.presentation.animations

import android.animation.ValueAnimator

/**
 * Base of the animations: their repeat settings, mapped onto Android's animator ones.
 */
abstract class BaseAnimator : Animation {

    companion object {
        const val INFINITE = ValueAnimator.INFINITE
    }

    enum class Mode(val value: Int) {
        RESTART(ValueAnimator.RESTART)
    }
}
