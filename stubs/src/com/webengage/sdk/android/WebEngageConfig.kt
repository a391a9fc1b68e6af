// Stand-in for WebEngage's WebEngageConfig (not served by any registry here): holds the key, sends nothing.
package com.webengage.sdk.android

class WebEngageConfig private constructor(val webEngageKey: String?) {
    class Builder {
        private var key: String? = null

        fun setWebEngageKey(key: String) = apply { this.key = key }

        fun build() = WebEngageConfig(key)
    }
}
