/*
 * Exception that always carries the fixed message "no user"; it is open, so callers may subclass
 * it.
 */
package br.com.lanvevo.adamainternational.common.model.domain.exception

open class NoUserException : Exception("no user")
