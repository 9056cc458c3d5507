/*
 * Uploads local files to "oss/upload" after getting a security token from StsTokenManager. upLoad
 * shows a loading dialog when the context is a BaseUI, then next recurses. Each success adds the
 * returned image to done and starts the next file, so files go up in order and done keeps the
 * order of paths. The first failure stops the chain.
 */
package com.selnotro.zhankebao.mvp.presenter

import android.content.Context
import com.aliyun.mvp.presenter.StsTokenManager
import com.base.library.ui.BaseUI
import com.google.gson.reflect.TypeToken
import com.selnotro.zhankebao.bean.OSSToken
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.http.HttpClient
import com.selnotro.zhankebao.mvp.base.BasePresenter
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import java.io.File

/** Uploads local files one after another under the upload credential, into folder dir. */
class UpLoadPresenter : BasePresenter<UpLoadContract.View>() {

    private val stsTokenManager = StsTokenManager()

    fun upLoad(context: Context, paths: List<String>, dir: String) {
        // An empty list reports success at once with no images and no token request.
        if (paths.isEmpty()) {
            view?.onUpLoadSuccess(CODE, mutableListOf())
            return
        }
        (context as? BaseUI)?.showLoading("上传中…")
        // Shared by the token request and every upload, so any failure hides the loading before
        // reporting.
        val fail: (String, Int) -> Unit = { msg, code ->
            (context as? BaseUI)?.hideLoading()
            view?.showError(msg, code)
        }
        stsTokenManager.getStsToken(fail) { token -> next(context, token, paths, dir, mutableListOf(), fail) }
    }

    private fun next(
        context: Context,
        token: OSSToken,
        paths: List<String>,
        dir: String,
        done: MutableList<OssImage>,
        fail: (String, Int) -> Unit
    ) {
        // done.size is both the count of finished files and the index of the next one: with 2 of 3
        // done, paths[2] is uploaded.
        if (done.size == paths.size) {
            (context as? BaseUI)?.hideLoading()
            view?.onUpLoadSuccess(CODE, done)
            return
        }
        val file = File(paths[done.size])
        // Progress is one-based, so the first of three files shows "1/3".
        view?.onUpLoadProcess(CODE, done.size + 1, paths.size, "上传中 ${done.size + 1}/${paths.size}")
        HttpClient.upload<OssImage>(
            "oss/upload",
            mapOf("dir" to dir, "name" to file.name),
            mapOf("x-oss-security-token" to (token.securityToken ?: "")),
            file,
            object : TypeToken<OssImage>() {}.type,
            { image, msg ->
                if (image == null) {
                    // A reply without an image is a failure with code -1, and the remaining files
                    // are not uploaded.
                    fail(msg, -1)
                } else {
                    done.add(image)
                    next(context, token, paths, dir, done, fail)
                }
            },
            fail
        )
    }

    companion object {
        /**
         * The same code goes with every progress and success callback.
         */
        private const val CODE = 0
    }
}
