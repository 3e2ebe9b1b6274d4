/*
 * Anko alert configuration function that only sets the dialog title when invoked on an
 * AlertBuilder.
 */
package br.com.lanvevo.adamainternational.features.login.view

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal object LoginErrorAlert : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            title = "Error"
        }
    }
}
