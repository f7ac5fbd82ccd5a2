/*
 * Receives the outcome of an asynchronous OSS object delete. OssRepository.deleteObject creates
 * one per request and passes in the key being deleted, so onFailure can use that key even when the
 * request argument is null. onSuccess reads the key back from the request instead.
 */
package com.talritix.zhaowoyou.youapplication.data

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.DeleteObjectResult

class OssDeleteCallback(private val objectKey: String) : OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> {
    override fun onFailure(request: DeleteObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        // 请求异常
        // 本地异常如网络异常等
        "delete $objectKey fail client error "
        // 服务异常
        "delete $objectKey fail server error"
    }

    override fun onSuccess(request: DeleteObjectRequest?, result: DeleteObjectResult?) {
        val key: String? = request?.objectKey
        "delete success " + result?.requestId + ' ' +
                result?.statusCode + ' ' +
                key
    }
}
