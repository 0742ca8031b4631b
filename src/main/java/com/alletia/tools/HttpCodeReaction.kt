package com.alletia.tools

/**
 * Reaction to an HTTP code: fires for exactly [code], or for any code other than
 * [anyCodeOtherThan] when that one is set instead.
 */
class HttpCodeReaction(
    val code: Int? = null,
    val anyCodeOtherThan: Int? = null,
    private val action: (Int) -> Unit
) {
    fun react(httpCode: Int) = action(httpCode)
}
