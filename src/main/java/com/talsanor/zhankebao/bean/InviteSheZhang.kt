package com.talsanor.zhankebao.bean

/** The invitation rewards: what the invited friend gets and what the inviter gets (yuan). */
class InviteSheZhang(val friendGetMoney: String? = null, val myGetMoney: String? = null)
