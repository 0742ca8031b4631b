package com.alletia.scomposecomponents.components

/**
 * [ShapeDecoration] allows you to customize a shape by applying shape properties.
 * The properties can be a cut, a rounded curve or none.
 * The cuts and curves can be applied to the corners and, in the middle of the sides,
 * the middle of the start or end side can be defined.
 *
 * Use it with [Shapeable]
 *
 * Example:
 * ```
 * Box(
 *   modifier = Modifier
 *     .fillMaxSize()
 *     .background(
 *       color = MaterialTheme.colorScheme.secondary.copy(0.15f),
 *       shape = Shapeable(
 *         ShapeDecoration(
 *           topStart = ShapeCorner(ROUNDED, 16.dp),
 *           topEnd = ShapeCorner(ROUNDED, 16.dp),
 *           bottomStart = ShapeCorner(ROUNDED, 16.dp),
 *           bottomEnd = ShapeCorner(ROUNDED, 16.dp),
 *           middleEnd = ShapeCorner(NONE, 16.dp),
 *         )
 *       )
 *     )
 * )
 * ```
 *
 * @param topStart Shape representing the top start corner
 * @param topEnd Shape representing the top end corner
 * @param bottomEnd Shape representing the bottom end corner
 * @param bottomStart Shape representing the bottom start corner
 * @param middleStart Shape representing the start middle vertex
 * @param middleEnd Shape representing the end middle vertex
 * @param middlePosition A number in the range 0 to 1 representing where the middle is placed between the top and bottom sides
 *
 */
data class ShapeDecoration(
    val topStart: ShapeCorner = ShapeCorner(),
    val topEnd: ShapeCorner = ShapeCorner(),
    val bottomEnd: ShapeCorner = ShapeCorner(),
    val bottomStart: ShapeCorner = ShapeCorner(),
    val middleStart: ShapeCorner = ShapeCorner(),
    val middleEnd: ShapeCorner = ShapeCorner(),
    val middlePosition: Float = 0.5f,
)
