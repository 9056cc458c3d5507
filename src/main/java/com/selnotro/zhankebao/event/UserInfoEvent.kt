package com.selnotro.zhankebao.event

import com.selnotro.zhankebao.bean.UserInfo

/** The signed-in user changed: [info] null means logged out; [isUpdate] an update of the same user. */
class UserInfoEvent(val info: UserInfo?, val isUpdate: Boolean = false)
