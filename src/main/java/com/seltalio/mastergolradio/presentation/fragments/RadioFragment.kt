/*
 * Drives the radio tab: it starts and binds to MusicPlayerService, takes the MusicController from
 * the binder, loads the stream and then mirrors the controller's state on a play/stop button and a
 * progress bar. The fragment registers itself as the controller's state listener on connect and
 * clears it when its view is destroyed. Button taps call play or stop on the controller, and the
 * resulting onStateChanged callbacks hide the spinner, report errors and refresh the icon through
 * setMediaIcon.
 */
package com.seltalio.mastergolradio.presentation.fragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.seltalio.mastergolradio.R
import com.seltalio.mastergolradio.data.services.MusicController
import com.seltalio.mastergolradio.data.services.MusicPlayerService
import com.seltalio.mastergolradio.data.services.MusicState
import com.seltalio.mastergolradio.data.services.MusicStateListener

class RadioFragment : Fragment(), MusicStateListener {

    /**
     * Null until the service connects and again after it disconnects; every use goes through a
     * safe call, so before connection those calls do nothing.
     */
    var musicController: MusicController? = null
    private var bound = false
    private lateinit var loadingView: ProgressBar
    private lateinit var play: ImageView

    /**
     * Created lazily and only once, so bindService and unbindService receive the same connection
     * object, which unbinding requires.
     */
    private val serviceConnection: ServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                musicController = null
                bound = false
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service != null) {
                    // The binder is taken to be MusicPlayerService's MusicBinder; any other binder
                    // type makes this cast throw.
                    musicController = (service as MusicPlayerService.MusicBinder).musicController
                    // The listener is set before loadMedia so state changes reported while loading
                    // reach onStateChanged.
                    musicController?.setOnMusicStateChangedListener(this@RadioFragment)
                    musicController?.loadMedia("https://stream.example:8006/station")
                    setMediaIcon()
                    bound = true
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_radio, container, false)
        initializeViewComponents(view)
        // Starting the service as well as binding it keeps it running after this fragment unbinds,
        // so playback can outlive the view.
        context?.startService(
                Intent(
                        context,
                        MusicPlayerService::class.java
                )
        )
        // Set as soon as the bind is asked for, so onDestroyView unbinds even before it connects.
        bound = context?.bindService(
                Intent(
                        context,
                        MusicPlayerService::class.java
                ),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        ) == true

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches so the controller stops calling back into views that no longer exist.
        musicController?.setOnMusicStateChangedListener(null)
        if (bound) {
            context?.unbindService(serviceConnection)
        }
    }

    private fun initializeViewComponents(view: View) {
        play = view.findViewById(R.id.play)
        loadingView = view.findViewById(R.id.loading_view)
        play.setOnClickListener {

            // A null controller gives a null state, so before connection a tap takes the else
            // branch and only shows the spinner.
            if (musicController?.playerState() == MusicState.PLAYING)
                musicController?.stop()
            else {
                loadingView.visibility = View.VISIBLE
                musicController?.play()
            }
        }
    }

    override fun onStateChanged(state: MusicState) {
        // The spinner is hidden on every change; for LOADING, setMediaIcon shows it again straight
        // away.
        loadingView.visibility = View.GONE
        context?.let { context ->
            if (state == MusicState.ERROR) {
                Toast.makeText(context, context.getString(R.string.unable_to_load), Toast.LENGTH_LONG)
                        .show()
            }
            setMediaIcon()
        }
    }

    /**
     * PLAYING shows the stop drawable, and LOADING only shows the spinner and leaves the icon as
     * it was. Every other state, a null controller included, shows the play drawable. For example,
     * ERROR raises a toast in onStateChanged and then lands here on the play icon.
     */
    fun setMediaIcon() {
        context?.let { context ->
            when (musicController?.playerState()) {
                MusicState.PLAYING ->
                    play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stop))
                MusicState.LOADING ->
                    loadingView.visibility = View.VISIBLE
                else ->
                    play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play))
            }
        }
    }
}
