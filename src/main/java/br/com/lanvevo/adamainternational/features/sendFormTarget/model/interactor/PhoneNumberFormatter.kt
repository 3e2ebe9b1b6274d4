package br.com.lanvevo.adamainternational.features.sendFormTarget.model.interactor

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import br.lanvevo.livecom.utils.MaskFormatter

import java.lang.ref.WeakReference

/**
 * Masks the digits typed in the field as a phone number: PT_BR "(11) 3456-7890" or, with 11 digits,
 * "(11) 98765-4321"; EN_US "(123) 456-7890". Extra digits are dropped.
 */
class PhoneNumberFormatter(private val editText: WeakReference<EditText>,
                           private val format: PhoneNumberFormatType) : TextWatcher {

    private var updating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val field = editText.get() ?: return
        if (updating || s == null) return

        var digits = s.toString().replace(Regex("[^0-9]"), "")
        val mask = when (format) {
            PhoneNumberFormatType.PT_BR -> if (digits.length > 10) "(##) #####-####" else "(##) ####-####"
            PhoneNumberFormatType.EN_US -> "(###) ###-####"
        }
        val max = mask.count { it == '#' }
        if (digits.length > max) digits = digits.substring(0, max)
        val formatted = MaskFormatter.formatString(mask, digits)

        if (formatted != s.toString()) {
            updating = true
            field.setText(formatted)
            field.setSelection(formatted.length)
            updating = false
        }
    }
}
