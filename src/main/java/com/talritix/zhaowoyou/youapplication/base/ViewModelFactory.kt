/*
 * Builds view models by reflection through a public no-argument constructor, so every class passed
 * in must have one.
 */
package com.talritix.zhaowoyou.youapplication.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.newInstance()
    }

}
