/*
 * Five directions: None, plus the four sides Top, Right, Bottom, Left.
 */
package com.alletia.scomposecomponents.helpers

enum class Direction {
    None,
    Top,
    Right,
    Bottom,
    Left,
}
