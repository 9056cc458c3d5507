package com.talsanor.zhankebao.bean

/** A saved community: [code] is its id, kept on the user as cmtyId. */
class CraeteCommunity(val code: String? = null)
