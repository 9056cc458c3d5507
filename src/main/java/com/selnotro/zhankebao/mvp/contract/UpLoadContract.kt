package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.bean.StsUpLoadInfo
import com.selnotro.zhankebao.mvp.base.BaseView

interface UpLoadContract {
    interface View : BaseView {
        /** File [index] of [max] is being sent; [message] says so. */
        fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String)

        /** Every file was sent; [images] are in the order of the paths given. */
        fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>)

        fun onUpLoadSuccess(code: Int, image: OssImage) {
        }

        fun onVideoUpLoadSuccess(code: Int, path: StsUpLoadInfo) {
        }
    }
}
