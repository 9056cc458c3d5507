package com.talsanor.zhankebao.dialog

import com.base.library.ui.BaseUI

/** Asks before a member is removed from the community; 确定 runs [onConfirm]. */
class RemovedCommunityFriendDialog(activity: BaseUI, onConfirm: () -> Unit) : HintDialog(activity, onConfirm) {
    init {
        setTitle("移出社区")
        setMsg("确定将该成员移出社区吗？")
    }
}
