package com.talsanor.zhankebao.dialog

/** The courier picker: a titled single-choice list of couriers. */
typealias LogisticsCheckDialog = SaleWhyDialog
