/*
 * Hosts one order-list fragment in the order_fl container and picks it by the "Title" extra that
 * start puts into the launch intent. onCreate attaches the first fragment, and the four menu
 * entries call onClick to swap it and rename the header. The shared manager field is set in
 * onCreate before any listener exists, so onClick always finds it ready. The order-type panel and
 * its backdrop start hidden, and every path in this class that touches them hides them again.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.base.library.ui.FullUI
import com.talsanor.zhankebao.fragment.OrderBankCardFm
import com.talsanor.zhankebao.fragment.OrderCommunityFm
import com.talsanor.zhankebao.fragment.OrderSelfFm
import com.talsanor.zhankebao.fragment.OrderUnionFm
import com.selnotro.zhankebao.R
import kotlinx.android.synthetic.main.ui_order_manager.*

class OrderManagerUi : FullUI() {
    // Assigned in onCreate; onClick depends on it, which is safe because onClick is only reached
    // from listeners registered after the assignment.
    private lateinit var manager: FragmentManager
    // Keeps the launch title only; onClick's parameter shadows it, so switching fragments never
    // updates this field. onClick stores the new title in the intent, which a recreated screen
    // reads.
    private lateinit var title: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_order_manager)
        setNightStatus()
        //状态栏高度
        initStatusBarHeight(titleLayout)
        order_type_ll.visibility = View.GONE
        orderTypeBg.visibility = View.GONE
        title = intent.getStringExtra("Title")
        order_title.text = title
        // Reaches a fragment only in the community-order branch; it defaults to 0 when the extra
        // is absent.
        val index = intent.getIntExtra("index", 0)
        manager = supportFragmentManager
        // The title must equal one of these literals exactly; any other value adds nothing and
        // leaves the container empty. Two titles share OrderSelfFm. A recreated screen gets its
        // fragment back from the saved state.
        if (savedInstanceState == null) when (title) {
            "我的订单" -> manager.beginTransaction().add(R.id.order_fl, OrderSelfFm()).commit()
            "CPS联盟订单" -> manager.beginTransaction().add(R.id.order_fl, OrderUnionFm()).commit()
            "信用卡订单" -> manager.beginTransaction().add(R.id.order_fl, OrderBankCardFm()).commit()
            "柚社订单" -> manager.beginTransaction().add(R.id.order_fl, OrderCommunityFm().setTabSelect(index)).commit()
            "柚米精选订单" -> manager.beginTransaction().add(R.id.order_fl, OrderSelfFm()).commit()
        }

        orderTypeBg.setOnClickListener {
            order_type_ll.visibility = View.GONE
            orderTypeBg.visibility = View.GONE
        }
        // Drawable alpha runs from 0 to 255, so 100 leaves the backdrop about 39% opaque.
        orderTypeBg.background.alpha = 100
        btn_back.setOnClickListener {
            finish()
        }
        // Passing zeros for all four sides removes every compound drawable, so the header shows
        // text only.
        order_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        order_title.setOnClickListener {
        }
        order_title_1.setOnClickListener {
            onClick("柚米精选订单", OrderSelfFm())

        }
        order_title_2.setOnClickListener {
            onClick("柚社订单", OrderCommunityFm())

        }
        order_title_3.setOnClickListener {
            onClick("CPS联盟订单", OrderUnionFm())

        }
        order_title_4.setOnClickListener {
            onClick("信用卡订单", OrderBankCardFm())

        }
    }

    // Unlike onCreate, a new OrderCommunityFm gets no setTabSelect call here, so it opens on its
    // default tab.
    fun onClick(title: String, fm: Fragment) {
        order_type_ll.visibility = View.GONE
        orderTypeBg.visibility = View.GONE
        // replace removes the current fragment before adding the new one, so fragments never pile
        // up in order_fl.
        manager.beginTransaction().replace(R.id.order_fl, fm).commit()
        order_title.text = title
        intent.putExtra("Title", title)
    }

    companion object {
        /**
         * With a null context the intent is built but nothing starts. A non-Activity context has
         * no task to join, so it needs FLAG_ACTIVITY_NEW_TASK.
         */
        fun start(context: Context?, title: String?, index: Int? = null) {
            val intent = Intent(context, OrderManagerUi::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("Title", title)
            intent.putExtra("index", index)
            context?.startActivity(intent)
        }
    }
}
