/*
 * The header of a store or a topic. Both bind methods are empty by default, so a screen overrides
 * only the one it shows.
 */
package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.StoreInfo
import com.selnotro.zhankebao.bean.TopicDetails
import com.selnotro.zhankebao.mvp.base.BaseView

/** A store's or a topic's header. */
interface StoreContract {
    interface View : BaseView {
        fun bindStore(store: StoreInfo) {
        }

        fun bindTopic(topic: TopicDetails) {
        }
    }
}
