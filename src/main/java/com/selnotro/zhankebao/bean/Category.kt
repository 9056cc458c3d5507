package com.selnotro.zhankebao.bean

/** A goods category; [children] are the categories under it. */
class Category(
    val id: String? = null,
    val name: String? = null,
    val logo: String? = null,
    val children: List<Category>? = null
)
