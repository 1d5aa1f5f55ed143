/*
 * Draws a dimming overlay with a window: a centred image surrounded by four flat-coloured
 * rectangles that cover the rest of a fixed 1464×4544 area, all at 0.75 alpha. Moving the whole
 * group with moveFocusTo, or to the result of getTargetPositionFor, slides the window onto a
 * point. A tap on the centre image calls clickListener. The flat colour comes from a 1×1 texture
 * that reload rebuilds and dispose frees, together with the constructor's texture.
 */
package com.weltato.sublocku.actors

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Disposable

/**
 * The actor takes ownership of texture, and dispose frees it.
 */
class FocusActor(
    private val texture: Texture,
    var clickListener: (() -> Unit)? = null
) : Group(),
    Disposable {

    /**
     * The four fill images share this 1×1 texture, and each reload replaces it.
     */
    private var colorTexture: Texture? = null
    private val focusImage = Image(texture)
    private val fillingTop: Image = Image()
    private val fillingLeft: Image = Image()
    private val fillingBottom: Image = Image()
    private val fillingRight: Image = Image()

    init {
        // reload runs first so the fill images have a drawable before they are sized and placed
        // below.
        reload()

        setSize(
            1464f,
            4544f
        )

        focusImage.setPosition(
            width / 2 - focusImage.width / 2,
            height / 2 - focusImage.height / 2
        )

        // Top and bottom span the full width above and below the image, while left and right fill
        // the sides at the image's height. With a 400×400 focus image, top and bottom are
        // (4544-400)/2 = 2072 tall and the sides are (1464-400)/2 = 532 wide.
        val fillingHorizontalSize = height / 2 - focusImage.height / 2
        val fillingVerticalSize = width / 2 - focusImage.width / 2

        fillingTop.setSize(width, fillingHorizontalSize)
        fillingBottom.setSize(width, fillingHorizontalSize)
        fillingLeft.setSize(fillingVerticalSize, focusImage.height)
        fillingRight.setSize(fillingVerticalSize, focusImage.height)

        fillingTop.setPosition(0f, height / 2 + focusImage.height / 2)
        // fillingBottom keeps its default position of 0,0.
        fillingLeft.setPosition(0f, height / 2 - focusImage.height / 2)
        fillingRight.setPosition(width / 2 + focusImage.width / 2, height / 2 - focusImage.height / 2)

        focusImage.addListener(object : ActorGestureListener() {
            override fun tap(event: InputEvent?, x: Float, y: Float, count: Int, button: Int) {
                super.tap(event, x, y, count, button)

                clickListener?.invoke()
            }
        })

        addActor(focusImage)
        addActor(fillingTop)
        addActor(fillingLeft)
        addActor(fillingBottom)
        addActor(fillingRight)

        // Actions.alpha without a duration sets 0.75 alpha on the next act.
        children.forEach {
            it.addAction(Actions.alpha(0.75f))
        }

        // Only children are hit-tested, so touches land on the focus image or a fill image rather
        // than on the group itself.
        touchable = Touchable.childrenOnly

        setOrigin(Align.center)
    }

    fun reload() {
        colorTexture?.dispose()
        // The pixmap is freed right after upload, since the Texture keeps its own copy of the
        // pixels.
        colorTexture = Pixmap(1, 1, Pixmap.Format.RGBA8888).also {
            it.setColor(Color(0x9BADB6FF.toInt()))
            it.fill()
        }.let { pixmap ->
            Texture(pixmap).also { pixmap.dispose() }
        }

        fillingTop.drawable = TextureRegionDrawable(TextureRegion(colorTexture))
        fillingLeft.drawable = TextureRegionDrawable(TextureRegion(colorTexture))
        fillingBottom.drawable = TextureRegionDrawable(TextureRegion(colorTexture))
        fillingRight.drawable = TextureRegionDrawable(TextureRegion(colorTexture))
    }

    /**
     * Places the group so the centre of the focus image lands on (x, y) in the parent's
     * coordinates. For example, with the image at local x 532 and 400 wide, x = 1000 gives a group
     * x of 1000 - 532 - 200 = 268.
     */
    fun moveFocusTo(x: Float, y: Float) {
        setPosition(
            -focusImage.x + x - focusImage.width * 0.5f,
            -focusImage.y + y - focusImage.height * 0.5f
        )
    }

    /**
     * Uses the same formula as moveFocusTo but moves nothing, so a caller can animate the group to
     * the result.
     */
    fun getTargetPositionFor(vector: Vector2): Vector2 {
        return Vector2(
            -focusImage.x + vector.x - focusImage.width * 0.5f,
            -focusImage.y + vector.y - focusImage.height * 0.5f
        )
    }

    override fun dispose() {
        colorTexture?.dispose()

        texture.dispose()
    }

}
