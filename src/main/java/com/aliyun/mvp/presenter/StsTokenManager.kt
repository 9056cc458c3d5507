package com.aliyun.mvp.presenter

import com.aliyun.mvp.contract.StsTokenContract
import com.selnotro.zhankebao.bean.OSSToken
import com.selnotro.zhankebao.mvp.base.BasePresenter

/** Fetches the upload credential and keeps it, shared by every upload, until shortly before it expires. */
class StsTokenManager : BasePresenter<StsTokenContract.View>() {

    /** Hands the kept credential to [onReady], fetching a new one when it is missing or about to expire. */
    fun getStsToken(
        onError: (msg: String, code: Int) -> Unit = { msg, code -> view?.showError(msg, code) },
        onReady: (OSSToken) -> Unit = {}
    ) {
        token?.takeIf { it.expiration * 1000 - System.currentTimeMillis() > MARGIN_MS }?.let {
            onReady(it)
            return
        }
        request<OSSToken>("oss/token", onError = onError) { token, msg ->
            if (token == null) {
                onError(msg, -1)
                return@request
            }
            Companion.token = token
            view?.refreshStsToken(token)
            onReady(token)
        }
    }

    companion object {
        private const val MARGIN_MS = 60_000L

        @Volatile
        var token: OSSToken? = null
            private set
    }
}
