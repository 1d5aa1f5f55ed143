/*
 * Builds one square 80-by-80 image tile whose scaling and rotation pivot on its center.
 */
package com.weltato.sublocku.actors

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Align

class Brick(texture: Texture) : Image(texture) {

    init {
        setSize(80f, 80f)
        setOrigin(Align.center)
    }

}
