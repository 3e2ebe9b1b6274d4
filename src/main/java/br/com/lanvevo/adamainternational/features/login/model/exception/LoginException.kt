/*
 * Exception type carrying a user-facing message for login and account failures.
 */
package br.com.lanvevo.adamainternational.features.login.model.exception

open class LoginException(msg: String) : Exception(msg) {

}
