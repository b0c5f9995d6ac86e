package com.seltalio.mastergolradio.presentation.animations

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.util.Property
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.annotation.StringRes

/** How long each text shows, so that it can be read. */
private const val STEP_DURATION = 500L

/**
 * Sets a property of a text view to each of its texts in turn, one step each.
 */
class TextSwitchAnimation private constructor(override val animator: Animator) : BaseAnimator() {

    class Builder(private val textView: TextView) {
        private var property = "text"
        private var repeatCount = 0
        private var repeatMode = Mode.RESTART
        private var texts = listOf<CharSequence>()

        fun withProperty(property: String) = apply { this.property = property }

        fun withRepeatCount(repeatCount: Int) = apply { this.repeatCount = repeatCount }

        fun withRepeatMode(repeatMode: Mode) = apply { this.repeatMode = repeatMode }

        fun withTexts(@StringRes vararg ids: Int) = apply { texts = ids.map { textView.context.getText(it) } }

        fun create(): TextSwitchAnimation {
            val steps = texts
            // The whole run's fraction picks the step, so every text gets the same share of it.
            val animator = ObjectAnimator.ofObject(
                textView,
                Property.of(TextView::class.java, CharSequence::class.java, property),
                TypeEvaluator<CharSequence> { fraction, _, _ ->
                    steps[(fraction * steps.size).toInt().coerceIn(0, steps.size - 1)]
                },
                steps.first(), steps.last()
            )
            animator.duration = STEP_DURATION * steps.size
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = repeatCount
            animator.repeatMode = repeatMode.value
            return TextSwitchAnimation(animator)
        }
    }
}
