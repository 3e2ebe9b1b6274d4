/*
 * Data class that carries one push identifier; its equality and hashing come from pushId alone.
 */
package br.com.lanvevo.adamainternational.common.constants

data class PushEvent(val pushId: String)
