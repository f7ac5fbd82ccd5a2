package com.talritix.zhaowoyou.youapplication.base

import com.talritix.zhaowoyou.youapplication.api.ApiProvider
import com.talritix.zhaowoyou.youapplication.api.ApiService

 /**
 * 数据Repository基类
 */
 open class BaseRepository {
     /**
      * Every repository takes its service from ApiProvider.getInstance().
      */
     protected val apiProvider: ApiService = ApiProvider.getInstance()
 }
