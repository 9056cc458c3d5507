/*
 * Shows a single post with its author, text, photos, an optional linked goods card and a paged
 * list of comments, and lets the user comment, collect, share, navigate to the post's address,
 * chat with the author or delete the post. onCreate reads the post id from the intent, attaches
 * the four presenters to this screen and asks mPresenter for page 1. Results come back through the
 * contract callbacks bindDetails, bindComments, pullResult, collectSuccess and delSuccess. The
 * post itself sits in a header view of the comment list, which bindDetails fills. The content and
 * the reply bar stay hidden until bindDetails has stored the post in bean, which rightClick and
 * the goods-card click read later.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MenuDialog
import com.base.library.expansion.appendColorAndSize
import com.base.library.expansion.appendColorText
import com.base.library.expansion.appendSizeText
import com.base.library.expansion.setSizeText
import com.base.library.gps.MapFactory
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.utils.CommonUtil
import com.base.library.utils.SoftKeyInputHidWidget
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.google.android.material.card.MaterialCardView
import com.talsanor.zhankebao.bean.Comment
import com.talsanor.zhankebao.bean.DynamicInfo
import com.talsanor.zhankebao.contract.CmtyShareInfoContract
import com.talsanor.zhankebao.contract.DelLifeContract
import com.talsanor.zhankebao.contract.DynamicDetailsContract
import com.talsanor.zhankebao.presenter.CmtyShareInfoPresenter
import com.talsanor.zhankebao.presenter.DelLifePresenter
import com.talsanor.zhankebao.presenter.DynamicDetailsPresenter
import com.talsanor.zhankebao.utils.CommonUtils
import com.talsanor.zhankebao.utils.SoftKeyBoardListener
import com.shihang.pulltorefresh.PullRecyclerView
import com.umeng.analytics.MobclickAgent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.isCps
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.utils.IMUtil
import kotlinx.android.synthetic.main.ui_dynamic_details.*

class DynamicDetailsUi : WhiteActionBarUI(), DynamicDetailsContract.View,
    CollectContract.View,CmtyShareInfoContract.View, DelLifeContract.View {

    // Each presenter is created lazily, but onCreate calls attachView on all four before any
    // request is made, so each has this screen as its view from then on.
    private val mPresenter: DynamicDetailsPresenter by lazy {
        DynamicDetailsPresenter()
    }
    private val collectPresenter: CollectPresenter by lazy {
        CollectPresenter()
    }

    private val sharePresenter: CmtyShareInfoPresenter by lazy {
        CmtyShareInfoPresenter()
    }

    private val delLifePresenter: DelLifePresenter by lazy {
        DelLifePresenter()
    }

    // Share button. A logged-in user asks sharePresenter for share info built from the post id,
    // the first photo URL (an empty string when the post has no photos), the title and the author
    // id. Anyone else is sent to the login screen. It reads bean, which only bindDetails sets, so
    // a tap before the details arrive does nothing.
    override fun rightClick(v: View) {
        if (YouMiApplication.isLogin()) {
            if (!::bean.isInitialized) return
            sharePresenter.getLifeShareInfo(
                this,
                id,
                if (bean.photoList.isNullOrEmpty()) "" else bean.photoList?.get(0)?.pathUrl ?: "",
                bean.title,
                bean.userId
            )
        } else {
            LoginUI.startUI(this)
        }
    }

    override fun leftClick(v: View) {
        onBackPressed()
    }

    /** 动态id */
    private var id: String? = null

    // Holds the post last delivered to bindDetails. rightClick and the goods-card click read it.
    private lateinit var bean: DynamicInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id comes from the "ID" extra that startUI puts in. It is null when startUI was
        // called without one, and every presenter request gets it unchanged.
        id = intent.getStringExtra("ID")
        setContentView(R.layout.ui_dynamic_details)
        MobclickAgent.onEvent(YouMiApplication.instance, "014")
        titleHelper.showBack(true, R.mipmap.money_back)
        titleHelper.showTitle(true, "详情")
        titleHelper.showRightImage(true, R.mipmap.shop_share)
        SoftKeyInputHidWidget.assistActivity(this)
        mPresenter.attachView(this)
        collectPresenter.attachView(this)
        sharePresenter.attachView(this)
        delLifePresenter.attachView(this)
        setNightStatus()
        // The content and the reply bar stay hidden until bindDetails receives the post.
        contentView.visibility = View.GONE
        evaluateBottomLayout.visibility = View.GONE
        // The keyboard listener is registered on the first global layout of the reply bar. The
        // layout listener then removes itself, so the registration happens only once. The caret in
        // the reply field is shown only while the keyboard is up.
        evaluateBottomLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SoftKeyBoardListener.setListener(
                    this@DynamicDetailsUi,
                    object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                        override fun keyBoardShow(height: Int) {
                            etReply.isCursorVisible = true
                        }

                        override fun keyBoardHide(height: Int) {
                            etReply.isCursorVisible = false
                        }
                    })
                evaluateBottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        btnReply.setOnClickListener {
            // A completely empty reply is refused with a toast and no request is sent. Text made
            // only of spaces is not empty, so it is still posted.
            if (etReply.text.toString().isEmpty()) {
                showToast("亲，是不是忘记写点啥了，内容是空的哟！")
                return@setOnClickListener
            }
            mPresenter.postComments(id, etReply.text.toString())
        }

        // Both pull-to-refresh and load-more are enabled. Each pull calls loadComments with the
        // page the view supplies and false as the second argument. The first load below passes
        // true and page 1.
        pullView.setPullEnable(true, true)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration().setSizeDp(10f))
        evaluativeAdapter = EvaluativeAdapter()
        pullView.swipeRecyclerView.adapter = evaluativeAdapter

        // The post is inflated against the RecyclerView without attaching it (false), because
        // addHeaderView adds it as the list's header. That way it scrolls together with the
        // comments.
        headerView =
            LayoutInflater.from(this)
                .inflate(R.layout.ui_dynamic_details_head, pullView.swipeRecyclerView, false)
        pullView.swipeRecyclerView.addHeaderView(headerView)
        // The photos use a nested vertical list with nested scrolling turned off, so the outer
        // comment list does all the scrolling.
        headerView.findViewById<RecyclerView>(R.id.rvGoods).run {
            layoutManager = LinearLayoutManager(this@DynamicDetailsUi)
            isNestedScrollingEnabled = false
            addItemDecoration(LinearDecoration().setSizeDp(10f))
            imageAdapter = GoodsAdapter()
            adapter = imageAdapter
        }

        pullView.setPullListener { isRefresh, page ->
            mPresenter.loadComments(isRefresh, false, page, id)
        }
        mPresenter.loadComments(true, true, 1, id)

        // The collect button sends the opposite of its current selected state, with type "1",
        // behind a login check. collectSuccess later sets the new state.
        btnCollect.checkLoginClick {
            collectPresenter.collect("1", id, !btnCollect.isSelected)
        }
    }

    // Lists the map apps that MapFactory finds and, when one is picked, starts navigation to the
    // post's address. If none are found, it only shows a toast. The destination is "lng,lat", with
    // a missing coordinate replaced by "0.00": lng 116.4 with no lat gives "116.4,0.00". The
    // picked menu title is compared with each MapApk title to choose the start call, and the
    // dialog is dismissed whatever was picked.
    private fun showGpsMenuDialog(bean: DynamicInfo) {
        val menus = MapFactory.getMapApks(this)
        if (menus.isNullOrEmpty()) {
            showToast("没有可导航软件")
            return
        }

        val menuDialog = MenuDialog(this) { dialog: Dialog, menu: String ->
            if (menu == MapFactory.MapApk.BaiDu.title) {
                MapFactory.startBaiDuGps(
                    this,
                    bean.address,
                    (bean.lng ?: "0.00") + "," + (bean.lat ?: "0.00")
                )
            } else if (menu == MapFactory.MapApk.GaoDe.title) {
                MapFactory.startGaoDeGps(
                    this,
                    bean.address,
                    (bean.lng ?: "0.00") + "," + (bean.lat ?: "0.00")
                )
            } else if (menu == MapFactory.MapApk.Tencent.title) {
                MapFactory.startTencentGps(
                    this,
                    bean.address,
                    (bean.lng ?: "0.00") + "," + (bean.lat ?: "0.00")
                )
            }
            dialog.dismiss()

        }
        menuDialog.setMenus(menus)
        menuDialog.show()
    }


    // Stores the post in bean, reveals the content and the reply bar, and fills the header from
    // the post. The chat button is hidden when the author is the logged-in user. The collect
    // button is selected only when isCollect is exactly "1".
    override fun bindDetails(data: DynamicInfo) {
        bean = data
        contentView.visibility = View.VISIBLE
        evaluateBottomLayout.visibility = View.VISIBLE
        btnCollect.isSelected="1"== data.isCollect
        headerView.findViewById<TextView>(R.id.btnService).visibility=if (bean.userId==YouMiApplication.loginData?.id)View.GONE else View.VISIBLE
        headerView.findViewById<TextView>(R.id.btnService).setOnClickListener {
            IMUtil.openChatUI(data.im?.identifier)
        }
        GlideApp.with(this).loadAvatar(
            data.headimgUrl,
            headerView.findViewById<ImageView>(R.id.ivAvatar)
        )
        headerView.findViewById<TextView>(R.id.tvAddress).text = data.address
        headerView.findViewById<TextView>(R.id.tvName).text = data.userName
        headerView.findViewById<TextView>(R.id.tvTitle).text = data.title
        headerView.findViewById<TextView>(R.id.tvMsg).text = data.content
        //商品信息
        headerView.findViewById<MaterialCardView>(R.id.cardView2).run {
            // The goods card is hidden only when connGoods is "0". Any other value, null included,
            // shows it.
            visibility = if (data.connGoods == "0") View.GONE else View.VISIBLE
        }
        GlideApp.with(this).loadRound(
            data.mallGoods?.photo,
            headerView.findViewById<ImageView>(R.id.goodsIv)
        )
        imageAdapter.resetNotify(data.photoList)
        // When source maps to a platform label, the label is shown on its own and also prepended
        // in colour to the goods name, with one space on each side. Otherwise the label view is
        // hidden and only the name is shown.
        val platform = data.source.formatPlatform()
        if (platform.isNullOrEmpty()) {
            headerView.findViewById<TextView>(R.id.tvPlatform).visibility = View.GONE
            headerView.findViewById<TextView>(R.id.tvChoiceName).run {
                text = data.mallGoods?.name
            }
        } else {
            headerView.findViewById<TextView>(R.id.tvPlatform).run {
                text = " ${platform} "
            }
            headerView.findViewById<TextView>(R.id.tvChoiceName).run {
                this.appendColorText(" ${platform} ", 0).append(data.mallGoods?.name ?: "")
            }
        }
        // The coupon view shows "¥" plus couponMoney. It is visible only when couponMoney is
        // non-empty, so the "¥null" that a missing value produces is never displayed.
        headerView.findViewById<TextView>(R.id.tvCoupon).run {
            text = "¥${data.mallGoods?.couponMoney}"
        }
        headerView.findViewById<TextView>(R.id.tvCoupon)
            .visibility = if (data.mallGoods?.couponMoney.isNullOrEmpty()) View.GONE else View.VISIBLE

        // setSizeText draws the "¥" smaller in the price line. When gainMoney is non-empty, a "/"
        // and a red, larger "赚" amount are appended: price 19.9 with gain 2 reads "¥19.9/赚2".
        headerView.findViewById<TextView>(R.id.tvPrice).run {
            setSizeText("¥${data.mallGoods?.price}", "¥", com.base.library.R.dimen.sp12)
        }
        if (!data.mallGoods?.gainMoney.isNullOrEmpty())
            headerView.findViewById<TextView>(R.id.tvPrice)
                .appendSizeText("/", com.base.library.R.dimen.sp12).appendColorAndSize(
                    "赚${data.mallGoods?.gainMoney}",
                    Color.parseColor("#ff4924"),
                    com.base.library.R.dimen.sp15
                )
        headerView.findViewById<TextView>(R.id.tvStoreName).run {
            text = data.mallGoods?.shopName
        }
        // A tap on the goods card opens the goods details only when isCps() is false and the
        // source is not the YouShe code. In those two cases the tap does nothing.
        headerView.findViewById<MaterialCardView>(R.id.cardView2).setMultipleClick {
            if (!data.source.isCps() && bean.source != PlatformSource.YouShe.code)
                ReleaseCommodityDetailsUI.startUI(this, data.mallGoods?.id)
        }
        // cardView1 opens the navigation menu, and the avatar opens the author's profile.
        headerView.findViewById<ConstraintLayout>(R.id.cardView1).setOnClickListener {
            showGpsMenuDialog(data)
        }
        headerView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            UserDetailsUi.start(this, data.userId)
        }
    }

    private lateinit var evaluativeAdapter: EvaluativeAdapter
    private lateinit var imageAdapter: GoodsAdapter
    private lateinit var headerView: View

    // After a successful comment, the field is cleared, the keyboard is hidden and page 1 is
    // reloaded as a refresh, so the new comment appears at once.
    override fun postCommentsSuccess() {
        showToast("评论成功")
        etReply.setText("")
        CommonUtils.hideSoftInput(etReply.context, etReply)
        mPresenter.loadComments(true, false, 1, id)
    }

    // On a refresh, the list is replaced and the empty-answer image in the header is hidden when
    // the page holds comments. On load-more, the page is appended to the list.
    override fun bindComments(
        isRefresh: Boolean,
        comments: MutableList<Comment>?
    ) {
        if (isRefresh) {
            evaluativeAdapter.resetNotify(comments)
            if (!comments.isNullOrEmpty()) {
                headerView.findViewById<ImageView>(R.id.ivNotAnswer).visibility = View.GONE
            }
        } else {
            evaluativeAdapter.addNotify(comments)

        }
    }

    // The toast appears only when an item is collected. Uncollecting just updates the button.
    override fun collectSuccess(isCollect: Boolean, type: String, id: String?) {
        if (isCollect) {
            showSuccess("收藏成功")
        }
        btnCollect.isSelected = isCollect
    }

    // Ends the pull view's refresh or load-more state. moreEnable tells the view whether another
    // page may be requested. On failure, the error state matches whichever kind of load ran.
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            pullView.loadFinish(isRefresh, moreEnable)
        } else {
            pullView.loadError(isRefresh)
        }
    }

    // Binds one comment row: name, date, avatar and text.
    private inner class EvaluativeAdapter : BaseRecyclerAdapter<Comment>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_evaluative,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(
            holder: RecyclerHolder,
            bean: Comment
        ) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.tvName).run {
                text = bean.userName
            }
            // Multiplying by 1000 gives the milliseconds that CommonUtil.time formats as
            // year.month.day.
            holder.itemView.findViewById<TextView>(R.id.tvDate).run {
                // createTime is in seconds
                text = CommonUtil.time(bean.createTime!!.toLong() * 1000, "yyyy.MM.dd")
            }
            GlideApp.with(this@DynamicDetailsUi).loadAvatar(
                bean.headingImg,
                holder.itemView.findViewById(R.id.iv)
            )
            holder.itemView.findViewById<TextView>(R.id.tvMsg).run {
                text = bean.content
            }
        }
    }

    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android
         * requires that flag to start an activity from a non-activity context.
         */
        fun startUI(context: Context, id: String? = null) {
            val intent = Intent(context, DynamicDetailsUi::class.java).putExtra("ID", id)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    // Shows each photo of the post with a corner radius of 5. Tapping a photo opens PreviewUI with
    // every photo URL in list order and the position that was tapped. A missing URL becomes an
    // empty string, so positions still line up.
    private inner class GoodsAdapter : BaseRecyclerAdapter<DynamicInfo.Photo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_picture,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(
            holder: RecyclerHolder,
            bean: DynamicInfo.Photo
        ) {
            super.onBindViewHolder(holder, bean)
            GlideApp.with(this@DynamicDetailsUi)
                .loadRound(bean.pathUrl, holder.itemView.findViewById(R.id.iv), 5f)
            holder.itemView.setOnClickListener {
                val array = arrayListOf<String>()
                datas?.forEach {
                    array.add(it.pathUrl ?: "")
                }
                PreviewUI.start(this@DynamicDetailsUi, array, holder.adapterPosition)
            }
        }
    }

    // Sends the delete request for this post, using an empty id when id is null, and then runs the
    // default delLife of CmtyShareInfoContract.View. delSuccess shows the returned message and
    // closes the screen.
    override fun delLife() {
        delLifePresenter.del(id?:"")
        super<CmtyShareInfoContract.View>.delLife()
    }

    override fun delSuccess(msg: String) {
        showToast(msg)
        finish()
    }
}
