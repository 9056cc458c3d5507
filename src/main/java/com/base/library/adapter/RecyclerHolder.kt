package com.base.library.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
