package com.talritix.zhaowoyou.youapplication.base

import com.talritix.zhaowoyou.youapplication.net.ApiClient
import com.talritix.zhaowoyou.youapplication.net.ApiService

 /**
 * 数据Repository基类
 */
 open class BaseRepository {
     /**
      * Every repository takes its service from ApiClient.getApi().
      */
     protected val api: ApiService = ApiClient.getApi()
 }
