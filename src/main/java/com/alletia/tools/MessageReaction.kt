package com.alletia.tools

/**
 * Reaction to a WS message; callers match [message] ignoring case before calling react.
 */
class MessageReaction(
    val message: String,
    private val action: (String) -> Unit
) {
    fun react(receivedMessage: String) = action(receivedMessage)
}
