/*
 * Persists game progress and player options as key-value entries in a preferences store named
 * "SuBlockU", obtained from PrefsManager. Saves builds string keys, some suffixed with a place or
 * coordinates joined by "*", and hands the reads and writes to the inner Settings wrapper.
 * Settings flushes after every put, so each write is stored at once. A saved figure is kept per
 * place as its type ordinal plus a rotation flag, which getSavedFigure turns back into a
 * BricksFigure.
 */
package com.weltato.sublocku.util

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Vector2
import com.weltato.sublocku.Figures
import com.weltato.sublocku.actors.BricksFigure
import com.weltato.sublocku.actors.Field

class Saves {

    private val settings = Settings()

    var isLevelInProcess: Boolean
        get() = settings.getBoolean("IS_LEVEL_IN_PROCESS", false)
        set(value) {
            settings.putBoolean("IS_LEVEL_IN_PROCESS", value)
        }

    fun setHasBrickAt(x: Float, y: Float, value: Boolean) {
        // The key embeds the float text, e.g. x=3.0, y=2.0 gives "HAS_BRICK_AT*3.0*2.0", so
        // hasBrickAt finds the entry only when given the same float values.
        settings.putBoolean("HAS_BRICK_AT*$x*$y", value)
    }

    fun hasBrickAt(x: Float, y: Float): Boolean {
        return settings.getBoolean("HAS_BRICK_AT*$x*$y", false)
    }

    var soundEnabled: Boolean
        /**
         * JvmName exposes the getter to Java as isSoundEnabled; the value is true until first set.
         */
        @JvmName("isSoundEnabled") get() = settings.getBoolean("sound", true)
        set(isEnabled) {
            settings.putBoolean("sound", isEnabled)
        }

    var musicEnabled: Boolean
        @JvmName("isMusicEnabled") get() = settings.getBoolean("music", true)
        set(isEnabled) {
            settings.putBoolean("music", isEnabled)
        }

    fun setLastTrack(track: Int) {
        settings.putInteger("lastTrack", track)
    }

    fun incrAndGetTutorialCount() : Int {
        // The counter starts at 0 when unset, so the first call stores and returns 1.
        val value = settings.getInteger("TUTORIAL_COUNTER", 0)
        settings.putInteger("TUTORIAL_COUNTER", value + 1)
        settings.flush()
        return value + 1
    }

    fun flush() {
        settings.flush()
    }

    fun hasTutorialBeenShown(): Boolean {
        return settings.getBoolean("TUTORIAL", false)
    }

    var tutorialShown: Boolean
        get() = hasTutorialBeenShown()
        set(isShown) {
            settings.putBoolean("TUTORIAL", isShown)
        }

    fun saveFigure(place: Int, figure: BricksFigure) {
        // The type is stored as its enum ordinal and read back through Figures.values(), so
        // reordering that enum changes which type a saved figure loads as.
        settings.putInteger("FIGURE*$place", figure.type.ordinal)
        settings.putBoolean("FIGURE_ROTATED*$place", figure.rotatable)
        flush()
    }

    fun saveScore(savedScore: Int) {
        settings.putInteger("SAVED_SCORE", savedScore)
    }

    val savedScore: Int
        get() = settings.getInteger("SAVED_SCORE", 0)

    fun clearFigure(figurePlace: Int) {
        // The value -1 marks an empty place; getSavedFigure returns null for it.
        settings.putInteger("FIGURE*$figurePlace", -1)
        settings.putBoolean("FIGURE_ROTATED*$figurePlace", false)
        flush()
    }

    fun isFigureRotatable(figurePlace: Int): Boolean {
        return settings.getBoolean("FIGURE_ROTATED*$figurePlace", false)
    }

    // Saved figures are keyed by the x coordinate of their start position
    fun getSavedFigure(field: Field, startPosition: Vector2, texture: Texture, onLocated: () -> Unit): BricksFigure? {

        // The place is startPosition.x truncated to an Int, so x=2.7 reads place 2; it must match
        // the place given to saveFigure.
        val figureId = settings.getInteger("FIGURE*${startPosition.x.toInt()}", -1)
        if (figureId == -1) {
            return null
        }
        val figureType = Figures.values()[figureId]
        val isRotatable = settings.getBoolean("FIGURE_ROTATED*${startPosition.x.toInt()}", false)
        return BricksFigure(field, figureType, startPosition, texture, isRotatable, onLocated)
    }

    inner class Settings {

        private val prefsManager = PrefsManager.getInstance("SuBlockU")

        fun putInteger(key: String, value: Int) {
            prefsManager.putInteger(key, value)
            prefsManager.flush()
        }

        fun putBoolean(key: String, value: Boolean) {
            prefsManager.putBoolean(key, value)
            prefsManager.flush()
        }

        /**
         * The second argument is the default returned when the key is absent.
         */
        fun getInteger(key: String, value: Int): Int {
            return prefsManager.getInteger(key, value)
        }

        fun getBoolean(key: String, value: Boolean): Boolean {
            return prefsManager.getBoolean(key, value)
        }

        fun flush() {
            prefsManager.flush()
        }

    }

}
