/*
 * Declares one open action per institutional link, implemented by InstitutionalFragment.
 */
package br.com.lanvevo.adamainternational.features.institutional.view

interface InstitutionalViewCallback {
    fun openFacebook()
    fun openLinkedin()
    fun openAdama()
    fun openYoutube()
    fun openTwitter()
    fun openInsta()
}
