package com.talsanor.zhankebao.event

/** A cash-out was made. */
class TiXianEvent
