package com.selnotro.zhankebao.bean

/** Someone's account on the IM kit: [identifier] opens a chat with them. */
class ImToken(val identifier: String? = null)
