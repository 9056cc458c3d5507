package com.talsanor.zhankebao.event

/** A community's name, intro or place was saved. */
class EditCommunityEvent
