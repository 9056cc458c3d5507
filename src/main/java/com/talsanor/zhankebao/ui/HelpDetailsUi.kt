/*
 * Shows one help post, identified by the ID in the launching Intent, with its header, its photos,
 * a paged comment list and a reply bar, and offers favouriting, sharing, deleting and map
 * navigation. onCreate attaches four presenters to this screen and asks for page 1. The details
 * presenter then calls bindDetails, which stores the post and reveals the hidden layouts, and it
 * calls bindComments and pullResult, which fill the comment adapter and end the pull state.
 * Collect and delete requests report back through collectSuccess and delSuccess. The post header
 * is added as a header view of the comment list, so the post and its comments scroll as one list.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MenuDialog
import com.base.library.gps.MapFactory
import com.base.library.showToast
import com.base.library.utils.CommonUtil
import com.base.library.utils.SoftKeyInputHidWidget
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Comment
import com.talsanor.zhankebao.bean.DynamicInfo
import com.talsanor.zhankebao.contract.CmtyShareInfoContract
import com.talsanor.zhankebao.contract.DelHelpContract
import com.talsanor.zhankebao.contract.DynamicDetailsContract
import com.talsanor.zhankebao.presenter.CmtyShareInfoPresenter
import com.talsanor.zhankebao.presenter.DelHelpPresenter
import com.talsanor.zhankebao.presenter.DynamicDetailsPresenter
import com.talsanor.zhankebao.utils.CommonUtils
import com.talsanor.zhankebao.utils.SoftKeyBoardListener
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.ui.activity.LoginUI
import com.selnotro.zhankebao.utils.IMUtil

class HelpDetailsUi : WhiteActionBarUI(), DynamicDetailsContract.View, CollectContract.View,
    CmtyShareInfoContract.View,DelHelpContract.View {

    private val mPresenter by lazy { DynamicDetailsPresenter() }
    private val collectPresenter by lazy { CollectPresenter() }
    private val sharePresenter by lazy { CmtyShareInfoPresenter() }
    private val delHelpPresenter by lazy { DelHelpPresenter() }
    private lateinit var evaluativeAdapter: EvaluativeAdapter
    private lateinit var imageAdapter: GoodsAdapter
    private lateinit var headerView: View
    /**
     * Assigned only in bindDetails, so rightClick and the service button depend on the details
     * having loaded first.
     */
    private lateinit var bean: DynamicInfo
    /**
     * Read from the "ID" extra and may be null. It is passed unchanged to every presenter call
     * except deletion.
     */
    private var id: String? = null


    companion object {

        /**
         * Stores the ID under the "ID" key that onCreate reads back. The default of null lets
         * callers leave it out.
         */
        fun startUI(context: Context, id: String? = null) {
            val intent = Intent(context, HelpDetailsUi::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra("ID")
        setContentView(R.layout.ui_help_details)
        titleHelper.showTitle(true, "详情")
        titleHelper.showBack(true, R.mipmap.money_back)
        titleHelper.showRightImage(true, R.mipmap.shop_share)
        SoftKeyInputHidWidget.assistActivity(this)
        mPresenter.attachView(this)
        collectPresenter.attachView(this)
        sharePresenter.attachView(this)
        delHelpPresenter.attachView(this)
        setNightStatus()

        // Both layouts stay gone until bindDetails makes them visible, so the page and reply bar
        // appear only once a post has been bound.
        findViewById<ConstraintLayout>(R.id.contentView).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.evaluateBottomLayout).visibility = View.GONE


        // Once the bottom bar is laid out, toggle the reply cursor with the soft keyboard
        val bottomLayout = findViewById<ConstraintLayout>(R.id.evaluateBottomLayout)
        bottomLayout.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    SoftKeyBoardListener.setListener(
                        this@HelpDetailsUi,
                        object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                            override fun keyBoardShow(height: Int) {
                                findViewById<EditText>(R.id.etReply).isCursorVisible = true
                            }

                            override fun keyBoardHide(height: Int) {
                                findViewById<EditText>(R.id.etReply).isCursorVisible = false
                            }
                        })
                    // Global layout fires many times, so removing the listener on its first call
                    // registers the keyboard listener only once.
                    bottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        findViewById<EditText>(R.id.btnReply).setOnClickListener {
            // Only a completely empty field is rejected. Text made only of spaces is still posted.
            if (findViewById<EditText>(R.id.etReply).text.toString().isEmpty()) {
                showToast(this, "亲，是不是忘记写点啥了，内容是空的哟！")
                return@setOnClickListener
            }
            // On success the presenter calls postCommentsSuccess, which clears the field and
            // reloads the comments.
            mPresenter.postComments(id, findViewById<EditText>(R.id.etReply).text.toString())
        }


        // Turns on both pull-to-refresh and load-more, and the pull listener below receives the
        // page number for each.
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(
            LinearDecoration()
                .setSizeDp(10f)
        )
        evaluativeAdapter = EvaluativeAdapter()
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.adapter = evaluativeAdapter
        // Passing the list as parent with attachToRoot false gives the header layout params, while
        // adding it is left to addHeaderView.
        headerView = LayoutInflater.from(this)
            .inflate(R.layout.ui_help_details_head, findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView, false)
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(headerView)



        headerView.findViewById<RecyclerView>(R.id.rvGoods).run {
            layoutManager =
                LinearLayoutManager(this@HelpDetailsUi, RecyclerView.VERTICAL, false)
            // With nested scrolling off, the outer comment list does the scrolling instead of the
            // photo list inside the header.
            isNestedScrollingEnabled = false
            addItemDecoration(LinearDecoration().setSizeDp(10f))
            imageAdapter = GoodsAdapter()
            adapter = imageAdapter
        }

        findViewById<PullRecyclerView>(R.id.pullView).setPullListener { isRefresh, pageNo ->
            mPresenter.loadComments(isRefresh,false,pageNo,id)
        }
        // Only this first request passes true as the second argument. Pulls and the reload after
        // posting pass false.
        mPresenter.loadComments(true, true, 1, id)



        findViewById<TextView>(R.id.btnCollect).checkLoginClick {
            // Requests the opposite of the button's current selected state. collectSuccess then
            // sets the button to the state that was returned.
            collectPresenter.collect("5", id, !findViewById<TextView>(R.id.btnCollect).isSelected)
        }
    }


    // A tap before the details arrive, which set bean, does nothing.
    override fun rightClick(v: View) {
        if (YouMiApplication.isLogin()) {
            if (!::bean.isInitialized) return
            // A null or empty photo list, or a null first path, gives "". Otherwise the first
            // photo's URL is used: photos [a.jpg, b.jpg] give a.jpg.
            val picUrl = if (bean.photoList?.isEmpty() ?: true) ""
            else bean.photoList!![0].pathUrl?:""
            sharePresenter.getHelpShareInfo(this,id,picUrl,bean.title,bean.userId)
        }else  LoginUI.startUI(this)
    }


    override fun leftClick(v: View) {
        onBackPressed()
    }

    private fun showGpsMenuDialog(bean: DynamicInfo?) {
        // Lists the map apps that MapFactory finds. With none, the method shows a toast and
        // returns without opening the dialog.
        val menus = MapFactory.getMapApks(this)
        if (menus.isEmpty()) {
            showToast(this, "没有可导航软件")
            return
        }
        val menuDialog = MenuDialog(this)
        { dialog, menu ->
            val address = bean?.address
            // The chosen menu title is matched against each app's title. Each app gets the
            // coordinates as "lng,lat", and a missing value becomes "0.00", so lng 113.2 with a
            // null lat gives "113.2,0.00".
            if (menu == MapFactory.MapApk.BaiDu.title) {
                MapFactory.startBaiDuGps(
                    this@HelpDetailsUi, address, "${bean?.lng ?: "0.00"},${bean?.lat ?: "0.00"}"
                )
            } else if (menu == MapFactory.MapApk.GaoDe.title) {
                MapFactory.startGaoDeGps(
                    this@HelpDetailsUi, address, "${bean?.lng ?: "0.00"},${bean?.lat ?: "0.00"}"
                )
            } else if (menu == MapFactory.MapApk.Tencent.title) {
                MapFactory.startTencentGps(
                    this@HelpDetailsUi, address, "${bean?.lng ?: "0.00"},${bean?.lat ?: "0.00"}"
                )
            }
            // Runs for every choice, including a title that matches no branch.
            dialog.dismiss()
        }
        menuDialog.setMenus(menus)
        menuDialog.show()
    }


    override fun pullResult(isSuccess: Boolean, isRefresh: Boolean, isMore: Boolean, msg: String?) {
        // On failure, loadError is called with the refresh flag. On success, loadFinish also gets
        // isMore so the list knows whether more pages remain.
        if (!isSuccess)
            findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
        else
            findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, isMore)
    }


    override fun bindDetails(data: DynamicInfo) {
        bean = data
        // Only the string "1" marks the post as collected. Any other value, including null, leaves
        // the button unselected.
        findViewById<TextView>(R.id.btnCollect).isSelected = "1" == data.isCollect
        // Hidden when the logged-in user wrote the post. With no login, the post's userId is
        // compared with null.
        headerView.findViewById<TextView>(R.id.btnService).visibility =
            if (bean.userId == YouMiApplication.loginData?.id) View.GONE
            else View.VISIBLE
        headerView.findViewById<TextView>(R.id.btnService).setOnClickListener {
            // Reads bean when tapped, so it uses the post bound most recently.
            IMUtil.openChatUI(bean.im?.identifier)
        }

        GlideApp.with(this).loadAvatar(data.headimgUrl, headerView.findViewById(R.id.ivAvatar))
        headerView.findViewById<TextView>(R.id.tvAddress).text = data.address
        headerView.findViewById<TextView>(R.id.tvName).text = data.userName
        headerView.findViewById<TextView>(R.id.tvTitle).text = data.title
        headerView.findViewById<TextView>(R.id.tvMsg).text = data.content
        headerView.findViewById<TextView>(R.id.tvAddress).text = data.address
        findViewById<ConstraintLayout>(R.id.contentView).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.evaluateBottomLayout).visibility = View.VISIBLE
        // Replaces the header's photos with this post's list.
        imageAdapter.resetNotify(data.photoList)
        // Tapping the address card opens the navigation dialog with this post's address and
        // coordinates.
        headerView.findViewById<ConstraintLayout>(R.id.cardView1).setOnClickListener {
            showGpsMenuDialog(data)
        }
        headerView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            UserDetailsUi.start(this, data.userId)
        }
    }

    override fun postCommentsSuccess() {
        showToast(this, "评论成功")
        findViewById<EditText>(R.id.etReply).setText("")
        // Hides the keyboard before the comments are reloaded, and then page 1 is reloaded as a
        // refresh so the new comment shows.
        CommonUtils.hideSoftInput(findViewById<EditText>(R.id.etReply).context, findViewById<EditText>(R.id.etReply))
        mPresenter.loadComments(true,false,1,id)
    }

    override fun collectSuccess(isCollect: Boolean, type: String, id: String?) {
        if (isCollect)
            // Only collecting shows a message. Uncollecting only updates the button.
            showSuccess("收藏成功")
        findViewById<TextView>(R.id.btnCollect).isSelected = isCollect
    }

    override fun bindComments(isRefresh: Boolean, comments: MutableList<Comment>?) {
        if (isRefresh){
            evaluativeAdapter.resetNotify(comments)
            // A null list also hides the placeholder, because null != 0 is true. An empty list of
            // size 0 leaves the placeholder as it is.
            if (comments?.size != 0)
                // The shown code sets this placeholder to gone and never back to visible.
                headerView.findViewById<ImageView>(R.id.ivNotAnswer).visibility = View.GONE
        }else
            evaluativeAdapter.addNotify(comments)
    }

    override fun delHelp() {
        // A null ID is sent as "". The interface's default delHelp still runs afterwards.
        delHelpPresenter.del(id?:"")
        super<CmtyShareInfoContract.View>.delHelp()
    }

    override fun delSuccess(msg: String) {
        showToast(this,msg)
        // Closes the page after the server confirms the deletion, because the post is gone.
        finish()
    }

    private inner class EvaluativeAdapter : BaseRecyclerAdapter<Comment>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_evaluative,
                    parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Comment) {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.userName
            // createTime is parsed as seconds and multiplied by 1000 to get milliseconds, then
            // formatted as year.month.day.
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = CommonUtil.time(bean.createTime!!.toLong() * 1000, "yyyy.MM.dd")
            holder.itemView.findViewById<TextView>(R.id.tvMsg).text = bean.content
            GlideApp.with(this@HelpDetailsUi).loadAvatar(
                bean.headingImg,
                holder.itemView.findViewById(R.id.iv)
            )
        }
    }

    private inner class GoodsAdapter : BaseRecyclerAdapter<DynamicInfo.Photo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_picture,
                    parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: DynamicInfo.Photo) {
            super.onBindViewHolder(holder, bean)
            // Loads each photo with rounded corners of radius 5.
            GlideApp.with(this@HelpDetailsUi).loadRound(bean.pathUrl, holder.itemView.findViewById(R.id.iv), 5f)
            holder.itemView.setOnClickListener {
                val imgUrlList = arrayListOf<String>()
                // Collects every photo URL, with "" for a null path, so the preview can page
                // through all of them. It opens at the tapped position: tapping the third of three
                // photos opens index 2.
                datas?.let { for (photo in it) imgUrlList.add(photo.pathUrl?:"") }
                PreviewUI.start(this@HelpDetailsUi,imgUrlList,holder.adapterPosition)
            }
        }
    }


}
