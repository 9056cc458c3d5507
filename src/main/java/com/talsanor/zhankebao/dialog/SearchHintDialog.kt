package com.talsanor.zhankebao.dialog

import android.app.Dialog
import android.content.Context

/** A hint shown over the home screen; cancelled when the screen is left. */
class SearchHintDialog(context: Context) : Dialog(context)
