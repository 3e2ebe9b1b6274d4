// Stand-in for Anko (anko-sdk25-coroutines 0.10, not served; kotlinx.coroutines is not on the class path), written for
// this project: the handler is a plain lambda, run as Anko's launch(Dispatchers.Main) would, posted to the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.os.Handler
import android.os.Looper
import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> Handler(Looper.getMainLooper()).post { handler(v) } }
}
