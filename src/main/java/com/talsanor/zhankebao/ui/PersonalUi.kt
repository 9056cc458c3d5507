/*
 * Edits the profile in two steps. First, a picked image is uploaded through UpLoadPresenter, whose
 * success stores the uploaded path in headimg and shows the new avatar. Then saving sends the
 * nickname and that path to PersonalPresenter. On success the returned user is written to the
 * login cache and the screen closes. Without a new pick, headimg is still null when saving.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadAvatar
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.talsanor.zhankebao.contract.PersonalContract
import com.talsanor.zhankebao.presenter.PersonalPresenter
import kotlinx.android.synthetic.main.ui_personal.*

/** Edits the signed-in user's avatar and nickname; a saved profile becomes the signed-in user. */
class PersonalUi : WhiteActionBarUI(), PersonalContract.View, UpLoadContract.View {

    private val presenter by lazy { PersonalPresenter() }
    private val upLoadPresenter by lazy { UpLoadPresenter() }
    /** The uploaded avatar's path, once a new one is picked. */
    private var headimg: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_personal)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "个人资料")
        setNightStatus()
        presenter.attachView(this)
        upLoadPresenter.attachView(this)

        // The fields start from the cached login data, and stay empty when there is none.
        val user = YouMiApplication.loginData
        GlideApp.with(this).loadAvatar(user?.headimgUrl, ivAvatar)
        etNickname.setText(user?.nickname)
        tvPhone.text = user?.phone
        // Asks the picker for one image of any image type. The answer returns to onActivityResult
        // under PICKER_CODE.
        ivAvatar.setOnClickListener { showImagePicker(PICKER_CODE, 1, null, "image/*") }
        btnSave.setOnClickListener {
            val nickname = etNickname.text.toString().trim()
            if (nickname.isEmpty()) showToast(etNickname.hint) else presenter.save(nickname, headimg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected item is used. A cancelled pick carries no data, so nothing is
        // uploaded.
        val path = data?.getStringArrayListExtra("selectItems")?.firstOrNull()
        if (requestCode == PICKER_CODE && resultCode == Activity.RESULT_OK && path != null) {
            // Uploads the single path under the "Avatar" label, and the result arrives in
            // onUpLoadSuccess.
            upLoadPresenter.upLoad(this, listOf(path), "Avatar")
        }
    }

    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
    }

    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        // An empty result keeps the previous avatar and headimg.
        val image = images.firstOrNull() ?: return
        headimg = image.ossPath
        GlideApp.with(this).loadAvatar(image.url, ivAvatar)
    }

    override fun saveSuccess(user: UserInfo, msg: String) {
        YouMiApplication.saveLoginCache(user, true)
        showToast(msg)
        finish()
    }

    companion object {
        private const val PICKER_CODE = 0x62

        fun start(context: Context?) {
            context?.startActivity(Intent(context, PersonalUi::class.java))
        }
    }
}
