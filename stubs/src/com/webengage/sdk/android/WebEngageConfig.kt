// Stand-in for WebEngage's WebEngageConfig (com.webengage:android-sdk), which no registry here
// serves. It only holds the key; nothing is sent anywhere.
package com.webengage.sdk.android

class WebEngageConfig private constructor(val webEngageKey: String?) {

    class Builder {
        private var webEngageKey: String? = null

        fun setWebEngageKey(key: String): Builder {
            webEngageKey = key
            return this
        }

        fun build(): WebEngageConfig = WebEngageConfig(webEngageKey)
    }
}
