package com.base.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.library.ui.BaseUI
import com.base.library.ui.FullUI
import com.base.library.view.TabButton

/** A fragment that shows the layout it names. */
abstract class BaseFm : Fragment() {

    abstract val layout: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    /** The page became the one shown, by a tab or a swipe. */
    open fun onSelect(index: Int, button: TabButton? = null) {
    }

    /** The page stopped being the one shown. */
    open fun onUnSelect(index: Int, button: TabButton?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /** Sets the page up, once its views exist. */
    open fun initViews() {
    }

    fun <T : View> getView(id: Int): T = requireView().findViewById(id)

    /** Dark status-bar text, as the host activity sets it. */
    fun setNightStatus() {
        (activity as? BaseUI)?.setNightStatus()
    }

    /** Moves [view] down by the status bar's height, as the host activity does. */
    fun initMarginStatusBarHeight(view: View) {
        (activity as? FullUI)?.initMarginStatusBarHeight(view)
    }
}
