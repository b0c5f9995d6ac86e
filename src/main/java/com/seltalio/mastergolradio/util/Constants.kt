/*
 * Holds the radio stream address and the station's social page addresses as compile-time
 * constants.
 */
package com.seltalio.mastergolradio.util

object Constants {
    const val RADIO = "https://stream.example:8006/live"
    const val FACEBOOK = "https://www.facebook.com/SampleStation/"
    const val TWITTER = "https://twitter.com/SampleStation"
    const val IVOOX = "https://www.ivoox.com/sample-station_1.html"
}
