// Stand-in for Anko (anko-commons 0.10, not served), written for this project: alert builders, progress dialogs, toasts.
@file:Suppress("DEPRECATION")

package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

/**
 * Only a few of Anko's AlertBuilder members are here. The library's builder also has icons, custom
 * views, item lists, a neutral button and cancel handlers.
 */
interface AlertBuilder<out D : DialogInterface> {
    var title: CharSequence
    var message: CharSequence
    var messageResource: Int

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

/** Anko's builder over android.app.AlertDialog.Builder; its properties are write-only. */
internal class AndroidAlertBuilder(ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override var title: CharSequence
        get() = noGetter()
        set(value) { builder.setTitle(value) }

    var titleResource: Int
        get() = noGetter()
        set(value) { builder.setTitle(value) }

    override var message: CharSequence
        get() = noGetter()
        set(value) { builder.setMessage(value) }

    override var messageResource: Int
        get() = noGetter()
        set(value) { builder.setMessage(value) }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()

    /**
     * Reading a property throws UnsupportedOperationException in this stub, where Anko throws its
     * own AnkoException with the same message.
     */
    private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")
}

fun AlertBuilder<*>.yesButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(android.R.string.yes, handler)

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<AlertDialog> = AndroidAlertBuilder(this).apply {
    if (title != null) this.title = title
    this.message = message
    if (init != null) init()
}

fun Context.alert(
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = AndroidAlertBuilder(this).apply {
    if (title != null) this.titleResource = title
    this.messageResource = message
    if (init != null) init()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply { init() }

/** A horizontal progress dialog, already shown. */
fun Context.progressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = progressDialog(false, message, title, init)

/** A spinner dialog, already shown. */
fun Context.indeterminateProgressDialog(
    message: Int? = null,
    title: Int? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = progressDialog(true, message?.let { getString(it) }, title?.let { getString(it) }, init)

private fun Context.progressDialog(
    indeterminate: Boolean,
    message: CharSequence?,
    title: CharSequence?,
    init: (ProgressDialog.() -> Unit)?
) = ProgressDialog(this).apply {
    isIndeterminate = indeterminate
    if (!indeterminate) setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    if (message != null) setMessage(message)
    if (title != null) setTitle(title)
    if (init != null) init()
    show()
}

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
