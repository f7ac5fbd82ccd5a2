/*
 * Runs lazyLoading once per attachment, on the first resume while not hidden, and onVisible on
 * every resume while not hidden; onDetach resets the flag.
 */
package com.talritix.zhaowoyou.youapplication.base

abstract class LazyLoadingFragment:BaseFragment(){
    private var isLoaded = false

    override fun onDetach() {
        super.onDetach()
        isLoaded = false
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded && !isHidden) {
            lazyLoading()
            isLoaded = true
        }
        if (!isHidden)
            onVisible()
    }

    abstract fun lazyLoading()

    open fun onVisible(){}
}
