package com.selnotro.zhankebao.mvp.contract

import com.selnotro.zhankebao.bean.Category
import com.selnotro.zhankebao.mvp.base.BaseView

/** Categories under a parent (null: the top level). */
interface CategoryContract {
    interface View : BaseView {
        fun bindCategories(parentId: String?, categories: List<Category>?)
    }
}
