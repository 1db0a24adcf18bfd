/*
 * Lets the signed-in user edit their profile fields and replace their avatar, sending both through
 * ProfilePresenter and reacting to its ChangeProfileDelegate callbacks. onCreate creates the
 * presenter and sets its delegate before initListiner wires the buttons, because every tap calls
 * the presenter. The fields are filled from the shared userConfig, and a save writes the edited
 * text back to userConfig and the session only once the presenter reports success. Each request
 * first raises the Sending message, and each success or failure callback hides it before showing
 * its result.
 */
package com.obratix.lms.app.login.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.squareup.picasso.Picasso

class profile : BaseActivity(), ChangeProfileDelegate, BaseFunctions {

    var mPresenter: ProfilePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        mPresenter = ProfilePresenter(this)
        // The presenter reports back through this delegate, which is set before any button can be
        // tapped.
        mPresenter!!.delegate = this

        initListiner()
        initUi()
    }

    override fun initUi() {
        findViewById<EditText>(R.id.uname).setText(userConfig.uname)
        findViewById<EditText>(R.id.fullname).setText(userConfig.fullname)
        findViewById<EditText>(R.id.birthday).setText(userConfig.birthday)
        findViewById<EditText>(R.id.phone).setText(userConfig.phone)
        findViewById<EditText>(R.id.email).setText(userConfig.email)
        showAvatar()
    }

    override fun initListiner() {
        findViewById<Button>(R.id.saveBtn).setOnClickListener {
            showMessage(this, R.string.Sending, true)
            // The current field texts are sent as they are, and userConfig stays unchanged until
            // didChangeProfileSuccess copies them in.
            mPresenter!!.profileSaveTap(
                findViewById<EditText>(R.id.uname).text.toString(),
                findViewById<EditText>(R.id.fullname).text.toString(),
                findViewById<EditText>(R.id.birthday).text.toString(),
                findViewById<EditText>(R.id.phone).text.toString(),
                findViewById<EditText>(R.id.email).text.toString())
            hideKeyboard()
        }

        findViewById<Button>(R.id.galleryBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, common.RESULT_LOAD_IMAGE_GALLERY)
        }

        findViewById<Button>(R.id.cameraBtn).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), common.RESULT_LOAD_IMAGE_CAMERA)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture, or one with no result intent, leaves the avatar and the
        // server untouched.
        if (resultCode != Activity.RESULT_OK || data == null) return

        var image: Bitmap? = null
        if (requestCode == common.RESULT_LOAD_IMAGE_GALLERY && data.data != null) {
            // The picked image is read through the content resolver. If the stream cannot be
            // opened, image stays null and nothing is uploaded.
            image = contentResolver.openInputStream(data.data!!)?.use { BitmapFactory.decodeStream(it) }
        } else if (requestCode == common.RESULT_LOAD_IMAGE_CAMERA) {
            // The capture intent carries no output URI, so the result holds a small bitmap under
            // the "data" extra, as MediaStore.ACTION_IMAGE_CAPTURE defines.
            image = data.extras?.get("data") as? Bitmap
        }

        if (image != null) {
            // The new image is shown at once, before the upload answers, and
            // didUploadProfileImageFail calls showAvatar to put the stored avatar back.
            findViewById<ImageView>(R.id.avatar_img).setImageBitmap(image)
            showMessage(this, R.string.Sending, true)
            mPresenter!!.uploadImageTap(image)
        }
    }

    fun showAvatar() {
        // Picasso's load(String) throws on an empty path, so an empty avatar is passed as null
        // instead; error(R.drawable.profile) covers a URL that fails to load.
        Picasso.get().load(userConfig.avatar.ifEmpty { null }).error(R.drawable.profile)
            .transform(Utilites.instance.CircleTransform()).into(findViewById<ImageView>(R.id.avatar_img))
    }

    //-------------------------------------------------------------------------------------------
    // Save
    override fun didChangeProfileSuccess() {
        // userConfig is updated only here, from the fields' current text, and is then handed to
        // createLoginSession when common.session is not null.
        userConfig.uname = findViewById<EditText>(R.id.uname).text.toString()
        userConfig.fullname = findViewById<EditText>(R.id.fullname).text.toString()
        userConfig.birthday = findViewById<EditText>(R.id.birthday).text.toString()
        userConfig.phone = findViewById<EditText>(R.id.phone).text.toString()
        userConfig.email = findViewById<EditText>(R.id.email).text.toString()
        common.session?.createLoginSession(userConfig)
        hideMessage()
        showMessageCorrect(this, resources.getString(R.string.profile_saved))
    }

    override fun didChangeProfileFail(msg: String) {
        hideMessage()
        showMessageError(this, msg)
    }

    //-------------------------------------------------------------------------------------------
    // Upload avatar
    override fun didUploadProfileImageSuccess(url: String) {
        // The URL from the server becomes the avatar and is stored in the session before
        // showAvatar loads it.
        userConfig.avatar = url
        common.session?.createLoginSession(userConfig)
        hideMessage()
        showMessageCorrect(this, resources.getString(R.string.avatar_uploaded))
        showAvatar()
    }

    override fun didUploadProfileImageFail(msg: String) {
        hideMessage()
        showMessageError(this, msg)
        // Reloading the stored avatar replaces the picked image that onActivityResult showed
        // before the upload.
        showAvatar()
    }
}
