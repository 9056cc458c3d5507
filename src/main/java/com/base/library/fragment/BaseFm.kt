package com.base.library.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.library.ui.BaseUI
import com.base.library.ui.FullUI
import com.base.library.view.TabButton
import com.base.library.view.TabGroup

/** A fragment that shows the layout it names; as a page of a tab bar, it hears the tab changes. */
abstract class BaseFm : Fragment(), TabGroup.OnCheckedChangeListener {

    abstract val layout: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    /** The page became the one shown, by a tab or a swipe. */
    override fun onSelect(index: Int, button: TabButton?) {
    }

    /** The page stopped being the one shown. */
    override fun onUnSelect(index: Int, button: TabButton?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /** Sets the page up, once its views exist. */
    open fun initViews() {
    }

    fun <T : View> getView(id: Int): T = requireView().findViewById(id)

    fun Context.openUI(cls: Class<out Activity>) {
        startActivity(Intent(this, cls))
    }

    /** The status bar's text, as the host activity sets it (day: light text, night: dark). */
    fun setDayStatus() {
        (activity as? BaseUI)?.setDayStatus()
    }

    fun setNightStatus() {
        (activity as? BaseUI)?.setNightStatus()
    }

    fun initStatusBarHeight(view: View) {
        (activity as? FullUI)?.initStatusBarHeight(view)
    }

    fun initMarginStatusBarHeight(view: View) {
        (activity as? FullUI)?.initMarginStatusBarHeight(view)
    }

    /** Shows the host's loading dialog while [task] runs. */
    fun showLoading(task: Any?) {
        (activity as? BaseUI)?.showLoading("加载中…")
    }

    fun dismissLoading() {
        (activity as? BaseUI)?.hideLoading()
    }
}
