package com.talsanor.zhankebao.bean

/** A menu cell of the user tab. */
class MineGrid(val icon: Int, val name: String)
