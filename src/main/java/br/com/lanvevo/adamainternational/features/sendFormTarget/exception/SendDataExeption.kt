/*
 * Declares an open, message-only exception type that other classes can subclass.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.exception

open class SendDataExeption(message : String) : Exception(message)
