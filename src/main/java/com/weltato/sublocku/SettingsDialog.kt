/*
 * Shows a bottom-sheet settings panel with two checkboxes that read and write the sound and music
 * flags in the app's private "SuBlockUPrefs" preferences. onCreate applies the bottom-sheet theme,
 * onCreateView inflates the layout, and onViewCreated opens the preferences, sets each box from
 * its stored flag, then attaches listeners that save every change at once.
 */
package com.weltato.sublocku

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SettingsDialog : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, for the theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.settings, container, false)
    }

    /**
     * Set only in onViewCreated, so reading it before the view exists throws.
     */
    lateinit var prefs : SharedPreferences
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prefs = view.context
            .getSharedPreferences("SuBlockUPrefs", Context.MODE_PRIVATE)

        // A missing key reads as true, so sound and music start enabled. The boxes are filled
        // before the listeners are attached, so restoring a value does not write it back.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_sounds).isChecked =
            prefs.getBoolean("SOUNDS_ENABLED", true)
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_music).isChecked =
            prefs.getBoolean("MUSIC_ENABLED", true)

        requireView().findViewById<AppCompatCheckBox>(R.id.cb_sounds)
            .setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("SOUNDS_ENABLED", isChecked).apply()
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_music)
            .setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("MUSIC_ENABLED", isChecked).apply()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        /**
         * Fragment tag that StartActivity passes to showNow.
         */
        val TAG = "Settings"
    }
}
