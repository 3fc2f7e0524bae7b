/*
 * builder creates a fresh Dialog each time it runs and wires its two buttons, and show then
 * displays that dialog. Send builds a plain-text ACTION_SEND with the title as subject and "title
 * url" as text, opens the system chooser and closes the dialog.
 */
package com.caldefen.sjjsh.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.caldefen.sjjsh.R

/**
 * Small dialog offering to share a link (title, and desc under it when given) through the
 * system share sheet; flag makes it cancelable.
 */
class ShareDialog(private val activity: Activity) {

    /**
     * lateinit: calling show before builder throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog

    fun builder(url: String, title: String, desc: String, flag: Boolean): ShareDialog {
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_share)
        dialog.setCancelable(flag)
        // Example: title "A" with desc "B" shows A and B on two lines; an empty desc shows only A.
        dialog.findViewById<TextView>(R.id.share_title).text = if (desc.isEmpty()) title else title + "\n" + desc
        dialog.findViewById<Button>(R.id.share_send).setOnClickListener {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, "$title $url")
            activity.startActivity(Intent.createChooser(send, "分享"))
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.share_cancel).setOnClickListener { dialog.dismiss() }
        return this
    }

    fun show() {
        dialog.show()
    }
}
