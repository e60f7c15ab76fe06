/*
 * Shows a property editor as a two-column grid of enum options and manages a sound effect and its
 * on/off controls. onAttach creates the SoundPlayer and, unless showNext is set, adds the audio
 * menu; onCreate enables the options menu in the same case. onViewCreated looks up those menu
 * items by id and hands them, the in-view toggle and the shared SoundPlayer to
 * AudioSettingsPresenter, which sets the player's ready flag that the adapter callback reads.
 * onDestroy stops, resets and releases the player, so nothing may use it afterwards.
 */
package selection

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.SoundPlayer
import app.bindable.IconView
import enumselector.EnumSelectorAdapter
import app.grid.ResourceSpacing
import love.magicmirror.R
import app.profile.edit.PropertyEditorFragment
import app.control.ToggleIndicator as ToggleSwitch

open class AudioSelectionFragment : PropertyEditorFragment() {

    private lateinit var soundEffect: SoundPlayer
    private var audioItems: ((Int) -> IconView)? = null

    /**
     * Lazy, so typedArgs() is read on first use in onAttach; audio controls are offered only when
     * showNext is false.
     */
    private val audioEnabled by lazy { typedArgs().showNext.not() }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        soundEffect = SoundPlayer(context, R.raw.neon_switch)
        // audioItems stays null when showNext is true, so both menu items below are null and the
        // presenter shows the in-view toggle instead.
        if (audioEnabled) audioItems = addMenuResources(R.menu.audio)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(audioEnabled)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (soundEffect.player.isPlaying) {
            soundEffect.player.stop()
        }
        soundEffect.player.reset()
        soundEffect.player.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = typedArgs()
        val selectorContext = createErrorSink(view).framework.selectorContext
        // Properties with these api keys allow several options at once; any other key gives single
        // selection.
        val multiSelection = when (args.property.apiKey()) {
            "my_tribes", "looking_for", "i_am_into", "sex_fetish", "sex_safety", "sex_meet" -> true
            else -> false
        }
        val adapter = EnumSelectorAdapter(selectorContext, multiSelection,
            {
                // With sound enabled and playing set, the clip restarts from zero if already
                // sounding, else starts; with playing false the player is only marked paused.
                if (soundEffect.ready) {
                    if (soundEffect.playing) {
                        if (soundEffect.player.isPlaying) {
                            soundEffect.player.seekTo(0)
                        }
                        soundEffect.player.start()
                    } else {
                        soundEffect.paused = true
                    }
                }
            },
            null
        )

        val recyclerView = view.findViewById<RecyclerView>(R.id.items)
        recyclerView.layoutManager = GridLayoutManager(view.context, 2)
        recyclerView.addItemDecoration(ResourceSpacing(view.context, R.dimen.profile_edit_selection_grid_spacing))
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        val interactor = getViewModel()
        // Both are null together when no menu was added, matching the presenter's check that
        // neither or both are present.
        val menu = audioItems?.invoke(R.id.enable_audio)
        val disableItem = audioItems?.invoke(R.id.disable_audio)
        val audioSwitch = ToggleSwitch(view.findViewById(R.id.audio_on), view.findViewById(R.id.audio_off))

        addDestroyable(AudioSettingsPresenter(interactor, soundEffect, menu, disableItem, audioSwitch))

        // A key missing from the loaded enums leaves the grid empty rather than failing.
        interactor.network.entries.load { enums ->
            adapter.options = enums[args.property.apiKey()] ?: emptyList()
        }
        addDestroyable(SelectionPresenter(interactor, args.property, adapter.itemsLiveData))
    }
}
