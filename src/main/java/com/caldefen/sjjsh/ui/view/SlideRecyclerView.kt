package com.caldefen.sjjsh.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView whose rows slide left: a sideways drag scrolls the touched row (a horizontal
 * row wider than the list) up to the width of its last child, the delete button; on release the
 * row snaps open or closed. Touching another row closes the open one.
 */
class SlideRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var openRow: View? = null
    private var dragRow: View? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var sliding = false

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                sliding = false
                dragRow = findChildViewUnder(e.x, e.y)
                if (openRow != dragRow) closeMenu()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                if (dragRow != null && dx > touchSlop && dx > abs(e.y - downY)) {
                    sliding = true
                    lastX = e.x
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val row = dragRow
        if (!sliding || row == null) return super.onTouchEvent(e)
        val menuWidth = (row as ViewGroup).run { getChildAt(childCount - 1).width }
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                row.scrollTo((row.scrollX + lastX - e.x).toInt().coerceIn(0, menuWidth), 0)
                lastX = e.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                sliding = false
                if (row.scrollX > menuWidth / 2) {
                    row.scrollTo(menuWidth, 0)
                    openRow = row
                } else {
                    row.scrollTo(0, 0)
                    openRow = null
                }
            }
        }
        return true
    }

    /** Scrolls the open row back. */
    fun closeMenu() {
        openRow?.scrollTo(0, 0)
        openRow = null
    }
}
