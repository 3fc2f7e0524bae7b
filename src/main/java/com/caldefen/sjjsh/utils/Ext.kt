package com.caldefen.sjjsh.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }

fun toast(fragment: Fragment, s: String) {
    fragment.context?.toast(s)
}

fun toast(activity: Activity, s: String) = activity.toast(s)

fun Context.toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

/** Not null and not empty. */
fun isNotNull(s: String?) = !s.isNullOrEmpty()

@JvmName("isNotNullExt")
fun String?.isNotNull() = isNotNull(this)

/** Every element is not null and not empty. */
fun Array<out String?>.isNotNull() = all { isNotNull(it) }

/** Logs msg with this string as the tag. */
fun String.d(msg: String) = Logger.d(this, msg)
