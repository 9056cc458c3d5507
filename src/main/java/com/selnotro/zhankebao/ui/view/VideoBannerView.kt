/*
 * Wraps a ViewPager that shows a list of Picture items, each as a VideoView for type "video" and
 * as a Glide-loaded ImageView otherwise. setData replaces the list, rebuilds the pages and reports
 * page 0 to the listeners; every later page selection is reported too, with the item count. Only
 * the most recently built VideoView is tracked. The host drives it through onResume and onPause,
 * and it is paused whenever a page other than 0 is selected. Photo taps go to the single
 * PictureClickListener, if one is set.
 */
package com.selnotro.zhankebao.ui.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.glide.GlideApp
import com.selnotro.zhankebao.bean.Picture

/** A banner of a goods item's video (type "video") and photos, one per page. */
class VideoBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnPageChangeListener {
        fun onPageChange(position: Int, count: Int)
    }

    interface PictureClickListener {
        fun onPictureClick(scaleEnable: Boolean, position: Int, data: MutableList<Picture>?)
    }

    private val pager = ViewPager(context)
    private val data = mutableListOf<Picture>()
    private val pageListeners = mutableListOf<OnPageChangeListener>()
    private var pictureClick: PictureClickListener? = null
    /**
     * The last VideoView the adapter built; setData clears it so that onResume and onPause do not
     * act on a video from the old list.
     */
    private var video: VideoView? = null

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = Adapter()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Only page 0 is treated as the video page, which matches data whose video comes
                // first.
                if (position != 0) video?.pause()
                pageListeners.forEach { it.onPageChange(position, data.size) }
            }
        })
    }

    fun addOnPageChangeListener(l: OnPageChangeListener) {
        pageListeners.add(l)
    }

    fun setPictureClickListener(l: PictureClickListener) {
        pictureClick = l
    }

    fun setData(list: List<Picture>) {
        data.clear()
        data.addAll(list)
        // Dropped before the rebuild; instantiateItem sets it again if the new list holds a video.
        video = null
        pager.adapter?.notifyDataSetChanged()
        pager.currentItem = 0
        pageListeners.forEach { it.onPageChange(0, data.size) }
    }

    fun onResume() {
        if (pager.currentItem == 0) video?.start()
    }

    fun onPause() {
        video?.pause()
    }

    private inner class Adapter : PagerAdapter() {
        override fun getCount() = data.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        /**
         * Every page counts as changed, so notifyDataSetChanged destroys and recreates all of them
         * rather than keeping old views.
         */
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val picture = data[position]
            val page: View = if (picture.type == "video") {
                VideoView(context).also {
                    // A missing path gives an empty URI.
                    it.setVideoURI(Uri.parse(picture.pathUrl.orEmpty()))
                    video = it
                }
            } else {
                ImageView(context).also {
                    it.scaleType = ImageView.ScaleType.CENTER_CROP
                    GlideApp.with(this@VideoBannerView).load(picture.pathUrl).into(it)
                    // Only the photos open the preview, counted without the video.
                    it.setOnClickListener { _ ->
                        val photos = data.filter { p -> p.type != "video" }.toMutableList()
                        // With a video followed by three photos, tapping the second photo passes
                        // index 1 of a three-item list.
                        pictureClick?.onPictureClick(true, photos.indexOf(picture), photos)
                    }
                }
            }
            container.addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
