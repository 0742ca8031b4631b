/*
 * Lists three corner styles: cut, rounded, or none.
 */
package com.alletia.scomposecomponents.components

enum class CornerType {
    CUT, ROUNDED, NONE
}
