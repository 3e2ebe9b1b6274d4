/*
 * Enumerates two country phone formats; the interactor always picks PT_BR.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.model.interactor

enum class PhoneNumberFormatType {
    PT_BR,
    EN_US
}
