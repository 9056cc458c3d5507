package com.selnotro.zhankebao.mvp.presenter

import android.widget.TextView
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.TimekeeperContract

class TimekeeperPresenter : BasePresenter<TimekeeperContract.View>() {

    private var tick: Runnable? = null

    /** Counts [countdownSecond] down to 0 in [tv] as "HH:mm:ss", a second at a time; a new call ends the old count. */
    fun timekeeper(tv: TextView, countdownSecond: Long) {
        tick?.let { tv.removeCallbacks(it) }
        var left = countdownSecond.coerceAtLeast(0)
        tick = object : Runnable {
            override fun run() {
                tv.text = String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
                if (left-- > 0) tv.postDelayed(this, 1000)
            }
        }.also { it.run() }
    }
}
