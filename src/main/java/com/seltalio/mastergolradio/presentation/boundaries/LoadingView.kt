/*
 * Contract for showing and hiding a loading indicator; both methods default to doing nothing.
 */
package com.seltalio.mastergolradio.presentation.boundaries

interface LoadingView {

    fun show() {}

    fun hide() {}

}
