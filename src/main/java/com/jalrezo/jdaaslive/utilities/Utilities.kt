/*
 * Shows a modal message dialog built from a custom layout. The title bar is removed and cancelling
 * is disabled, so only the OK button closes it.
 */
package com.jalrezo.jdaaslive.utilities

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.jalrezo.jdaaslive.R

object Utilities {

    fun showAlert(context: Context,message: String) {
        val mDialog = Dialog(context)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(false)
        mDialog.setContentView(R.layout.layout_custom_dialog)
        val tv_message = mDialog.findViewById(R.id.tv_message) as TextView
        tv_message.setText(message)
        val btn_ok  = mDialog.findViewById(R.id.btn_ok) as Button
        btn_ok.setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.show()
        val window = mDialog.window
        // The size is applied after show so that the dialog spans the full width and is as tall as
        // its content.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
