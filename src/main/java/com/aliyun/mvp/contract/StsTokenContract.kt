/*
 * Declares the view callback for a freshly fetched upload credential, with an empty default body
 * so views may skip it.
 */
package com.aliyun.mvp.contract

import com.selnotro.zhankebao.bean.OSSToken
import com.selnotro.zhankebao.mvp.base.BaseView

interface StsTokenContract {
    interface View : BaseView {
        /** A new upload credential arrived. */
        fun refreshStsToken(token: OSSToken) {
        }
    }
}
