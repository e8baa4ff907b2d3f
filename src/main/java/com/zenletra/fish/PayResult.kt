package com.zenletra.fish

/**
 * Alipay's payV2 result, read from the map the SDK returns: resultStatus ("9000" paid, "8000"
 * processing, "4000" failed, "6001" cancelled, "6002" network error), result (the signed result
 * string) and memo (a message for the user). A missing key reads as null.
 */
class PayResult(rawResult: Map<String, String?>?) {

    var resultStatus: String? = null
        private set

    var result: String? = null
        private set

    var memo: String? = null
        private set

    init {
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
                "memo" -> memo = value
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
