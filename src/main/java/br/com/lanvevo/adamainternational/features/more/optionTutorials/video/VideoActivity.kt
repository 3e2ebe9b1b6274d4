/*
 * Streams a video from a URL passed in the launching intent and shows the intent's title in the
 * action bar. onCreate shows a progress dialog that the user cannot cancel, then either starts
 * playback or shows a toast and finishes if no URL was given. playVideo attaches a MediaController
 * and listeners: when the video is prepared, the dialog closes and playback starts, and on an
 * error the dialog only closes. The lateinit progress field is shared by showDialog and
 * closeDialog, so showDialog must run before any close call, including the one in onDestroy.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.video

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.MediaController
import android.widget.VideoView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity

import kotlinx.android.synthetic.main.activity_video.*
import org.jetbrains.anko.progressDialog

class VideoActivity : BaseActivity() {

    lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Reads the extras under the companion keys; a missing bundle or key gives null.
        val urlVideo = intent.extras?.getString(URL)
        var title = intent.extras?.getString(TITLE)

        supportActionBar?.title = title

        showDialog()

        // The dialog is already showing on the null path; onDestroy dismisses it after finish.
        if(urlVideo != null){
            playVideo(urlVideo)
        }else{
            toast(R.string.video_nao_reproduzido)
            finish()
        }
    }

    private fun playVideo(url: String) {

        val mediacontroller = MediaController(this)
        mediacontroller.setAnchorView(this.findViewById(R.id.videoView) as VideoView)

        val video = Uri.parse(url)

        videoView.setMediaController(mediacontroller)
        videoView.setVideoURI(video)
        videoView.requestFocus()
        // Playback starts only once the stream is prepared, so the dialog covers the buffering
        // time.
        videoView.setOnPreparedListener {
            closeDialog()
            videoView.start()
        }

        // Returning true marks the error as handled by this listener, so the video view treats it
        // as handled rather than falling back to its default handling.
        videoView.setOnErrorListener { _, _, _ -> closeDialog();true }
    }

    private fun showDialog(){
        val message = getString(R.string.carregando_video)
        val title = getString(R.string.msg_aguarde)
        progress = progressDialog(message, title)
        // Not cancelable, so back cannot hide it while loading; only prepared, error or destroy
        // closes it.
        progress.setCancelable(false)
        progress.isIndeterminate = false
        progress.show()
    }

    private fun closeDialog(){
        // Guards against a second dismiss when prepared or error already closed it before
        // onDestroy.
        if(progress.isShowing){
            progress.dismiss()
        }
    }

    override fun onDestroy() {
        closeDialog()
        super.onDestroy()
    }

    override fun onDetach() {

    }

    companion object {
        val URL = "URL"
        val TITLE = "TITLE"
    }
}
