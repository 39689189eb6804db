/*
 * Lets the user pick one media file, type a description and publish both as a multipart upload.
 * The picker's result comes back through onActivityResult, which stores the first chosen file in
 * the view model and shows it as a thumbnail. Each edit to the description is written to
 * videoDesc. The observers on both values recompute the publish button's state, so it is enabled
 * only when a file is set and the description is non-empty. Pressing publish builds the request
 * parts and hands them to the view model, and the publishResult observer reports the outcome and
 * closes the screen after a success.
 */
package com.miriria.great.publish

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.view.SimpleDraweeView
import com.githang.statusbar.StatusBarCompat
import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.data.publish.PublishVideoResponse
import com.miriria.great.framework.login.afterTextChanged
import com.miriria.great.utils.Log
import com.miriria.great.utils.TAG
import com.zhongjh.albumcamerarecorder.settings.AlbumSetting
import com.zhongjh.albumcamerarecorder.settings.MultiMediaSetting
import com.zhongjh.common.entity.LocalFile
import com.zhongjh.common.entity.SaveStrategy
import com.zhongjh.common.enums.MimeType

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PublishActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var imageView: SimpleDraweeView
    private lateinit var coverTitle: TextView
    private lateinit var btnPublish: Button
    private lateinit var videoDescEditView: EditText
    private lateinit var progressDialog: ProgressDialog

    private lateinit var viewModel: PublishPageViewModel

    companion object {
        /**
         * Passed to forResult and checked again in onActivityResult, so only the picker's result
         * is handled there.
         */
        const val REQUEST_CODE_CHOOSE: Int = 236
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        StatusBarCompat.setStatusBarColor(window, Color.WHITE, true)
        //状态栏字体深色图标
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("正在发布信息中...")
        // Scoped to this activity; its LiveData fields carry the selection, the description and
        // the upload result between the callbacks below.
        viewModel = ViewModelProvider(this).get(PublishPageViewModel::class.java)
        btnBack = findViewById(R.id.ic_back)
        imageView = findViewById(R.id.video_cover)
        coverTitle = findViewById(R.id.cover_title)
        btnPublish = findViewById(R.id.btn_publish)
        videoDescEditView = findViewById(R.id.et_input_title)
        btnBack.setOnClickListener {
            finish()
        }
        imageView.setOnClickListener {
            openVideoCameraPage()
        }
        btnPublish.setOnClickListener {
            uploadAllInfo()
        }
        // Every edit is copied into videoDesc, and that fires the videoDesc observer that
        // re-evaluates the publish button.
        videoDescEditView.afterTextChanged {
            viewModel.videoDesc.value = it
        }
        // Reads both LiveData values directly rather than the lambda argument, so both observers
        // apply the same rule; for example, a chosen file with an empty description leaves the
        // button disabled.
        viewModel.localFile.observe(this) { localFile ->
            btnPublish.isEnabled = viewModel.localFile.value != null &&
                (viewModel.videoDesc.value?.isNotEmpty() ?: false)
            if (localFile != null) {
                coverTitle.visibility = View.VISIBLE
            } else {
                coverTitle.visibility = View.GONE
            }
        }
        viewModel.videoDesc.observe(this) { videoDesc ->
            btnPublish.isEnabled = viewModel.localFile.value != null &&
                (viewModel.videoDesc.value?.isNotEmpty() ?: false)
        }
        // Dismisses the progress dialog first in every case; a null response means the Result held
        // a failure, and code 0 is the only success value, while any other code shows the server's
        // msg or the fallback text.
        viewModel.publishResult.observe(this) { result: Result<PublishVideoResponse> ->
            progressDialog.dismiss()
            val response = result.getOrNull()
            if (response == null) {
                Toast.makeText(this, "网络异常，请检查！", Toast.LENGTH_SHORT).show()
                return@observe
            }
            if (response.code != 0) {
                Toast.makeText(this, response.msg ?: "发布失败！", Toast.LENGTH_SHORT).show()
                return@observe
            }
            Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show()
            // Delays finish by 1000 ms so the success toast is visible before the screen closes.
            Handler(mainLooper).postDelayed({
                finish()
            }, 1000)
        }
    }

    private fun openVideoCameraPage() {
        val albumSetting = AlbumSetting(false)
            .mimeTypeSet(MimeType.ofAll())
            .countable(true)
            .addFilter(GifSizeFilter(320, 320, 5 * 1024 * 1024))
            .originalEnable(true)
            .maxOriginalSize(10)
        val multiMediaSetting = MultiMediaSetting.from(this)
        // Only the first returned file is used later, in onActivityResult, whatever the picker
        // allows.
        multiMediaSetting.choose(MimeType.ofAll())
            .albumSetting(albumSetting)
            .allStrategy(
                SaveStrategy(true, applicationInfo?.packageName, "aabb")
            )
            .imageEngine(Glide4Engine())
            .maxSelectablePerMediaType(1, 0, 1, 0, 0, 0, 0)
            .forResult(REQUEST_CODE_CHOOSE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, missing data and other request codes are ignored, so the previous
        // selection stays.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                data.let {
                    val result = MultiMediaSetting.obtainLocalFileResult(data)
                    result?.let { list ->
                        Log.d(TAG, list.toString())
                        // An empty list also leaves the earlier file and thumbnail unchanged.
                        if (list.isNotEmpty()) {
                            // 取选中的第一个文件
                            val localFile = list[0]
                            // Setting this fires the localFile observer, which shows the cover
                            // title and re-checks the publish button.
                            viewModel.localFile.value = localFile
                            Glide.with(this).asBitmap()
                                .load(localFile.uri)
                                .apply(RequestOptions().centerCrop())
                                .into(imageView)
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Does nothing if no file is selected or the file has no path, so the dialog is not shown
     * then.
     */
    private fun uploadAllInfo() {
        viewModel.localFile.value?.path?.let { path ->
            progressDialog.show()
            val file = File(path)
            val requestFile = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file
            )
            // The file is sent under the form field "data" with its own file name.
            val body = MultipartBody.Part.createFormData("data", file.name, requestFile)
            val description =
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    viewModel.videoDesc.value ?: ""
                )
            val token =
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    AppContextManager.userToken
                )
            // The response arrives asynchronously through the publishResult observer in onCreate.
            viewModel.publishVideoInfo(description, token, body)
        }
    }
}
