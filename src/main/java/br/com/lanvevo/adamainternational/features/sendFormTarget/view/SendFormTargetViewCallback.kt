/*
 * Callbacks a send-form-target view implements for permission, alerts, camera, send results and
 * missing-field messages.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.view

interface SendFormTargetViewCallback {
    fun requestPermission(): Boolean
    fun openAlert()
    fun openCamera()
    fun openOptionsAlert()
    fun sendDataSuccess()
    fun sendDataError()
    fun missingFildsMessage(msg: String)
}
