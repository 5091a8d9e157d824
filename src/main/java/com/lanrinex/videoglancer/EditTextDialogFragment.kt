/*
 * Shows a dialog with a message and a pre-filled text field, and passes the trimmed text to a
 * listener when the user confirms. newInstance stores the title, message and default text in the
 * arguments Bundle, and keeps the listener only in a field. onCreateDialog reads those three
 * values back to fill the views and wire the buttons.
 */
package com.lanrinex.videoglancer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

class EditTextDialogFragment : DialogFragment() {

    companion object {
        /**
         * Bundle keys written in newInstance and read in onCreateDialog, so the two must use the
         * same keys.
         */
        private val titleKey: String = "arg_title"
        private val messageKey = "arg_message"
        private val defaultTextKey = "arg_default_text"

        fun newInstance(title: String,
                        message: String,
                        text: String,
                        listener: OnConfirmListener)
                : EditTextDialogFragment {
            val instance = EditTextDialogFragment()
            val args = Bundle()
            args.putString(titleKey, title)
            args.putString(messageKey, message)
            args.putString(defaultTextKey, text)
            instance.arguments = args
            // The listener is not placed in the Bundle, so it lives only on this instance and is
            // absent when the system rebuilds the fragment.
            instance.mListener = listener
            return instance
        }
    }

    private lateinit var mListener: OnConfirmListener

    /**
     * A dialog recreated by the system, after a rotation say, has no listener to report to, so it
     * is removed instead of shown again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::mListener.isInitialized) {
            showsDialog = false
            dismiss()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments.getString(titleKey)
        val message = arguments.getString(messageKey)
        val defaultText = arguments.getString(defaultTextKey)

        val activity: Activity = activity
        val inflater = activity.layoutInflater
        // The view is inflated with no parent because the AlertDialog supplies the container
        // through setView.
        val dialogView = inflater.inflate(R.layout.dialog_edit_text, null)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        val etText = dialogView.findViewById<EditText>(R.id.et_text)

        tvMessage.text = message
        etText.setText(defaultText, TextView.BufferType.EDITABLE)
        // This puts the cursor after the default text, for example at 5 for "hello", so typing
        // appends to it.
        etText.setSelection(etText.length())
        // The OK handler trims the text, so "  a b " reaches onConfirm as "a b". Cancel has no
        // handler and only closes the dialog.
        val builder = AlertDialog.Builder(activity)
                .setView(dialogView)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    mListener.onConfirm(etText.text.toString().trim())
                }
                .setNegativeButton(android.R.string.cancel, null)

        val dialog = builder.create()

        // Show soft keyboard when the text field gains focus
        etText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                // Losing focus does not reset the mode, so the keyboard setting stays in place
                // after the first focus.
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        return dialog

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnConfirmListener {
        fun onConfirm(text: String)
    }
}
