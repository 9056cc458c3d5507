/*
 * Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.x), which no registry
 * serves: makes the holder of each banner page from its layout.
 */
package com.bigkoo.convenientbanner.holder

import android.view.View

interface CBViewHolderCreator {
    fun getLayoutId(): Int

    fun createHolder(itemView: View): Holder<*>?
}
