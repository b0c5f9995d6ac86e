// Stand-in for ExoPlayer's ExtractorMediaSource, which the served 2.14.2 no longer has: only the
// members that the app calls, handing on to the real ProgressiveMediaSource.Factory.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DataSource

object ExtractorMediaSource {
    class Factory(dataSourceFactory: DataSource.Factory) {
        private val factory = ProgressiveMediaSource.Factory(dataSourceFactory)

        fun createMediaSource(uri: Uri): MediaSource = factory.createMediaSource(MediaItem.fromUri(uri))
    }
}
