/*
 * Pager adapter over a fixed fragment list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
 * selected page reaches onResume, so each LazyLoadingFragment loads when first shown rather than
 * when created.
 */
package com.talritix.zhaowoyou.youapplication.base

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

@SuppressLint("WrongConstant")
class LazyLoadingFragmentPagerAdapter(private val fragmentList:List<LazyLoadingFragment>,fm:FragmentManager):FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

}
