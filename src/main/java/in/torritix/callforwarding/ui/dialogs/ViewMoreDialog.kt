/*
 * Shows detailMsg in a full-screen dialog: init inflates dialog_viewmore, stretches the window to
 * match its parent in both directions, sets the DialogAnimation window animation, writes the text
 * into the details view and wires the close image to dismiss.
 */
package `in`.torritix.callforwarding.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.torritix.callforwarding.R

class ViewMoreDialog(mCtx: Context, detailMsg: String) : Dialog(mCtx, R.style.full_screen_dialog) {
    lateinit var title: TextView
    internal var mCtx: Context = mCtx
    lateinit var details: TextView
    lateinit var btnClose: ImageView
    init {
        setContentView(R.layout.dialog_viewmore)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val attributeParams = window!!.attributes
        attributeParams.windowAnimations = R.style.DialogAnimation
        title = findViewById(R.id.title)
        details = findViewById(R.id.details)
        details.setText(detailMsg)
        btnClose = findViewById(R.id.img_close)
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dismissing is the only action here; nothing is reported back to whoever opened
                // the dialog.
                dismiss()
            }
        })
    }
}
