package com.selnotro.zhankebao.bean

import com.talsanor.zhankebao.bean.DynamicInfo

/** A stored photo or video (path, pathUrl, type): the one class is DynamicInfo.Photo. */
typealias Picture = DynamicInfo.Photo
