/*
 * Sets up the title bar with a back button and the screen's title, then lets the copy button put
 * the shown account name on the clipboard with a confirming toast; start opens the screen from any
 * context.
 */
package com.talsanor.zhankebao.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_weixin_public_number.*

/** How to follow the app's WeChat official account: its name, ready to copy and search for. */
class WeiXinPublicNumberUI : WhiteActionBarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_weixin_public_number)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "关注公众号")
        setNightStatus()
        // The copied text is whatever tvPublicName holds at the moment of the tap, and 公众号 is only
        // the clip's label.
        btnCopy.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("公众号", tvPublicName.text))
            showToast("已复制公众号名称，请到微信中搜索关注")
        }
    }

    companion object {
        /**
         * A null context is skipped by the safe call, so nothing opens and nothing throws.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, WeiXinPublicNumberUI::class.java))
        }
    }
}
