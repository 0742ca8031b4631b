/*
 * Two-state value for whether the keyboard is opened or closed.
 */
package com.alletia.scomposecomponents.components

enum class Keyboard {
    Opened, Closed
}
