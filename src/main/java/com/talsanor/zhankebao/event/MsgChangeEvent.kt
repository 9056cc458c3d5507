package com.talsanor.zhankebao.event

/** The count of unread messages changed to [num]. */
class MsgChangeEvent(val num: Long)
