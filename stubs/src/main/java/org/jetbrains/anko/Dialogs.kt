// Stand-in for Anko's alert builder (org.jetbrains.anko, not served by any registry): a platform
// AlertDialog with the custom view and cancel handler that this app's callers set.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

class AlertBuilder<out D : DialogInterface> internal constructor(val ctx: Context) {
    private var view: View? = null
    private var cancelHandler: ((DialogInterface) -> Unit)? = null

    /**
     * Reading gives the view set last and throws IllegalStateException before one is set, whereas
     * Anko's builder has no readable getter and throws AnkoException on every read.
     */
    var customView: View
        get() = view ?: throw IllegalStateException("No custom view has been set")
        set(value) {
            view = value
        }

    fun customView(view: View) {
        customView = view
    }

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        cancelHandler = handler
    }

    @Suppress("UNCHECKED_CAST")
    fun build(): D {
        val builder = AlertDialog.Builder(ctx)
        view?.let { builder.setView(it) }
        cancelHandler?.let { handler -> builder.setOnCancelListener { handler(it) } }
        return builder.create() as D
    }

    fun show(): D = build().also { (it as AlertDialog).show() }
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

fun AnkoContext<*>.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    ctx.alert(init)
