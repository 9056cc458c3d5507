/*
 * Stand-in for the BadgeView library (q.rorbin:badgeview), which no registry serves: a small red
 * label put into the target view, showing the badge text, gone while the text is null or empty.
 */
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class QBadgeView(context: Context) : TextView(context) {

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#f44236"))
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    /** Puts the badge into [target] (a view group) or beside it, in its parent. */
    fun bindTarget(target: View): QBadgeView {
        (parent as? ViewGroup)?.removeView(this)
        (target as? ViewGroup ?: target.parent as ViewGroup).addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setBadgeTextSize(size: Float, isDpValue: Boolean): QBadgeView {
        setTextSize(if (isDpValue) TypedValue.COMPLEX_UNIT_DIP else TypedValue.COMPLEX_UNIT_PX, size)
        return this
    }

    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): QBadgeView = this

    fun setBadgeText(badgeText: String?): QBadgeView {
        text = badgeText
        visibility = if (badgeText.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun getBadgeText(): String? = text?.toString()?.takeIf { it.isNotEmpty() }
}
