/*
 * Pages through the URL list in a ViewPager. Its adapter creates one full-size ImageView per page
 * and removes it when the pager drops that page. Each image is loaded by Glide and closes the
 * screen when tapped. The "n/total" label is updated on each page selection, and is also set once
 * directly after the start page is chosen.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.base.library.ui.FullUI
import com.bumptech.glide.Glide
import com.selnotro.zhankebao.R

/** Full-screen pictures, paged, opened at one of them; a tap closes it. */
class PreviewUI : FullUI() {

    companion object {
        fun start(context: Context, urls: List<String>, position: Int) {
            val intent = Intent(context, PreviewUI::class.java)
            intent.putStringArrayListExtra("Urls", ArrayList(urls))
            intent.putExtra("Position", position)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_preview)
        val urls = intent.getStringArrayListExtra("Urls").orEmpty()
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val tvIndex = findViewById<TextView>(R.id.tvIndex)
        initMarginStatusBarHeight(tvIndex)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            // Each page's key object is the view itself, so a reference comparison is the whole
            // test.
            override fun isViewFromObject(view: View, any: Any) = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.setOnClickListener { finish() }
                // Glide is tied to the image view, so the load follows that view.
                Glide.with(image).load(urls[position]).into(image)
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tvIndex.text = "${position + 1}/${urls.size}"
            }
        })
        // The start position is clamped into the list, so 5 with 3 URLs becomes 2. coerceAtLeast
        // keeps the upper bound at 0 or more, because with no URLs it would be -1 and coerceIn
        // throws when the maximum is below the minimum.
        val position = intent.getIntExtra("Position", 0).coerceIn(0, (urls.size - 1).coerceAtLeast(0))
        viewPager.currentItem = position
        tvIndex.text = "${position + 1}/${urls.size}"
    }
}
