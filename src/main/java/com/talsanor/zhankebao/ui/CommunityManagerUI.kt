package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.utils.PreferenceUtils
import com.glide.GlideApp
import com.glide.loadAvatar
import com.talsanor.zhankebao.bean.CmtyDetails
import com.talsanor.zhankebao.bean.CraeteCommunity
import com.talsanor.zhankebao.contract.CommunityManagerContract
import com.talsanor.zhankebao.contract.CreateCommunityContract
import com.talsanor.zhankebao.dialog.HintDialog
import com.talsanor.zhankebao.event.EditCommunityEvent
import com.talsanor.zhankebao.presenter.CommunityManagerPresenter
import com.talsanor.zhankebao.presenter.CreateCommunityPresenter
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.ui.activity.CreateCommunityUI
import com.selnotro.zhankebao.ui.activity.LoginUI

import kotlinx.android.synthetic.main.ui_community_manager.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 *社区管理
 * */
class CommunityManagerUI : WhiteActionBarUI(), CommunityManagerContract.View, CreateCommunityContract.View {

    /**
     * Starts the screen with a plain intent and no extras, because the screen reads the community
     * id from YouMiApplication.loginData itself.
     */
    companion object {
        fun start(context: Activity) {
            val starter = Intent(context, CommunityManagerUI::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Built on first use and attached in onCreate before loadDetails runs, so the results can
     * reach this view through bindDetails and quitCommunitySuccess.
     */
    private val mPresenter by lazy {
        CommunityManagerPresenter()
    }

    // Saves a picked place; the EditCommunityEvent it posts reloads the details.
    private val savePresenter by lazy { CreateCommunityPresenter().also { it.attachView(this) } }

    /**
     * Left empty because onActivityResult has already put the picked address into tvAddress before
     * the save request goes out.
     */
    override fun craeteCommunitySuccess(data: CraeteCommunity) {}

    /**
     * Request code handed to AddressSelectUi and matched in onActivityResult, which handles no
     * other code.
     */
    private val ADDRESS_CODE = 0x71

    /**
     * Built on the first tap of tv4 and reused on later taps, so its confirm callback is created
     * only once.
     */
    var createDialog: HintDialog? = null

    //退出社区dialog
    private var tuiChuDialog: HintDialog? = null
    /**
     * Order matters here: the presenter is attached before loadDetails, the content stays hidden
     * and the editable fields stay disabled until bindDetails runs, and EventBus registration is
     * paired with the unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_community_manager)

        mPresenter.attachView(this)

        titleHelper.showRightImage(false, 0)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "社区管理")

        //隐藏内容
        contentView.visibility = View.GONE

        // Asks for confirmation before opening CreateCommunityUI, since the dialog warns that
        // creating a community leaves the current one.
        findViewById<TextView>(R.id.tv4).setMultipleClick {
            if (createDialog == null) {
                createDialog = HintDialog(this, {
                    openUI(CreateCommunityUI::class.java)

                }).setTitle("创建社区")
                        .setMsg("创建新社区会退出当前社区哦")
            }
            createDialog!!.show()
        }

        findViewById<TextView>(R.id.btnQuit).setMultipleClick {
            // Read when the button is tapped and falls back to "" when there is no login data or
            // no community id.
            val cmtyId = YouMiApplication.loginData?.cmtyId?:""
            showTuiChuDialog(cmtyId)
        }

        // The id may be null here when the user has no login data.
        mPresenter.loadDetails(YouMiApplication.loginData?.cmtyId)

        //邀请社长
        findViewById<ImageView>(R.id.btnInvite).setMultipleClick {
            // Inviting needs a logged-in user; otherwise the login screen opens instead.
            if (YouMiApplication.isLogin()){
                openUI(InvitePresidentUi::class.java)
            }else{
                LoginUI.startUI(this)
            }
        }

        //选择地址
        findViewById<TextView>(R.id.tvAddress).setOnClickListener {
            // The chosen place comes back in onActivityResult under ADDRESS_CODE.
            AddressSelectUi.start(this, ADDRESS_CODE)
        }

        // All three stay locked until bindDetails finds that the current user is the first listed
        // member.
        tvName.isEnabled = false
        tvInfo.isEnabled = false
        tvAddress.isEnabled = false

        EventBus.getDefault().register(this)
    }

    /**
     * Clears only cmtyId in the UserInfo cached under "LoginCache", saves it back through
     * saveLoginCache and closes the screen; if no cache exists, null is passed on.
     */
    override fun quitCommunitySuccess(msg: String) {
        showToast(this, msg)
        val cache = PreferenceUtils.getObject(this, "LoginCache") as UserInfo?
        cache?.cmtyId = null
        YouMiApplication.saveLoginCache(cache, true)
        finish()
    }

    /**
     * Fills the views from the loaded details. It can run more than once, because
     * editCommunityEvent reloads the details, and each run replaces the click listeners.
     */
    override fun bindDetails(data: CmtyDetails) {

        contentView.visibility = View.VISIBLE

        // cmtyMemberSize is a string, so "3" shows as "3人加入", and the same string picks the avatar
        // branch below.
        tvNum.text = "${data.cmtyMemberSize}人加入"

        tvName.text = data.cmtyInfo?.name

        tvAddress.text = data.cmtyInfo?.address

        tvInfo.text = data.cmtyInfo?.introduce

        findViewById<TextView>(R.id.btnMore).setMultipleClick {
            // Opens the member management screen with identity 0 and the creator's uid.
            ConcernedManageUi.start(this, identity = 0,createUid = data.cmtyInfo?.createUid)
        }

        // For "1", "2" or "3", that many avatar slots get member images and the rest get "". Any
        // other string, such as "5", takes the else branch and fills all three slots. iv1 to iv3
        // and iv5 to iv7 mirror the same members. For example, "2" puts members 0 and 1 in iv1/iv2
        // and iv5/iv6 and leaves iv3/iv7 blank. Only the else branch also makes iv1 to iv3
        // clickable.
        when (data.cmtyMemberSize) {
            "1" -> {
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv1)
                GlideApp.with(this).loadAvatar("", iv2)
                GlideApp.with(this).loadAvatar("", iv3)

                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv5)
                GlideApp.with(this).loadAvatar("", iv6)
                GlideApp.with(this).loadAvatar("", iv7)

                findViewById<ImageView>(R.id.iv5).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(0)?.userId)
                }
            }
            "2" -> {
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv1)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(1)?.headImg, iv2)
                GlideApp.with(this).loadAvatar("", iv3)

                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv5)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(1)?.headImg, iv6)
                GlideApp.with(this).loadAvatar("", iv7)

                findViewById<ImageView>(R.id.iv5).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(0)?.userId)
                }
                findViewById<ImageView>(R.id.iv6).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(1)?.userId)
                }
            }
            "3" -> {
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv1)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(1)?.headImg, iv2)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(2)?.headImg, iv3)

                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv5)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(1)?.headImg, iv6)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(2)?.headImg, iv7)

                findViewById<ImageView>(R.id.iv5).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(0)?.userId)
                }
                findViewById<ImageView>(R.id.iv6).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(1)?.userId)
                }
                findViewById<ImageView>(R.id.iv7).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(2)?.userId)
                }
            }
            else -> {
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv1)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(1)?.headImg, iv2)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(2)?.headImg, iv3)


                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(0)?.headImg, iv5)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(1)?.headImg, iv6)
                GlideApp.with(this).loadAvatar(data.cmtyMembers?.get(2)?.headImg, iv7)


                findViewById<ImageView>(R.id.iv1).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(0)?.userId)
                }
                findViewById<ImageView>(R.id.iv2).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(1)?.userId)
                }
                findViewById<ImageView>(R.id.iv3).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(2)?.userId)
                }
                findViewById<ImageView>(R.id.iv5).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(0)?.userId)
                }
                findViewById<ImageView>(R.id.iv6).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(1)?.userId)
                }
                findViewById<ImageView>(R.id.iv7).setOnClickListener {
                    UserDetailsUi.start(this, data.cmtyMembers?.get(2)?.userId)
                }
            }
        }

        // The first member is treated as the owner when their userId equals the logged-in id.
        if (data.cmtyMembers?.get(0)?.userId == YouMiApplication.loginData?.id) {
            findViewById<TextView>(R.id.tv4).visibility = View.GONE

            tvName.isEnabled = true
            tvInfo.isEnabled = true
            tvAddress.isEnabled = true

            // The owner can quit only when they are the sole member. For example, a size of 3
            // hides btnQuit and a size of 1 shows it.
            findViewById<TextView>(R.id.btnQuit).visibility = if (data.cmtyMembers?.size!! > 1) View.GONE else View.VISIBLE
        } else {
            // A non-owner sees the create entry only when their identity is not "0".
            if (YouMiApplication.loginData!!.identity != "0") {
                findViewById<TextView>(R.id.tv4).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv4).visibility = View.GONE
            }
        }

        tvName.setMultipleClick {
            // Passes the current name, id and address, using "" for any missing value.
            EditCommunityNameUi.start(this, data.cmtyInfo?.name ?: "", data.cmtyInfo?.id ?: "", data.cmtyInfo?.address ?: "")
        }

        tvInfo.setMultipleClick {
            EditCommunityInfoUi.start(this, data.cmtyInfo?.introduce ?: "", data.cmtyInfo?.id ?: "", data.cmtyInfo?.address ?: "", data.cmtyInfo?.name ?: "")
        }
    }

    /**
     * The dialog is built once with the cmtyId of the first call, and later calls show that same
     * dialog with that same id.
     */
    private fun showTuiChuDialog(cmtyId: String) {

        if (tuiChuDialog == null) {
            tuiChuDialog = HintDialog(this, {
                mPresenter.quitCommunity(cmtyId)

            }).setTitle("确认退出")
                    .setMsg("请问是否确认退出社区")
        }

        tuiChuDialog!!.show()
    }

    /**
     * Handles only a RESULT_OK address pick that carries a PoiItem extra named "ADDRESS".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker leaves the address and the saved data unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        var address = ""
        var longitude = ""
        var latitude = ""
        if (null != data) {
            when (requestCode) {
                ADDRESS_CODE -> {
                    val poiItem: PoiItem = data.getParcelableExtra("ADDRESS")!!
                    // The coordinates become plain strings, so a longitude of 116.4 is sent as
                    // "116.4".
                    longitude = poiItem.latLonPoint.longitude.toString()
                    latitude = poiItem.latLonPoint.latitude.toString()
                    // The PoiItem snippet is used as the address text, both shown in tvAddress and
                    // sent with the save call.
                    address = poiItem.snippet

                    tvAddress.text = address
                    tvAddress.isSelected = true
                    // Sends the name currently shown, the new coordinates and address, null for
                    // the fifth argument, and the current community id.
                    savePresenter.craeteCommunity(tvName.text.toString(), longitude, latitude, address, null, YouMiApplication.loginData?.cmtyId)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this)
    }

    //社区信息修改后刷新
    @Subscribe
    fun editCommunityEvent(event: EditCommunityEvent) {
        // Reloads with the current login community id, which sends the data back through
        // bindDetails.
        mPresenter.loadDetails(YouMiApplication.loginData?.cmtyId)
    }

}
