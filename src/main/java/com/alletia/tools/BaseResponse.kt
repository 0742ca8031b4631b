package com.alletia.tools

/**
 * Base từ response WS trả về.
 */
open class BaseResponse {

    var result: String = "KO"

    var strMsg: String = ""

    /**
     * Alias of strMsg; reading or writing either changes both.
     */
    var message: String
        get() = strMsg
        set(value) {
            strMsg = value
        }

    /**
     * Http code được trả về với API này, ở dạng số.
     */
    var httpCode: Int = 200

    /**
     * Nội dung message trả về theo http request.
     */
    var httpMessage: String? = null

    var error: String? = null

    /**
     * Kiểm tra cả httpCode (2xx hoặc 0) VÀ OK của WS.
     */
    fun isOk(): Boolean {
        // Code 0 counts as HTTP success alongside any 2xx; for example 204 passes since 204 / 100
        // == 2, while 302 fails.
        val httpOk = httpCode == 0 || httpCode / 100 == 2
        // The WS result is compared to getOKResult() ignoring case, so "OK" and "ok" both pass; a
        // subclass changing getOKResult() changes what counts as success.
        return httpOk && result.equals(getOKResult(), true)
    }

    /**
     * Khi KO WS, lấy message.
     */
    open fun getBaseMessage(): String = "There was an error"

    open fun onOkReaction(): (() -> Unit)? = null

    open fun getHttpCodeReactions(): List<HttpCodeReaction> = emptyList()

    open fun getMessageReactions(): List<MessageReaction> = emptyList()

    open fun onCriticalError() {}

    /**
     * Subclasses may override this, but by default it only mirrors triggerDoNotContinue.
     */
    open fun isCriticalError(): Boolean = triggerDoNotContinue

    override fun toString(): String = "BaseResponse(result='$result', message='$message', httpCode=$httpCode, httpMessage=$httpMessage)"

    var triggerDoNotContinue: Boolean = false

    open fun getOKResult(): String = "ok"
}
