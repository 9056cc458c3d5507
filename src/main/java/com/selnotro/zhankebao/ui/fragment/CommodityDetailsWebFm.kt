/*
 * Shows either a web page or an HTML fragment in a WebView. The content can be set before or after
 * the view exists: setUrl loads at once when the view is there, and onViewCreated loads whatever
 * was stored.
 */
package com.selnotro.zhankebao.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.base.library.fragment.BaseFm
import com.base.library.initDefaultSetting
import com.selnotro.zhankebao.R

/** The details page of CommodityDetailsUI: the goods' HTML details, or the page at an address. */
class CommodityDetailsWebFm : BaseFm() {

    override val layout = R.layout.fm_commodity_details_web

    private var url: String? = null

    fun setUrl(url: String?): BaseFm {
        this.url = url
        if (view != null) load()
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<WebView>(R.id.webView).initDefaultSetting()
        load()
    }

    private fun load() {
        val webView = view?.findViewById<WebView>(R.id.webView) ?: return
        val content = url ?: return
        // Any string starting with "http", "https" included, is loaded as an address; anything
        // else is rendered as UTF-8 HTML text.
        if (content.startsWith("http")) webView.loadUrl(content)
        else webView.loadData(content, "text/html;charset=utf-8", "utf-8")
    }
}
