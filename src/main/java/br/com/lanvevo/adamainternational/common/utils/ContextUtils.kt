/*
 * Looks up a string resource through the application-wide context, so callers need no Context of
 * their own.
 */
package br.com.lanvevo.adamainternational.common.utils

import br.com.lanvevo.adamainternational.application.AdamaApplication

fun getString(resourceId: Int): String = AdamaApplication.instance.applicationContext.getString(resourceId)
