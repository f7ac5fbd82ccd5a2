/*
 * Fragment whose view model is created on first lazy load, in the fragment's own store, from the
 * type argument that its direct superclass declaration gives. mViewModel stays null until then, or
 * if creation fails.
 */
package com.talritix.zhaowoyou.youapplication.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

abstract class ViewModelFragment<VM : ViewModel> : LazyLoadingFragment() {

    var mViewModel: VM? = null
        protected set

    private fun createViewModel() {
        @Suppress("UNCHECKED_CAST")
        val type = this.javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val tp = type.actualTypeArguments[0]
            @Suppress("UNCHECKED_CAST")
            val tClass = tp as? Class<VM>
                    ?: (BaseViewModel::class.java as Class<VM>)
            try {
                mViewModel = ViewModelProvider(viewModelStore, ViewModelFactory()).get<VM>(tClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    override fun lazyLoading() {
        createViewModel()
    }


}
