package com.selnotro.zhankebao.callback

/** What a banner tap asks of the screen that shows it. */
interface BannerCallback {
    fun elemeClick()

    fun inviteFriendClick()
}
