/*
 * Runs a grid picker over the device's media and returns the chosen paths. The caller's extras
 * seed the limit, the already-picked list and a MIME filter. onCreate queries MediaStore once,
 * filters the rows and feeds the adapter. The one selected list is what rows read to draw their
 * state and what Done returns, so each tap edits it in place and then refreshes one cell and the
 * counter.
 */
package com.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.bumptech.glide.Glide
import com.selnotro.zhankebao.R

/**
 * Opens the picker of the device's media files of [mimeType] (a type and subtype, either of which
 * may be a star for any), at most [maxSize], with [selected] already picked. The result is
 * RESULT_OK with the picked paths as an ArrayList<String> under "selectItems".
 */
fun Activity.showImagePicker(requestCode: Int, maxSize: Int, selected: List<String>?, mimeType: String) {
    // onCreate reads these extra keys back, and "selectItems" is also the result key.
    val intent = Intent(this, ImagePickerUI::class.java)
        .putExtra("maxSize", maxSize)
        .putStringArrayListExtra("selectItems", ArrayList(selected.orEmpty()))
        .putExtra("mimeType", mimeType)
    startActivityForResult(intent, requestCode)
}

class ImagePickerUI : AppCompatActivity() {

    /**
     * Paths in tap order; preselected ones come first.
     */
    private val selected = ArrayList<String>()
    private var maxSize = 9
    private lateinit var tvCount: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_image_picker)
        maxSize = intent.getIntExtra("maxSize", 9)
        // Preselected paths count toward maxSize even when the query does not list them.
        selected.addAll(intent.getStringArrayListExtra("selectItems").orEmpty())
        tvCount = findViewById(R.id.tvCount)
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btnDone).setOnClickListener {
            // Cancel sets no result, so the caller sees RESULT_CANCELED.
            setResult(RESULT_OK, Intent().putStringArrayListExtra("selectItems", selected))
            finish()
        }
        val recycler = findViewById<RecyclerView>(R.id.pickerRecycler)
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = MediaAdapter().apply { resetNotify(queryMedia(intent.getStringExtra("mimeType") ?: "*/*")) }
        showCount()
    }

    private fun showCount() {
        // For example, two picks with the default limit show "2/9".
        tvCount.text = "${selected.size}/$maxSize"
    }

    /** The paths of the device's media files whose type matches [mimeType], newest first. */
    private fun queryMedia(mimeType: String): List<String> {
        val (type, subtype) = mimeType.split('/').let { it[0] to it.getOrElse(1) { "*" } }
        val paths = mutableListOf<String>()
        contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE),
            null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a path or a MIME type are skipped.
                val path = cursor.getString(0) ?: continue
                val parts = (cursor.getString(1) ?: continue).split('/')
                if ((type == "*" || type == parts[0]) && (subtype == "*" || subtype == parts.getOrNull(1))) paths.add(path)
            }
        }
        return paths
    }

    private inner class MediaAdapter : BaseRecyclerAdapter<String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_picker, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            Glide.with(holder.itemView).load(bean).into(holder.itemView.findViewById<ImageView>(R.id.ivMedia))
            holder.itemView.isSelected = bean in selected
            holder.itemView.setOnClickListener {
                // A tap on a picked cell unpicks it; once the limit is reached, a new pick is
                // ignored and nothing is redrawn.
                when {
                    bean in selected -> selected.remove(bean)
                    selected.size < maxSize -> selected.add(bean)
                    else -> return@setOnClickListener
                }
                // Only the tapped cell is rebound, so its selected state follows the list.
                notifyItemChanged(holder.adapterPosition)
                showCount()
            }
        }
    }
}
