/*
 * Shows the signed-in user's videos and photos in two grids and lets them add, preview and delete
 * items. Data flows from userInfoViewModel.getUserMediaAlbum into mediaModelLiveData, which
 * rebuilds both grids. Tapping an item marked isLocal opens the system picker. The picked result
 * comes back through onActivityResult, where the path is read from the content resolver and
 * uploaded. Tapping a remote photo opens a full-screen viewer whose overlay can delete it, and
 * each delete reloads the album. photoList, videoList, itemIndex and photoViewer are shared by the
 * click listener, the viewer overlay and the result handlers.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.talritix.zhaowoyou.youapplication.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.utilslib.ScreenUtils
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.customview.GridLayoutDivider
import com.talritix.zhaowoyou.youapplication.model.response.MediaData
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineViewModel
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoViewModel
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import com.talritix.zhaowoyou.youapplication.view.ImageOverlayView
import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.listeners.OnImageChangeListener
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.ArrayList

/**
 * Loads its data in initData, after initView has set up the grids and asked for storage
 * permissions.
 */
class UserMediaAlbumActivity : BaseActivity<Any>() {
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val userInfoViewModel: UserInfoViewModel by viewModels { ViewModelFactory() }
    private val mineViewModel: MineViewModel by viewModels { ViewModelFactory() }

    /**
     * Holds what the last album load returned and backs the video adapter; the 3 is only an
     * initial capacity, not a limit.
     */
    val videoList: MutableList<MediaData> = ArrayList(3)
    /**
     * Backs the photo adapter and is read by the viewer, its overlay and its delete; entries
     * marked isLocal are left out wherever photos are counted or paged.
     */
    val photoList: MutableList<MediaData> = ArrayList(20)
    private lateinit var photoListAdapter: MediaListAdapter
    private lateinit var videoListAdapter: MediaListAdapter
    /**
     * Records which kind of upload was started last, set just before each upload call.
     */
    private var uploadType = -1

    /**
     * Position of the last tapped grid item; a pick result may override it with its "data_index"
     * extra.
     */
    var itemIndex = -1

    override fun getContentView(): Int {
        return R.layout.activity_user_media_album
    }


    override fun initView() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { v: View? -> finish() }
        // Both grids get the same 6dp gap, converted to pixels for the current screen.
        findViewById<RecyclerView>(R.id.recycler_photo).addItemDecoration(
            GridLayoutDivider(
                ScreenUtils.dpToPx(
                    resources,
                    6f
                )
            )
        )
        findViewById<RecyclerView>(R.id.recycler_video).addItemDecoration(
            GridLayoutDivider(
                ScreenUtils.dpToPx(
                    resources,
                    6f
                )
            )
        )

        checkPermissions()
    }


    private fun checkPermissions() {
        // Android 6.0以上要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RxPermissions emits true only when every requested permission is granted, so denying
            // either one shows the warning toast; below API 23 these permissions are granted at
            // install and nothing is asked.
            val rxPermissions = RxPermissions(this)
            addDisposable(
                rxPermissions.request(*permissions).subscribe {
                    if (!it) {
                        MediaUtils.showToast(
                            this,
                            "文件读写权限未开启，会影响后续视频和图片上传功能"
                        )
                    }
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results stop here, so the preview handler below only ever sees
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return
        }
        try {
            when (requestCode) {
                REQUEST_PICK_VIDEO -> {
                    handlePickVideo(data)
                }
                REQUEST_PICK_PHOTO -> {
                    handlePickImage(data)
                }

                REQUEST_PREVIEW_VIDEO -> {
                    handlePreViewReturn(data, resultCode)
                }

                REQUEST_PREVIEW_PHOTO -> {
                    handlePreViewReturn(data, resultCode)
                }
            }
        } catch (e: Exception) {
            // Any exception from a handler is printed and dropped, so a failing pick leaves the
            // screen as it was.
            e.printStackTrace()
        }
    }


    private fun handlePickVideo(data: Intent?) {
        val filePath: String? = getPickFileFromIntent(data, MediaStore.MediaColumns.DATA)
        if (filePath != null) {
            // 不允许上传图片类型文件
            val file = File(filePath)
            val fileName = file.name
            // The check looks only at how the name ends, with exact case, and runs before the size
            // check.
            if (fileName.endsWith("jpg") || fileName.endsWith("png") || fileName.endsWith("svg") || fileName.endsWith(
                    "webp"
                )
            ) {
                MediaUtils.showToast(this, "不能选择图片类型文件")
            } else {
                // The limit is 50 * 1024 * 1024 = 52,428,800 bytes, and a file of exactly that
                // size is already refused.
                if (file.length() >= 50 * 1024 * 1024) {
                    CommonUtils.showDialog(
                        this,
                        "视频加载过大",
                        "视频文件大小不能超过50M",
                        "确认", null
                    )
                } else {
                    // data is non-null here because a path was found, so the extra wins if
                    // present; otherwise the tapped position stays, e.g. tapping slot 2 keeps
                    // itemIndex at 2.
                    itemIndex = data?.getIntExtra("data_index", itemIndex) ?: -1
                    uploadType = VideoPreviewFragment.TYPE_VIDEO
                    loadingDialog.show("正在上传")
                    userInfoViewModel.uploadVideoFile(filePath, object : UploadListener(this) {
                        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                            // runOnUiThread runs the progress update at once when already on the
                            // main thread and posts it otherwise, so the views are touched only
                            // from the main thread.
                            runOnUiThread(
                                UploadProgressRunnable(
                                    this,
                                    currentSize,
                                    totalSize
                                )
                            )
                        }
                    })
                }
            }
        }
    }

    private fun handlePickImage(data: Intent?) {
        val filePath: String? = getPickFileFromIntent(data, MediaStore.MediaColumns.DATA)
        if (filePath != null) {
            itemIndex = data?.getIntExtra("data_index", itemIndex) ?: -1
            uploadType = PhotoPreviewFragment.TYPE_PHOTO
            loadingDialog.show("正在上传")
            // The loading dialog opened just above is closed when uploadFileLiveData or
            // requestCompleteLiveData emits.
            userInfoViewModel.uploadUserPictures(filePath)
        }
    }


    private fun handlePreViewReturn(data: Intent?, resultCode: Int) {
        when (resultCode) {
            RESULT_OK -> {
                // After a preview returns OK, the whole album is reloaded 300 ms later through the
                // photo grid's handler, even for a video preview.
                findViewById<RecyclerView>(R.id.recycler_photo).postDelayed({
                    userInfoViewModel.getUserMediaAlbum()
                }, 300)
            }
        }
    }


    private fun setupOverlayView(data: MediaData): ImageOverlayView {
        val overlayView = ImageOverlayView(this)
        overlayView.onDeleteClick = { _, _ ->
            if (photoList.filter { !it.isLocal() }.size < 2) {
                CommonUtils.showDialog(
                    overlayView.context, "系统提示", "至少要保留一张照片，不能删除完!",
                    "确定", null
                )
                // 提示至少保留一张照片
            } else {
                CommonUtils.showDialog(
                    overlayView.context, "系统提示", "确认是否删除？",
                    "取消", null, "确认"
                ) { _: DialogInterface?, _: Int ->
                    photoViewer?.close()
                    loadingDialog.show("正在删除图片")
                    // The viewer pages the same non-local list that is filtered here, so its index
                    // picks the shown photo; it falls back to 0 if there is no viewer.
                    val i = photoViewer?.currentPosition() ?: 0
                    deletePhoto(photoList.filter { !it.isLocal() }[i])
                }
            }
        }
        overlayView.onDismissClick = {
            photoViewer?.close()

            // 关闭预览
        }
        // The shown position is 1-based over the non-local photos, as the viewer pages them, and a
        // photo not among them shows 0.
        val shown = photoList.filter { !it.isLocal() }
        overlayView.update(data, shown.indexOf(data) + 1, shown.size)
        return overlayView
    }

    fun deletePhoto(data: MediaData){
        // path must be non-null for a remote photo, because !! throws otherwise; a failed delete
        // reaches mineViewModel.requestFailedLiveData instead, which closes the dialog and shows a
        // toast.
        mineViewModel.deleteResource(data.path!!, PhotoPreviewFragment.TYPE_PHOTO).observe(this, {
            loadingDialog.dismiss()

            userInfoViewModel.getUserMediaAlbum()
        })
    }

    override fun initData() {

        userInfoViewModel.requestCompleteLiveData.observe(this, {
            loadingDialog.dismiss()

        })
        // Only the first component of the failure pair is used, as the toast text, with a fixed
        // message when it is null.
        userInfoViewModel.requestFailedLiveData.observe(this, { (first) ->
            MediaUtils.showToast(
                this,
                first ?: "请求失败"
            )
        })
        userInfoViewModel.mediaModelLiveData.observe(this, {
            initUserMediaDatas(it)
        })

        // Any finished upload, photo or video, closes the dialog and tells the user the file
        // awaits review before it shows.
        userInfoViewModel.uploadFileLiveData.observe(this, {
            loadingDialog.dismiss()
            CommonUtils.showDialog(
                this, "系统提示", "上传的媒体文件需要后台审核后才能显示",
                "知道了", null
            )
        })

        mineViewModel.requestCompleteLiveData.observe(this,{
        })
        mineViewModel.requestFailedLiveData.observe(this,{(msg) ->
            loadingDialog.dismiss()
            MediaUtils.showToast(
                this,
                msg ?: "文件删除失败"
            )
        })

        // Called after every observer is registered, so the first album result is not missed.
        userInfoViewModel.getUserMediaAlbum()
    }


    /**
     * first holds the videos and second the photos. Each call builds new adapters rather than
     * updating the old ones, so the grids always show the latest lists.
     */
    private fun initUserMediaDatas(userMedia: Pair<List<MediaData>, List<MediaData>>) {
        videoList.clear()
        videoList.addAll(userMedia.first)

        findViewById<TextView>(R.id.tv_title_video).text =
            "短视频(${videoList.filter { !it.isLocal() }.size})"

        // The adapters share the activity's compositeDisposable, so whatever they subscribe to is
        // tied to this screen.
        videoListAdapter = MediaListAdapter(videoList, compositeDisposable)
        findViewById<RecyclerView>(R.id.recycler_video).adapter = videoListAdapter
        // Kind 0 marks the video grid; the listener treats any other kind as photos.
        videoListAdapter.onItemClickListener = MediaItemClickListener(0, this)
        photoList.clear()
        photoList.addAll(userMedia.second)
        findViewById<TextView>(R.id.tv_title_photo).text =
            "相册(${photoList.filter { !it.isLocal() }.size})"

        photoListAdapter = MediaListAdapter(photoList, compositeDisposable)

        findViewById<RecyclerView>(R.id.recycler_photo).adapter = photoListAdapter
        photoListAdapter.onItemClickListener = MediaItemClickListener(1, this)
    }


    private fun pickMediaFileFromSystem(extra: Uri, requestCode: Int) {


        startActivityForResult(Intent(Intent.ACTION_PICK, extra), requestCode)
    }

    /**
     * Reads one column of the first row for the picked Uri. It returns null when there is no
     * intent, no Uri, no cursor or no rows, and closes the cursor on both paths.
     */
    private fun getPickFileFromIntent(data: Intent?, extraDataColumn: String): String? {
        if (data != null) {
            val videoUri = data.data ?: return null
            // 通过ContentProvider查询选择的视频
            val columns = arrayOf(extraDataColumn)
            val cursor = contentResolver.query(videoUri, columns, null, null, null)
            // 获得图片路径
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(extraDataColumn)
                val path =
                    cursor.getString(columnIndex) // 获得用户选择的视频图片的存储路径
                cursor.close()
                return path
            }
            cursor?.close()
        }
        return null
    }

    companion object {
        /**
         * Each code must be distinct, because onActivityResult picks the handler by it; both
         * preview codes share one handler.
         */
        const val REQUEST_PICK_VIDEO = 0x3E9
        const val REQUEST_PICK_PHOTO = 0x3EA

        const val REQUEST_PREVIEW_VIDEO = 0x3EB
        const val REQUEST_PREVIEW_PHOTO = 0x3EC
    }


    /**
     * Passed to the viewer as its image loader, called for each photo it pages to.
     */
    private fun loadImage(view: ImageView, mediaData: MediaData) {
        CommonUtils.loadImage(this, mediaData.path, view)
    }


    private class MediaItemClickListener(private val kind: Int, private val host: UserMediaAlbumActivity) :
        BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(
            adapter: BaseQuickAdapter<Any, BaseViewHolder>,
            view: View,
            position: Int
        ) {
            if (kind != 0) {
                val mediaData = host.photoList[position]
                host.itemIndex = position

                if (mediaData.isLocal()) {
                    host.pickMediaFileFromSystem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, REQUEST_PICK_PHOTO)
                } else {

                    val recyclerView = host.findViewById<RecyclerView>(R.id.recycler_photo)
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (viewHolder != null) {
                        val view = viewHolder.itemView
                        // Counting the non-local photos before the tap gives the viewer index: in
                        // [local, A, B], tapping B at 2 counts [local, A] as 1. If the cell is not
                        // on screen, no viewer opens.
                        host.openImageViewer(host.photoList.take(position).count { !it.isLocal() }, view.findViewById(R.id.img_background))
                    }
                }


            } else {
                try {
                    val mediaData = host.videoList[position]
                    host.itemIndex = position
                    if (!mediaData.isLocal()) {
                        // The video preview gets the position in the full list and the count of
                        // non-local videos, and returns through REQUEST_PREVIEW_VIDEO.
                        AlbumPreviewActivity.launch(
                            host,
                            mediaData.path ?: "",mediaData.type,
                            position, host.videoList.filter { !it.isLocal() }.size,
                            REQUEST_PREVIEW_VIDEO
                        )
                    } else {
                        // A local video entry opens the system video picker, whose result
                        // handlePickVideo reads.
                        host.pickMediaFileFromSystem(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, REQUEST_PICK_VIDEO)
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        }



    }

    fun openImageViewer(position: Int, imageView: ImageView) {

        // position must index this filtered list, as the caller computes it.
        val list = photoList.filter { !it.isLocal() }.toMutableList()

        val overLayView = setupOverlayView(list[position])

        val builder = StfalconImageViewer.Builder<MediaData>(this, list, ::loadImage)
        builder.withHiddenStatusBar(false)
        builder.withTransitionFrom(imageView)
        builder.allowZooming(true)
        builder.allowSwipeToDismiss(true)
        builder.withOverlayView(overLayView)
        builder.withBackgroundColorResource(R.color.colorBlackOverlay)
        builder.withImageChangeListener(PhotoViewerPageListener(overLayView, list))
        // Kept so the overlay's delete and dismiss actions can close the viewer and read its page.
        photoViewer = builder.show()
        photoViewer?.setCurrentPosition(position)
    }

    /**
     * Null until the first viewer is shown.
     */
    private var photoViewer: StfalconImageViewer<MediaData>? = null

    /** The progress of a video upload, reported on the screen that started it. */
    abstract class UploadListener(val activity: UserMediaAlbumActivity) : OSSProgressCallback<PutObjectRequest>

    private class PhotoViewerPageListener(
        private val view: ImageOverlayView,
        private val list: List<MediaData>
    ) :
        OnImageChangeListener {
        override fun onImageChange(position: Int) {
            // Viewer positions are 0-based, so page 0 of 4 is shown as 1 of 4.
            view.updateTitle(position + 1, list.size)
        }

    }


}
