/*
 * Holds a 9×9 board of 80-pixel cells drawn over a background image, takes brick figures onto it,
 * and clears full rows, full columns and full 3×3 blocks for points. Three maps keyed by Vector2
 * share the state. cells maps a grid index to a pixel position, while highlights and bricks are
 * keyed by that pixel position, so lookups rely on Vector2 value equality and on bricks sitting
 * exactly on cell positions. showNearestPosition previews a drop, locate commits it, and
 * checkForLines then clears and scores. checkHasPlaceForFigure tests whether a figure fits
 * anywhere, and save and restore record occupancy per grid index through Saves.
 */
package com.weltato.sublocku.actors

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.weltato.sublocku.audio.AudioManager
import com.weltato.sublocku.util.Saves
import kotlin.math.abs

/**
 * onScoreUpdate receives the points earned by each clearing pass; the field keeps no running total
 * itself.
 */
class Field(
    private val texture: Texture,
    private val brickTexture: Texture,
    private val onScoreUpdate: (Int) -> Unit
) : Group() {

    private val bg = Image(texture)
    /**
     * Maps a grid index (column, row) to the pixel position of that cell's lower-left corner,
     * filled column by column.
     */
    private val cells = linkedMapOf<Vector2, Vector2>()
    /**
     * Holds one preview image per cell, keyed by pixel position; an image is visible only while it
     * is attached as a child, and remove() hides it.
     */
    private val highlights = linkedMapOf<Vector2, Actor>()
    /**
     * Tracks occupied cells as pixel position to the brick actor sitting there; a cell missing
     * from this map is free.
     */
    private val bricks = linkedMapOf<Vector2, Actor>()
    /**
     * All landed bricks share this one drawable, which is swapped onto each brick when it is
     * placed.
     */
    private val textureDrawable = TextureRegionDrawable(TextureRegion(brickTexture))
    private val saves = Saves()

    init {
        addActor(bg)

        setSize(bg.width, bg.height)

        // Each column adds one extra pixel of gap, so a cell's x is 81*col + 2: column 0 sits at
        // 2, column 3 at 245 and column 8 at 650. Rows follow the same rule for y.
        var startX = 2

        repeat(9) { col ->
            var startY = 2

            repeat(9) { row ->
                val point = Vector2(col.toFloat(), row.toFloat())
                val currentPoint = Vector2(
                    80f * col + startX,
                    80f * row + startY
                )

                cells[point] = currentPoint

                // The highlights are built here but not added to the group, so none is visible
                // until showNearestPosition attaches it.
                Image(brickTexture).apply {
                    width = 80f
                    height = 80f
                    x = currentPoint.x
                    y = currentPoint.y

                    highlights[currentPoint] = this
                }

                startY++
            }

            startX++
        }
    }

    /**
     * Commits a figure only if every brick snaps to its own free cell. The first brick with no
     * cell in range, or one sharing a cell with an earlier brick, returns false before anything
     * moves.
     */
    fun locate(bricksFigure: BricksFigure): Boolean {
        val candidatePoints = linkedMapOf<Vector2, Brick>()
        bricksFigure.bricks.values.forEach { brick ->
            val currentPoint = getNearestCell(brick)

            if (currentPoint != null) {
                if (!candidatePoints.containsKey(currentPoint)) {
                    candidatePoints[currentPoint] = brick
                } else {
                    return false
                }
            } else {
                return false
            }
        }

        candidatePoints.forEach { candidatePoint ->
            val brick = candidatePoint.value
            // The position is set before reparenting, so it is read in this group's coordinates
            // once the brick is added below.
            brick.setPosition(candidatePoint.key.x, candidatePoint.key.y)
            brick.setDrawable(textureDrawable)
            bricks[candidatePoint.key] = brick

            // Calling remove and then addActor moves the brick from the figure into the field; it
            // starts at zero scale and grows to full size over 0.2 s.
            brick.setScale(0f)
            brick.remove()
            addActor(brick)
            brick.addAction(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow2Out))
        }

        return true
    }

    /**
     * Previews where the figure would land, all or nothing. If any brick is out of range, over an
     * occupied cell, or on a cell already claimed by another brick of the figure, the method
     * returns with every highlight removed.
     */
    fun showNearestPosition(bricksFigure: BricksFigure) {
        highlights.forEach { it.value.remove() }

        val nearestHighlights = arrayListOf<Actor>()

        bricksFigure.bricks.values.forEach { brick ->
            var minDX = Float.MAX_VALUE
            var minDY = Float.MAX_VALUE

            // Brick coordinates are local to the figure; converting them into this group's space
            // lets them be compared with highlight positions.
            val actorCoordinatesPoint = bricksFigure.localToActorCoordinates(
                this,
                Vector2(brick.x, brick.y)
            )

            var nearest = highlights.values.first()

            // A highlight becomes the best only when it is no farther on both axes; walking this
            // regular grid column by column, that settles on the nearest column and the nearest
            // row.
            highlights.values.forEach { highlight ->
                val dx = abs(actorCoordinatesPoint.x - highlight.x)
                val dy = abs(actorCoordinatesPoint.y - highlight.y)

                if (dx <= minDX
                    && dy <= minDY
                ) {
                    minDX = dx
                    minDY = dy
                    nearest = highlight
                }
            }

            // 40 is half a cell, so a brick must lie within half a cell on each axis. The occupied
            // check can use the highlight's position because it equals that cell's key in bricks.
            if (abs(minDX) < 40f
                && abs(minDY) < 40f
                && !bricks.containsKey(Vector2(nearest.x, nearest.y))
                && !nearestHighlights.contains(nearest)
            ) {
                nearestHighlights.add(nearest)
            } else {
                return
            }
        }

        nearestHighlights.forEach { addActor(it) }
    }

    /**
     * Collects the bricks of every full row, column and 3×3 block, plays the clear sound, reports
     * the score and animates the bricks away; addToScore = false clears them without scoring.
     */
    fun checkForLines(addToScore: Boolean = true) {
        highlights.forEach { it.value.remove() }

        val bricksToClear = arrayListOf<Actor>()

        bricksToClear.addAll(checkForXLines())
        bricksToClear.addAll(checkForYLines())
        bricksToClear.addAll(checkForBlocks())

        if (bricksToClear.isNotEmpty()) {
            AudioManager.getInstance().playClearSound()

            if (addToScore) {
                // A brick in both a full row and a full column appears twice, so it counts twice
                // in the size. One row gives 9 entries and 9*2 = 18 points. A crossing row and
                // column give 18 entries and 36 + 18*18/9 = 72, using integer division.
                if (bricksToClear.size > 9) {
                    onScoreUpdate(bricksToClear.size * 2 + bricksToClear.size * bricksToClear.size / 9)
                } else {
                    onScoreUpdate(bricksToClear.size * 2)
                }
            }

            bricksToClear.forEach {
                // The brick leaves bricks at once, so its cell counts as free while the shrink
                // animation still plays; clearActions stops any unfinished placement scale first.
                bricks.remove(Vector2(it.x, it.y))
                it.clearActions()
                it.addAction(
                    Actions.sequence(
                        Actions.scaleTo(0f, 0f, 0.3f, Interpolation.pow2In),
                        Actions.removeActor()
                    )
                )
            }
        }
    }

    /**
     * Stores occupancy per grid index rather than per pixel position, so restore can rebuild
     * positions from cells.
     */
    fun save() {
        cells.forEach { point ->
            val key = point.key
            val value = bricks.containsKey(point.value)
            saves.setHasBrickAt(key.x, key.y, value)
        }
    }

    /**
     * Marks every cell empty in Saves and leaves the bricks on screen untouched.
     */
    fun clearSaved() {
        cells.forEach { point ->
            saves.setHasBrickAt(point.key.x, point.key.y, false)
        }
    }

    /**
     * Adds a fresh brick for each saved cell, without the placement animation and without removing
     * bricks already present.
     */
    fun restore() {
        cells.forEach { point ->
            if (saves.hasBrickAt(point.key.x, point.key.y)) {
                val brick = Brick(brickTexture).also { brick ->
                    brick.setPosition(point.value.x, point.value.y)
                    bricks[point.value] = brick
                }

                addActor(brick)
            }
        }
    }

    /**
     * Tries a full-scale clone of the figure, attached to this group, at every cell and through
     * rotations if allowed. The first fit marks the original placeable and white inside hasPlaced;
     * if nothing fits, the original is flagged unplaceable and tinted coral at 0.7 alpha.
     */
    fun checkHasPlaceForFigure(bricksFigure: BricksFigure) {
        val clonedAndPlacedFigure = bricksFigure.clone().also {
            it.setScale(1f)
            addActor(it)
        }

        // The labelled run lets a fit found inside the nested loops skip the failure branch below.
        run outer@{
            cells.forEach { point ->
                val currentPoint = point.value

                clonedAndPlacedFigure.setPosition(currentPoint.x, currentPoint.y)
                if (hasPlaced(clonedAndPlacedFigure, bricksFigure)) return@outer

                if (clonedAndPlacedFigure.rotatable) {
                    // rotate(0f) is called up to four times at each cell, with a fit test after
                    // each call.
                    repeat(4) {
                        clonedAndPlacedFigure.rotate(0f)
                        if (hasPlaced(clonedAndPlacedFigure, bricksFigure)) return@outer
                    }
                }
            }

            bricksFigure.placeble = false
            bricksFigure.recolor(Color(Color.CORAL).also { color ->
                color.a = 0.7f
            })
            // On success hasPlaced has already removed the clone, so the clone leaves the group in
            // both outcomes.
            clonedAndPlacedFigure.remove()
        }
    }

    /**
     * Succeeds when every brick maps to a distinct free cell within half a cell. Unlike locate, it
     * skips a conflicting brick instead of stopping, and the size comparison catches the gap. On
     * success it removes the clone and resets the original's colour and flag.
     */
    private fun hasPlaced(actorToLocate: BricksFigure, originalFigure: BricksFigure): Boolean {
        val candidatePoints = linkedMapOf<Vector2, Brick>()
        actorToLocate.bricks.values.forEach { brick ->
            val currentPoint = getNearestCell(brick)

            if (currentPoint != null && !candidatePoints.containsKey(currentPoint)) {
                candidatePoints[currentPoint] = brick
            }
        }

        // all bricks are on field
        if (candidatePoints.size == actorToLocate.bricks.size) {
            actorToLocate.remove()

            originalFigure.recolor(Color.WHITE)
            originalFigure.placeble = true

            return true
        }

        return false
    }

    /**
     * Returns a new vector holding the nearest cell's pixel position. It returns null when the
     * brick is 40 px or more away on either axis, or when that cell is occupied. Callers use the
     * result as a map key, which works because Vector2 compares by value.
     */
    private fun getNearestCell(brick: Brick): Vector2? {
        val nearest = Vector2(0f, 0f)
        var minDX = Float.MAX_VALUE
        var minDY = Float.MAX_VALUE

        // brick.x is relative to the brick's parent, so the parent converts it into this group's
        // coordinates.
        val actorCoordinatesPoint = brick.parent.localToActorCoordinates(
            this,
            Vector2(brick.x, brick.y)
        )

        cells.forEach { cell ->
            val dx = abs(actorCoordinatesPoint.x - cell.value.x)
            val dy = abs(actorCoordinatesPoint.y - cell.value.y)

            if (dx <= minDX
                && dy <= minDY
            ) {
                minDX = dx
                minDY = dy

                nearest.x = cell.value.x
                nearest.y = cell.value.y
            }
        }

        return if (abs(minDX) < 40f
            && abs(minDY) < 40f
            && !bricks.containsKey(Vector2(nearest.x, nearest.y))
        ) {
            nearest
        } else {
            null
        }
    }

    /**
     * Walks the nine 3×3 blocks one block-column at a time. Positions 0, 1 and 2 start at (0,0),
     * (0,3) and (0,6); then blockX moves to 3 and blockY resets to 0.
     */
    private fun checkForBlocks(): List<Actor> {
        var blockX = 0
        var blockY = 0

        val blockSize = 3
        val blocksPerColumn = 3
        val foundBlocks = arrayListOf<Actor>()

        repeat(blocksPerColumn * blocksPerColumn) { position ->
            val blockBricks = arrayListOf<Actor>()
            for (y in blockY until blockY + blockSize) {
                for (x in blockX until blockX + blockSize) {
                    // break leaves only the x loop, so a gap ends that row of the block while
                    // later rows are still scanned; the size check below still requires all nine
                    // bricks.
                    val blockPoint = cells[Vector2(x.toFloat(), y.toFloat())] ?: break
                    val brick = bricks[Vector2(blockPoint.x, blockPoint.y)] ?: break
                    blockBricks.add(brick)
                }
            }

            if (blockBricks.size >= blockSize * blockSize) foundBlocks.addAll(blockBricks)

            if ((position + 1) % blocksPerColumn == 0) {
                blockX += blockSize
                blockY = 0
            } else {
                blockY += blockSize
            }
        }

        return foundBlocks
    }

    /**
     * A row is full only when the walk from x = 0 reaches nine bricks without meeting an empty
     * cell.
     */
    private fun checkForXLines(): List<Actor> {
        val foundLines = arrayListOf<Actor>()

        for (y in 0 until 9) {
            val lineBricks = arrayListOf<Actor>()

            for (x in 0 until 9) {
                val point = cells[Vector2(x.toFloat(), y.toFloat())] ?: break
                val brick = bricks[Vector2(point.x, point.y)] ?: break
                lineBricks.add(brick)
            }

            if (lineBricks.size >= 9) foundLines.addAll(lineBricks)
        }

        return foundLines
    }

    /**
     * Uses the same walk as checkForXLines with the axes swapped, one column at a time.
     */
    private fun checkForYLines(): List<Actor> {
        val foundLines = arrayListOf<Actor>()

        for (x in 0 until 9) {
            val lineBricks = arrayListOf<Actor>()

            for (y in 0 until 9) {
                val point = cells[Vector2(x.toFloat(), y.toFloat())] ?: break
                val brick = bricks[Vector2(point.x, point.y)] ?: break
                lineBricks.add(brick)
            }

            if (lineBricks.size >= 9) foundLines.addAll(lineBricks)
        }

        return foundLines
    }

    /**
     * Fills every cell except (4,4) and (4,5) with a brick. Bricks are visible only in column 4
     * and transparent elsewhere, so those two open cells are the only free spots on the board.
     */
    fun fillTutorialStep1() {
        cells.forEach { point ->
            val currentPoint = point.value

            val brick = Brick(brickTexture).also {
                it.setPosition(currentPoint.x, currentPoint.y)

                if (point.key.x != 4f) {
                    it.color.a = 0f
                }

                // return@forEach skips both registering and adding the brick, leaving these cells
                // free.
                if (point.key.x == 4f && (point.key.y == 4f || point.key.y == 5f)) {
                    return@forEach
                }

                bricks[currentPoint] = it
            }

            addActor(brick)
        }
    }

    /**
     * Works like step 1 with the axes swapped: row 4 is visible, and (4,4) and (5,4) stay free.
     */
    fun fillTutorialStep2() {
        cells.forEach { point ->
            val currentPoint = point.value

            val brick = Brick(brickTexture).also {
                it.setPosition(currentPoint.x, currentPoint.y)

                if (point.key.y != 4f) {
                    it.color.a = 0f
                }

                if (point.key.y == 4f && (point.key.x == 4f || point.key.x == 5f)) {
                    return@forEach
                }

                bricks[currentPoint] = it
            }

            addActor(brick)
        }
    }

    /**
     * Shows the centre 3×3 block with (4,3), (4,4) and (5,4) free; every other cell holds an
     * invisible brick.
     */
    fun fillTutorialStep3() {
        cells.forEach { point ->
            val currentPoint = point.value

            val brick = Brick(brickTexture).also {
                it.setPosition(currentPoint.x, currentPoint.y)

                if ((point.key.y == 3f || point.key.y == 4f || point.key.y == 5f)
                    && (point.key.x == 3f || point.key.x == 4f || point.key.x == 5f)
                ) {
                    it.color.a = 1f
                } else {
                    it.color.a = 0f
                }

                if (point.key.x == 4f && point.key.y == 3f
                    || point.key.x == 4f && point.key.y == 4f
                    || point.key.x == 5f && point.key.y == 4f
                ) {
                    // Removing any earlier entry keeps these cells free even when a previous step
                    // left bricks registered there.
                    bricks.remove(currentPoint)
                    return@forEach
                } else {
                    bricks[currentPoint] = it
                }
            }

            addActor(brick)
        }
    }

    /**
     * Removes every brick, visible or transparent, from both the stage and the map.
     */
    fun clearTutorial() {
        cells.forEach { point ->
            bricks[point.value]?.remove()
            bricks.remove(point.value)
        }
    }

}
