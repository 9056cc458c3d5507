package com.talsanor.zhankebao.event

/** The user's coins changed. */
class CoinsEvent
