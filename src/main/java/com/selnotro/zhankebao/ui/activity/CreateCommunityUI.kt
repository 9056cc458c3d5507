/*
 * A screen for creating a community: the user enters a name and picks an address, either from a
 * device location fix or from the address selection screen. The address view's selected state
 * records whether an address has been chosen, and lng and lat keep the coordinates of that choice
 * as strings. Tapping the post button checks both inputs and then asks the create presenter to do
 * the work. When creation succeeds, the returned code is written into the cached login user, and
 * the screen closes.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.amap.LocationContract
import com.amap.LocationPresenter
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.PoiItem
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.ui.FullActionBarUI
import com.base.library.utils.PreferenceUtils
import com.talsanor.zhankebao.bean.CraeteCommunity
import com.talsanor.zhankebao.contract.CreateCommunityContract
import com.talsanor.zhankebao.presenter.CreateCommunityPresenter
import com.talsanor.zhankebao.ui.AddressSelectUi
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.UserInfo

class CreateCommunityUI : FullActionBarUI(), LocationContract.View, CreateCommunityContract.View {
    private val locationPresenter by lazy { LocationPresenter() }
    private val myPresenter by lazy { CreateCommunityPresenter() }
    /**
     * Stores the returned code as cmtyId on the cached login user, saves that cache again, then
     * closes the screen.
     */
    override fun craeteCommunitySuccess(data: CraeteCommunity) {
        showToast(this, "创建成功")
        var userInfo = PreferenceUtils.getObject(YouMiApplication.instance, "LoginCache") as UserInfo?
        userInfo?.let {
            it.cmtyId = data.code
        }
        YouMiApplication.saveLoginCache(userInfo, true)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both presenters are attached before any listener can call start or craeteCommunity, so
        // their callbacks always have this view.
        locationPresenter.attachView(this)
        myPresenter.attachView(this)
        setContentView(R.layout.title_life_post, R.layout.ui_create_community)
        setNightStatus()
        var title = findViewById<TextView>(R.id.tvTitle)
        title.text = "创建社区"
        var btnPost = findViewById<TextView>(R.id.btnPost)
        btnPost.text = "创建"
        var back = findViewById<ImageView>(R.id.back)
        back.setMultipleClick { onBackPressed() }
        findViewById<TextView>(R.id.btnLocation).setOnClickListener { locationPresenter.start(this) }
        var tvAddress = findViewById<TextView>(R.id.tvAddress)
        // The selected state stands for "address chosen". It starts false, so posting is blocked
        // until a location fix or a selection sets it.
        tvAddress!!.isSelected = false


        findViewById<TextView>(R.id.btnPost).setOnClickListener {
            val etName = findViewById<EditText>(R.id.etName)
            // If the name is empty, the field's hint text is shown as the message.
            if (etName.text.isNullOrEmpty()) {
                showToast(this, etName.hint.toString())
                return@setOnClickListener
            }
            if (!tvAddress!!.isSelected) {
                showToast(this, tvAddress.hint.toString())
                return@setOnClickListener
            }
            // lng and lat come from whichever came last: the location fix or the address
            // selection.
            myPresenter!!.craeteCommunity(etName.text.toString(), lng, lat, tvAddress!!.text.toString(), null, null)
        }
        tvAddress?.setOnClickListener {
            AddressSelectUi.start(this, ADDRESS_CODE)
        }
    }

    /**
     * A failed fix resets the text and the flag but keeps the lng and lat from before.
     */
    override fun onLocation(isSuccess: Boolean, message: String?, location: AMapLocation) {
        val tvAddress = findViewById<TextView>(R.id.tvAddress)
        if (isSuccess) {
            tvAddress!!.isSelected = true
            tvAddress!!.text = location.address.toString()
            lng = location.longitude.toString()
            lat = location.latitude.toString()
        } else {
            tvAddress!!.text = "请选择配送地区"
            tvAddress!!.isSelected = false
        }
    }

    /**
     * This request code links the address selection screen to the branch in onActivityResult.
     */
    private val ADDRESS_CODE = 113
    private var lng: String? = null
    private var lat: String? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or missing data leaves the current address and coordinates as they
        // are.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                ADDRESS_CODE -> {
                    // The chosen place comes back as a PoiItem under "ADDRESS". Its title becomes
                    // the address text.
                    val bean = data.getParcelableExtra<PoiItem>("ADDRESS")
                    lng = bean.latLonPoint.longitude.toString()
                    lat = bean.latLonPoint.latitude.toString()
                    val tvAddress = findViewById<TextView>(R.id.tvAddress)
                    tvAddress!!.text = bean.title
                    tvAddress!!.isSelected = true
                }
            }
        }
    }
}
