package com.selnotro.zhankebao.bean

import com.talsanor.zhankebao.bean.DynamicInfo

/** The goods linked to a post: the one class is DynamicInfo.MallGoods. */
typealias LifeCommodity = DynamicInfo.MallGoods
