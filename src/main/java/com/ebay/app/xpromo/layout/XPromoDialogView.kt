/*
 * An Anko view component that can also be handed a callback for its continue action.
 */
package com.ebay.app.xpromo.layout

import android.content.Context
import org.jetbrains.anko.AnkoComponent

interface XPromoDialogView: AnkoComponent<Context> {

    fun setContinueClickListener(continueClickFunction: (() -> Unit))

}
