/*
 * Exception whose message is whatever text the thrower passes in; it is open, so callers may
 * subclass it.
 */
package br.com.lanvevo.adamainternational.common.model.domain.exception

open class SyncException(msg: String) : Exception(msg)
