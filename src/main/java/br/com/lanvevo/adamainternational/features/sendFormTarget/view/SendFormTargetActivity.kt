/*
 * Runs a form for reporting a target: it switches on a country-specific set of text fields,
 * pre-fills the email of the stored user, lets the user attach a photo from the camera or the
 * gallery, and hands every field's text plus the decoded bitmap to the presenter. The overridden
 * view-callback methods are the entry points the presenter calls back into for dialogs,
 * permissions and send results. A photo reaches `imagePhoto` only through `onActivityResult`. That
 * bitmap is what `onClickSend` later submits. Sending shows the progress view and disables the
 * button until one of the three result callbacks restores them.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.MenuItem
import android.view.View

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.sendFormTarget.model.interactor.SendFromTargetInteractor
import br.com.lanvevo.adamainternational.features.sendFormTarget.presenter.SendFormTargetPresenter
import br.lanvevo.utils.CameraUtils
import br.lanvevo.utils.URIUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_send_form_target.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick

class SendFormTargetActivity : BaseActivity(), SendFormTargetViewCallback {
    /**
     * Built on first access, which happens when the phone watchers are registered in onCreate.
     */
    private val presenter by lazy {
        SendFormTargetPresenter(this, SendFromTargetInteractor())
    }

    /**
     * Last successfully decoded picture. It stays null until a camera or gallery result is
     * accepted, and is sent to the presenter as is, null included.
     */
    private var imagePhoto: Bitmap? = null
    /**
     * The request codes tell camera results from gallery results in onActivityResult.
     * REQUEST_CODE_PHOTO also serves as the code of the permission request.
     */
    private val REQUEST_CODE_PHOTO = 1
    private val REQUEST_CODE_LIBRARY = 2
    /**
     * Created on first access, then reused for every camera shot while this activity lives. A
     * gallery result before any shot also creates it, through the length check in
     * onActivityResult.
     */
    val file: File by lazy { createImageFile() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_form_target)

        imgCamera.onClick {
            presenter.onClickCamera()
        }

        // The cell field gets the presenter's cell-phone watcher; both landline fields get the
        // plain phone watcher.
        tCellPhone.addTextChangedListener(presenter.formatCellPhone(tCellPhone))
        tPhone.addTextChangedListener(presenter.formatPhone(tPhone))
        tOptionalPhone.addTextChangedListener(presenter.formatPhone(tOptionalPhone))

        btnSend.onClick {
            onClickSend()
        }

        setupToolbar(toolbar)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.identify_your_target)

        // With no stored user the email field keeps its layout text.
        UserService.getUser()?.let { user ->
            tEmail.setText(user.email)
        }

        // Message, name and email are always switched on. The others are switched on per country:
        // Brazil adds phone and optional phone, Argentina cell, city and state, Mexico cell, phone
        // and state, any other country cell, phone, city and state. onClickSend still reads all
        // eight fields whatever their visibility.
        if (AppConfig.isBra()) {
            tMessage.visibility = View.VISIBLE
            tName.visibility = View.VISIBLE
            tEmail.visibility = View.VISIBLE
            tPhone.visibility = View.VISIBLE
            tOptionalPhone.visibility = View.VISIBLE
        } else if (AppConfig.isArg()) {
            tMessage.visibility = View.VISIBLE
            tName.visibility = View.VISIBLE
            tEmail.visibility = View.VISIBLE
            tCellPhone.visibility = View.VISIBLE
            tCity.visibility = View.VISIBLE
            tState.visibility = View.VISIBLE
        } else if (AppConfig.isMex()) {
            tMessage.visibility = View.VISIBLE
            tName.visibility = View.VISIBLE
            tEmail.visibility = View.VISIBLE
            tCellPhone.visibility = View.VISIBLE
            tPhone.visibility = View.VISIBLE
            tState.visibility = View.VISIBLE
        } else {
            tMessage.visibility = View.VISIBLE
            tName.visibility = View.VISIBLE
            tEmail.visibility = View.VISIBLE
            tCellPhone.visibility = View.VISIBLE
            tPhone.visibility = View.VISIBLE
            tCity.visibility = View.VISIBLE
            tState.visibility = View.VISIBLE
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the camera, the gallery or the settings
        // screen.
        val screenName = getString(R.string.ga_screenName_visualizacao_nao_identifiquei_alvo)
        trackScreenGA(screenName)
    }

    /**
     * The name is "IMG_" plus a second-precision timestamp and "_". createTempFile appends its own
     * unique part and ".jpg". When getAlbumDir gives null, the file goes to the default temporary
     * directory.
     */
    private fun createImageFile(): File {
            @SuppressLint("SimpleDateFormat")
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "IMG_" + timeStamp + "_"
            val albumF = getAlbumDir()
            val imageFile = File.createTempFile(imageFileName, ".jpg", albumF)
            return imageFile
    }

    /**
     * Returns null when storage is not mounted, or when the folder neither could be created nor
     * already exists.
     */
    private fun getAlbumDir(): File? {
        var storageDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            storageDir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), "adamaPictures")
            // mkdirs also returns false when the folder already exists, so only the exists check
            // decides failure.
            if (!storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    Log.d("CameraSample", "failed to create directory")
                    return null
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.")
        }
        return storageDir
    }

    private fun onClickSend() {

        // The progress view and the disabled button stay as they are until sendDataSuccess,
        // sendDataError or missingFildsMessage resets them.
        progress.visibility = View.VISIBLE
        btnSend.isClickable = false

        presenter.onClickSend(
            tMessage.text.toString(),
            tName.text.toString(),
            tEmail.text.toString(),
            tCellPhone.text.toString(),
            tCity.text.toString(),
            tState.text.toString(),
            tPhone.text.toString(),
            tOptionalPhone.text.toString(),
            imagePhoto
        )
    }

    /**
     * The positive button starts the camera; the negative button opens the gallery picker.
     */
    override fun openOptionsAlert() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.insert_picture))
        builder.setMessage(getString(R.string.option_alert_message))
        builder.setPositiveButton(getString(R.string.positive_button_message)) {
            _ , _ -> openCamera()
        }
        builder.setNegativeButton(getString(R.string.negative_button_alert)) {
            _ , _ -> openPhotoLibery()
        }
        builder.show()
    }

    override fun openCamera() {

        val callCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Passing the file's URI as EXTRA_OUTPUT has the camera write the full picture into
        // `file`, which onActivityResult then reads.
        val uri = URIUtils.toUri(context, file)
        callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Below API 33 the intent starts only if some app resolves it, and otherwise nothing
        // happens. From API 33 on it is started without that check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            if (callCameraIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(callCameraIntent, REQUEST_CODE_PHOTO)
            }
        } else {
            startActivityForResult(callCameraIntent, REQUEST_CODE_PHOTO)

        }
    }

    fun openPhotoLibery() {
        val calPhotos = Intent(Intent.ACTION_PICK, EXTERNAL_CONTENT_URI)
        startActivityForResult(calPhotos, REQUEST_CODE_LIBRARY)
    }

    /**
     * Asks for camera, for a read permission (READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE
     * below) and, below API 33, for write. The request is asynchronous, so the return value
     * reflects the grants held before the user answers: on a first call it is false even if the
     * user then allows everything.
     */
    override fun requestPermission(): Boolean {
        var readPermission = Manifest.permission.READ_EXTERNAL_STORAGE
        val permissionArray: ArrayList<String> = arrayListOf(Manifest.permission.CAMERA)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            readPermission = Manifest.permission.READ_MEDIA_IMAGES
        }

        permissionArray.add(readPermission)
        val os = permissionArray.toTypedArray()
        ActivityCompat.requestPermissions(this, os, REQUEST_CODE_PHOTO)

        var permissionGranted: Boolean = true

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false
        }
        if (ContextCompat.checkSelfPermission(this, readPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false
            }
        }
        return permissionGranted
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves imagePhoto and the shown image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            val imageStream: InputStream?
            if (requestCode == REQUEST_CODE_PHOTO) {
                    imageStream = FileInputStream(file)
            } else {
                val photoUri = data?.getData()
                imageStream = contentResolver.openInputStream(photoUri)
            }

            // Applies to the camera file whenever it holds data. This includes gallery results
            // after an earlier shot; the gallery image itself is not passed to CameraUtils here.
            if (file.length() > 0) {
                CameraUtils.resize(file, 800, 600)
            }
            // `use` closes the stream after decoding. decodeStream gives null for data it cannot
            // decode, which clears imagePhoto, and setImage then ignores it.
            imagePhoto = imageStream?.use { BitmapFactory.decodeStream(it) }
            setImage(imagePhoto)
        }
    }

    /**
     * requestCode is not checked, so every permission result goes through this check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        var haveAllPermissions: Boolean = true
        // Any denied entry shows the alert. An empty grantResults shows nothing.
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_DENIED) {
                haveAllPermissions = false
            }
        }
        if (!haveAllPermissions) {
            openAlert()
        }
    }

    /**
     * Yes leads to the app's system settings page; no just dismisses.
     */
    override fun openAlert() {
        val string = getString(R.string.permission_necessary)
        this.alert(string, getString(R.string.all_caps_permission)) {
            positiveButton(android.R.string.yes) {
                accessPermisions()
            }
            negativeButton(android.R.string.no) {}
        }.show()
    }

    /**
     * Opens the system details screen for this package, where denied permissions can be granted by
     * hand.
     */
    fun accessPermisions() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * The activity closes only when OK is tapped. The progress view and the button are restored at
     * once, while the dialog is still showing.
     */
    override fun sendDataSuccess() {
        alert {
            messageResource = R.string.alvo_enviado_sucesso
            positiveButton(android.R.string.ok) {
                finish()
            }

        }.show()
        progress.visibility = View.GONE
        btnSend.isClickable = true
    }

    override fun sendDataError() {
        btnSend.isClickable = true
        progress.visibility = View.GONE
        toast(getString(R.string.alvo_enviado_erro))
    }

    /**
     * Shows the presenter's message and re-enables the form so the user can fill in the missing
     * fields.
     */
    override fun missingFildsMessage(msg: String) {
        btnSend.isClickable = true
        progress.visibility = View.GONE
        toast(msg)
    }

    /**
     * Every item counts as handled; only the home arrow closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                finish()
            }
        }
        return true
    }

    override fun onDetach() {
    }

    /**
     * A null bitmap leaves the previous image in place. Otherwise Glide loads the bitmap into
     * imgCamera with its size overridden to 640 by 480.
     */
    private fun setImage(img: Bitmap?){
        if (img != null) {
            Glide.with(this)
                .load(img)
                .apply(RequestOptions()
                    .override(640, 480))
                .into(imgCamera)
        }
    }

}
