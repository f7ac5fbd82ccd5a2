/*
 * Holds one OSS client and uses it to upload and delete objects. initOssClient must run first. It
 * builds the client inside a GlobalScope coroutine, so `oss` is only set some time after the call
 * returns. Until then uploadFile yields a null result and deleteObject sends nothing. Uploads go
 * through putObject, while deletes go through asyncDeleteObject with an OssDeleteCallback.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.talritix.zhaowoyou.youapplication.base.BaseRepository
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.security.SecureRandom

class OssRepository : BaseRepository() {
    private var oss: OSS? = null

    fun initOssClient(accessKeyId: String, secretKeyId: String, endPoint: String) {
        GlobalScope.launch {
            val conf = ClientConfiguration()
            conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
            conf.socketTimeout = 15 * 1000 // socket超时，15秒
            conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
            conf.maxErrorRetry = 2 // 失败后最大重试次数，2次

            val credentialProvider = OSSPlainTextAKSKCredentialProvider(accessKeyId, secretKeyId)
            oss =
                OSSClient(GuideInfoManager.getInstance().application, endPoint, credentialProvider, conf)
        }
    }

    fun uploadFile(filePath: String, bucketName: String, callback: OSSProgressCallback<PutObjectRequest>): Pair<PutObjectResult?, String> {
        val name = File(filePath).name
        val nameParts = name.split("\\.".toRegex())
        // The key is the current millis plus a random offset from 0 to 1023, then "lr." and the
        // text after the last dot. For "a.jpg" at 1000 ms with offset 5 this gives "1005lr.jpg". A
        // name with no dot, such as "a", gives "1005lr.a".
        val keyName = "${System.currentTimeMillis() + SecureRandom().nextInt(1024)}lr.${nameParts.last()}"
        // 构造上传请求
        val put = PutObjectRequest(bucketName, "$bucketName/$keyName", filePath)
        put.progressCallback = callback
        // putObject is the SDK's blocking upload, so call uploadFile off the main thread. Progress
        // arrives through the callback set above.
        val putResult: PutObjectResult? = oss?.putObject(put)

        // The returned key lacks the bucket prefix, but the stored object key is
        // "$bucketName/$keyName", so add the prefix before deleting by this key.
        return Pair(putResult, keyName)
    }

    fun deleteObject(buckName: String, objectKey: String) {
        val deleteObjectRequest = DeleteObjectRequest(buckName, objectKey)
        oss?.asyncDeleteObject(deleteObjectRequest, OssDeleteCallback(objectKey))
    }
}
