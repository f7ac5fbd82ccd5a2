/*
 * Shows a product's share card and sends a picture of it to WeChat. start() passes the product as
 * Gson JSON plus an int share type, and initView() checks both extras before getIntentData()
 * parses them, registers the LiveData observers and requests the share content. The content fills
 * the card and triggers the decode of a mini-program picture. The share button renders the card
 * through the view model, and the resulting picture goes to shareBitmapToWeChat. Share type 2
 * targets a friend chat and any other value targets moments. WeChat share results arrive over
 * EventBus between initView() and onDestroy().
 */
package com.talritix.zhaowoyou.youapplication.ui.share

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.utilslib.GsonUtils
import com.jaeger.library.StatusBarUtil
import com.talritix.zhaowoyou.youapplication.BuildConfig
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.model.request.ShareProductContentModel
import com.talritix.zhaowoyou.youapplication.model.response.BizListInfo
import com.talritix.zhaowoyou.youapplication.ui.products.OfflineProductListAdapter
import com.talritix.zhaowoyou.youapplication.ui.products.OfflineProductViewModel
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import com.talritix.zhaowoyou.youapplication.wxapi.ShareWechatResultModel
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class GenerateSharePictureActivity : BaseActivity<Any>(), View.OnClickListener {
    companion object {
        const val SHARE_DATA = "DATA"
        const val SHARE_TYPE = "TYPE"

        /**
         * The product is serialized to JSON here and parsed back in getIntentData(), so
         * BizListInfo must round-trip through GsonUtils. For type, 2 means a friend chat and any
         * other value means moments.
         */
        fun start(context: Context, product: BizListInfo, type: Int) {
            val intent = Intent(context, GenerateSharePictureActivity::class.java)
            intent.putExtra(SHARE_DATA, GsonUtils.toJson(product))
            intent.putExtra(SHARE_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * Overwritten from SHARE_TYPE in getIntentData(). setUpViewData() and both shareBitmapToWeChat
     * overloads compare it to 2.
     */
    private var shareType: Int = 2
    private lateinit var wechatAPI: IWXAPI
    /**
     * Stays null until the first content response arrives. onClick() refuses to share while it is
     * null.
     */
    private var shareContentData: ShareProductContentModel? = null
    private val mViewModel by viewModels<OfflineProductViewModel> { ViewModelFactory() }
    private lateinit var product: BizListInfo
    override fun getContentView(): Int = R.layout.aty_share_picture
    override fun beforeSetContentView() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.transpant_all), 112)
    }

    override fun initView() {
        // Both extras are required. Without them the activity closes before product is assigned or
        // any observer is registered.
        if (!intent.hasExtra(SHARE_DATA) || !intent.hasExtra(SHARE_TYPE)) {
            finish()
            return
        }
        getIntentData()
        val imgBack: ImageView = findViewById(R.id.img_back)
        val btnShare: Button = findViewById(R.id.btn_share)
        setOnClick(imgBack, btnShare)
        setUpViewData()

        // The guard keeps a repeated initView() from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    private fun getIntentData() {
        val json = intent.getStringExtra(SHARE_DATA)
        shareType = intent.getIntExtra(SHARE_TYPE, shareType)
        Log.e("TAG", "json -> $json")
        Log.e("TAG", "type -> $shareType")
        // Assigning to the non-null product throws if the JSON parses to null.
        product = GsonUtils.fromJson(json, BizListInfo::class.java)
        // This dialog is dismissed by the requestCompleteLiveData observer below, which also
        // closes the "sharing" dialog opened in onClick().
        loadingDialog.showMessage("获取分享数据")
        // Each content response replaces shareContentData and refills the whole card.
        mViewModel.shareProductContentData.observe(this, Observer {
            shareContentData = it.data
            setShareViewContent()
        })

        mViewModel.requestFailedLiveData.observe(this, Observer {
            // Shows the failure message from the pair's first value, or the default text when it
            // is null.
            MediaUtils.showToast(this, it.first ?: "获取分享数据失败")
        })

        mViewModel.requestCompleteLiveData.observe(this, Observer {
            loadingDialog.dismiss()
        })

        // Delivers the picture decoded from the qrCode that setShareViewContent() requests.
        mViewModel.minProgramPictureData.observe(this, Observer {
            findViewById<ImageView>(R.id.img_min_program).setImageBitmap(it)
        })

        // A failed share is only printed to the log. No toast is shown and no retry is made.
        mViewModel.sharePictureData.observe(this, Observer {
            try {
                shareBitmapToWeChat(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        // The request is keyed by productKeyID. The observers above receive its results.
        mViewModel.getShareProductContent(product.productKeyID)
        // Must be initialized before shareBitmapToWeChat(Bitmap) runs. That can only happen after
        // a share click, which itself needs loaded content.
        wechatAPI = WXAPIFactory.createWXAPI(this, BuildConfig.WX_API)
    }


    private fun setOnClick(vararg views: View) {
        for (view: View in views) {
            view.setOnClickListener(this)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setShareViewContent() {
        // message holds JSON array text, and only its first object is used, so an empty array
        // makes getJSONObject(0) throw. For example,
        // [{"title":"A","content":"B","images":"x.jpg|y.jpg"}] shows title A, description B, and
        // loads x.jpg.
        val messageData = JSONArray(shareContentData?.message)
        val messageJsonObject = messageData.getJSONObject(0)
        findViewById<TextView>(R.id.tv_line_name).text = messageJsonObject.optString("title")
        findViewById<TextView>(R.id.tv_desc).text = messageJsonObject.optString("content")
        // Tags are pipe-separated, so "hiking|lake" gives two chips. An empty tag string still
        // yields one empty entry.
        val tagList: List<String> = product.tag.split(Regex("\\|"))
        val typeTagAdater = OfflineProductListAdapter.LineTypeTagAdater(tagList)
        findViewById<RecyclerView>(R.id.recycler_tag).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_tag).adapter = typeTagAdater
        // Only the first pipe-separated image URL is loaded.
        val picUrl = messageJsonObject.optString("images")?.split(Regex("\\|"))?.get(0)
        Glide.with(this).load(picUrl).into(findViewById<ImageView>(R.id.img_picture))

        // The !! relies on shareContentData having just been set by the content observer that
        // called this method.
        mViewModel.decodeMinProgramPicture(shareContentData!!.qrCode)
    }

    private fun setUpViewData() {
        // The button label follows shareType: 2 labels it as sharing to a friend, and any other
        // value as sharing to moments.
        val shareToText = if (shareType == 2) "分享给微信好友" else "分享到朋友圈"
        val btnShare: Button = findViewById(R.id.btn_share)
        btnShare.text = shareToText
    }

    /**
     * Sends the bitmap through the WeChat SDK. The transaction is the current time in
     * milliseconds, which gives each request its own id. The scene is a chat session for shareType
     * 2 and the timeline otherwise.
     */
    private fun shareBitmapToWeChat(bitmap: Bitmap) {
        val imageObject = WXImageObject(bitmap)

        val mediaMessage = WXMediaMessage()
        mediaMessage.mediaObject = imageObject

        bitmap.recycle()

        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = mediaMessage
        req.scene = if (shareType == 2) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        wechatAPI.sendReq(req)

    }

    // Hands the generated picture file to WeChat's own share screens (chat or moments)
    private fun shareBitmapToWeChat(sharePicture: Pair<Bitmap, String?>) {
        var isWeChatInstalled = false
        // A null or empty path leaves file null. The intent is then launched without an
        // EXTRA_STREAM attachment.
        val file = if (sharePicture.second.isNullOrEmpty()) null else File(sharePicture.second!!)


        if (shareType == 2) {
            val currentApp = GuideInfoManager.getInstance().application
            try {
                // getPackageInfo throws when WeChat is not installed; the catch then leaves
                // isWeChatInstalled false and nothing is launched.
                val packageInfo = currentApp.packageManager.getPackageInfo("com.tencent.mm", 0)
                if (packageInfo == null) {
                    isWeChatInstalled = false
                } else {
                    isWeChatInstalled = true
                }
            } catch (e: Exception) {
                isWeChatInstalled = false
            }

            if (isWeChatInstalled) {
                val intent = Intent()
                // For a friend chat, the intent targets WeChat's image-share screen and is started
                // through a chooser.
                val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                intent.setComponent(comp)
                intent.action = Intent.ACTION_SEND
                intent.type = "image/*"
                if (file == null || !file.isFile || !file.exists()) {

                } else {
                    // Lets a file:// Uri be handed to another app
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.path))
                }

                // NEW_TASK starts WeChat in its own task rather than on top of this activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(Intent.createChooser(intent, "Share"))
            }
        } else {
            val currentApp = GuideInfoManager.getInstance().application
            try {
                val packageInfo = currentApp.packageManager.getPackageInfo("com.tencent.mm", 0)
                if (packageInfo == null) {
                    isWeChatInstalled = false
                } else {
                    isWeChatInstalled = true
                }
            } catch (e: Exception) {
                isWeChatInstalled = false
            }

            if (isWeChatInstalled) {
                val intent = Intent()
                // For moments, the intent targets WeChat's timeline screen and is started
                // directly, without a chooser.
                val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                intent.setComponent(comp)
                intent.action = Intent.ACTION_SEND
                intent.type = "image/*"
                if (file == null || !file.isFile || !file.exists()) {

                } else {
                    // Lets a file:// Uri be handed to another app
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.path))
                }

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        Log.e("TAG", "shareBitmapToWeChat:${sharePicture.second} $isWeChatInstalled")
    }

    /**
     * Sharing first requires loaded content. The rendered card_view picture comes back through
     * sharePictureData, and requestCompleteLiveData closes the dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_share -> {
                if (shareContentData == null) {
                    MediaUtils.showToast(this, "没有获取到分享数据，暂时不能分享您精美的线路")
                    return
                }
                loadingDialog.showMessage("正在分享")
                val cardView: CardView = findViewById(R.id.card_view)
                mViewModel.generateSharePicture(this, cardView)
            }

            R.id.img_back -> {
                finish()
            }
        }
    }


    /**
     * Unregistering before super.onDestroy() stops further WeChat results from reaching a
     * destroyed activity.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * MAIN thread mode lets the toast run on the UI thread whichever thread posts the result.
     * errStr is shown as given, and the default failure text only when it is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatShareResult(result: ShareWechatResultModel) {
        Log.e("TAG", "onWechatShareResult:share result ${result.errCode} ${result.errStr} ${result.openId} ${result.transaction} ${result.type}")
        MediaUtils.showToast(this, result.errStr ?: "分享失败")
    }
}
