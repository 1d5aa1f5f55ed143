/*
 * Lists the shapes that can be dealt to the player, each as grid offsets from a pivot brick, plus
 * the x positions of the three waiting slots. Every offset lies between -2 and 2 on both axes, so
 * any shape fits in a five by five box around its pivot. The _UP entries are the vertical forms of
 * the matching line shapes.
 */
package com.weltato.sublocku

import com.badlogic.gdx.math.Vector2

/**
 * The x of the three slots where dealt figures wait, also their keys in the saves. A figure waits
 * at half size from x - 20, so its pivot brick is centred on x.
 */
val FIGURES_POSITIONS = listOf(127, 367, 607)

/**
 * positions holds one Vector2 per brick, in grid cells relative to the pivot at (0, 0). For
 * example, LINE_3 with its pivot at cell (4, 4) covers (3, 4), (4, 4) and (5, 4). EMPTY_T has no
 * (0, 0) entry, so its pivot cell holds no brick. rotatable defaults to true.
 */
enum class Figures(val positions: List<Vector2>, val rotatable: Boolean = true) {
    // POINT, CROSS and CUBE_2 are the only shapes built with rotatable set to false.
    POINT(listOf(Vector2(0f, 0f)), false),

    LINE_T(listOf(Vector2(0f, 0f), Vector2(-1f, 0f), Vector2(0f, 1f), Vector2(1f, 0f))),

    ZIGZAG(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(1f, 1f), Vector2(-1f, 0f))),
    ZIGZAG_REVERSE(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(-1f, 1f), Vector2(1f, 0f))),

    BIG_ZIGZAG(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(1f, 1f), Vector2(2f, 1f), Vector2(-1f, 0f))),
    BIG_ZIGZAG_REVERSE(
        listOf(
            Vector2(0f, 0f),
            Vector2(0f, 1f),
            Vector2(-1f, 1f),
            Vector2(1f, 0f),
            Vector2(2f, 0f)
        )
    ),

    C(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(0f, -1f), Vector2(1f, -1f), Vector2(1f, 1f))),
    CROSS(listOf(Vector2(0f, 0f), Vector2(-1f, 0f), Vector2(0f, 1f), Vector2(1f, 0f), Vector2(0f, -1f)), false),

    DIAGONAL(listOf(Vector2(0f, 0f), Vector2(-1f, -1f), Vector2(1f, 1f))),
    DIAGONAL_REVERSE(listOf(Vector2(0f, 0f), Vector2(-1f, 1f), Vector2(1f, -1f))),

    EMPTY_T(listOf(Vector2(0f, 1f), Vector2(-1f, 0f), Vector2(1f, 0f))),
    BIG_T(listOf(Vector2(-2f, 0f), Vector2(-1f, 0f), Vector2(0f, 0f), Vector2(0f, -1f), Vector2(0f, 1f))),
    BIG_T_REVERS(listOf(Vector2(-1f, 0f), Vector2(-1f, 1f), Vector2(1f, -1f), Vector2(0f, 0f), Vector2(1f, 0f))),

    LINE_2(listOf(Vector2(0f, 0f), Vector2(1f, 0f))),
    LINE_2_UP(listOf(Vector2(0f, 1f), Vector2(0f, 0f))),
    LINE_3(listOf(Vector2(0f, 0f), Vector2(1f, 0f), Vector2(-1f, 0f))),
    LINE_3_UP(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(0f, -1f))),
    LINE_4(listOf(Vector2(0f, 0f), Vector2(1f, 0f), Vector2(-1f, 0f), Vector2(-2f, 0f))),
    LINE_4_UP(listOf(Vector2(0f, -2f), Vector2(0f, -1f), Vector2(0f, 0f), Vector2(0f, 1f))),
    LINE_5(listOf(Vector2(0f, 0f), Vector2(1f, 0f), Vector2(2f, 0f), Vector2(-1f, 0f), Vector2(-2f, 0f))),
    LINE_5_UP(listOf(Vector2(0f, -2f), Vector2(0f, -1f), Vector2(0f, 0f), Vector2(0f, 1f), Vector2(0f, 2f))),

    CUBE_2(listOf(Vector2(0f, 0f), Vector2(1f, 0f), Vector2(0f, 1f), Vector2(1f, 1f)), false),

    L_2_3(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(0f, -1f), Vector2(1f, -1f))),
    L_2_3_LEFT(listOf(Vector2(0f, 0f), Vector2(0f, 1f), Vector2(0f, -1f), Vector2(-1f, -1f))),
    L_3(listOf(Vector2(0f, 0f), Vector2(1f, 0f), Vector2(0f, 1f))),
    L_3_LEFT(listOf(Vector2(0f, 0f), Vector2(-1f, 0f), Vector2(0f, 1f))),
    L_4(listOf(Vector2(-1f, 1f), Vector2(-1f, 0f), Vector2(-1f, -1f), Vector2(0f, -1f), Vector2(1f, -1f))),
    L_4_LEFT(listOf(Vector2(0f, 1f), Vector2(0f, 0f), Vector2(0f, -1f), Vector2(-1f, -1f), Vector2(-2f, -1f))),
}
