package com.selnotro.zhankebao.bean

/** An uploaded video: the stored path of the video and of its cover. */
class StsUpLoadInfo(val ossPath: String? = null, val coverPath: String? = null)
