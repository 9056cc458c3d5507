/*
 * Builds the pages for a ConvenientBanner. Each page is a BannerHolder inflated from
 * item_banner_image. updateUI loads the banner's photo and hands a tap to the shared bannerClick
 * handler, together with this adapter's optional callback.
 */
package com.selnotro.zhankebao.ui.adapter

import android.view.View
import android.widget.ImageView
import com.base.library.adapter.RecyclerHolder
import com.base.library.setMultipleClick
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.glide.GlideApp
import com.glide.loadDefault
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.callback.BannerCallback
import com.selnotro.zhankebao.config.bannerClick

class YouMiBannerAdapter(val bannerClick: BannerCallback? = null) : CBViewHolderCreator {
    override fun getLayoutId(): Int = R.layout.item_banner_image

    override fun createHolder(itemView: View): Holder<Banner> {
        return BannerHolder(itemView)
    }

    /**
     * Declared inner so updateUI can reach the outer bannerClick property.
     */
    inner class BannerHolder(itemView: View) : Holder<Banner>(itemView) {
        /**
         * Wraps the item view only so getView can look up ivBanner.
         */
        private var holder: RecyclerHolder = RecyclerHolder(itemView)

        /**
         * Left empty; the image is looked up in updateUI through the wrapped holder instead.
         */
        override fun initView(itemView: View) {
        }

        override fun updateUI(bean: Banner) {
            val ivBanner = holder.getView<ImageView>(R.id.ivBanner)
            GlideApp.with(itemView).loadDefault(bean.photo, ivBanner)
            // A null bannerClick is passed on as is to the shared banner click handler.
            ivBanner.setMultipleClick {
                // With a Context receiver this call resolves to the shared extension function, and
                // the argument is this adapter's property.
                it.context.bannerClick(bean, bannerClick)
            }
        }
    }
}
