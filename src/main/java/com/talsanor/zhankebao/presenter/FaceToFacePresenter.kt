package com.talsanor.zhankebao.presenter

import com.selnotro.zhankebao.http.HttpClient
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.talsanor.zhankebao.contract.FaceToFaceContract

class FaceToFacePresenter : BasePresenter<FaceToFaceContract.View>() {

    /** Fetches the path of the signed-in user's payment code and hands on its address. */
    fun loadData() {
        request<String>("user/payCode") { path, _ -> path?.let { view?.bindData(HttpClient.url(it)) } }
    }
}
