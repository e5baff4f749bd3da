/*
 * Builds and shows the match-screen dialogs through one shared instance: editing a lineup player,
 * choosing a dorsal, delegate options, club staff and player pickers, alerts and a loading
 * indicator. Each show method creates a MaterialDialog, stores it in the field for its kind, fills
 * the custom view and returns results through a callback rather than a return value. The player
 * dialog and the dorsals dialog both go through populateDorsals, which reads the stored
 * playerDialog or dorsalsDialog. It therefore only has an effect after the matching show method
 * has assigned that field. Because the instance is shared, a new dialog of one kind replaces the
 * reference to the previous one of that kind.
 */
package com.velvenex.rfefdelegados.helpers

import android.app.Activity
import android.graphics.PorterDuff
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.shawnlin.numberpicker.NumberPicker
import com.suke.widget.SwitchButton
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.model.LineupPlayer
import com.velvenex.rfefdelegados.model.LineupStatus
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.modules.lineup.ClubPlayerAdapter
import com.velvenex.rfefdelegados.modules.lineup.DelegadoOptionAdapter
import com.velvenex.rfefdelegados.modules.lineup.DorsalAdapter

/**
 * The constructor is private, so the only instance is the one in the companion object, and every
 * caller shares the dialog fields below.
 */
class MatchDialogs private constructor() {

    /**
     * Holds the single tracked loading dialog; showLoading dismisses it before replacing it and
     * clears it when loading ends.
     */
    private var loadingDialog: MaterialDialog? = null
    private var clubStaffDialog: MaterialDialog? = null
    private var clubPlayersDialog: MaterialDialog? = null
    /**
     * Read by populateDorsals when isPlayerDialog is true, so it must be assigned before that
     * call; the switch listeners also reach the dialog through this field.
     */
    private var playerDialog: MaterialDialog? = null
    /**
     * Read by populateDorsals in grid mode, and hidden again from the grid tap callback.
     */
    private var dorsalsDialog: MaterialDialog? = null
    private var delegadoDialog: MaterialDialog? = null

    /**
     * Fills the dorsal chooser of the current player dialog (a NumberPicker) or dorsals dialog (a
     * grid) with the numbers still free, and does nothing if that dialog or view is absent. The
     * range comes from the starting or substitute bounds, and numbers held by listed players are
     * removed. The player's current number can be added back, and "SD" is put first to mean no
     * dorsal. player and save are used only by the grid, whose tap builds the saved map.
     */
    private fun populateDorsals(
        activity: Activity,
        starting: Boolean,
        matchResponse: MatchResponse,
        startingPlayers: List<LineupPlayer>,
        notStartingPlayers: List<LineupPlayer>,
        selectedDorsal: Int?,
        includeSelectedDorsal: Boolean,
        canBeOther: Boolean,
        player: LineupPlayer,
        save: ((Map<String, String>) -> Unit),
        isPlayerDialog: Boolean
    ) {

        if (isPlayerDialog) {
            // PICKER DIALOG
            playerDialog?.let { playerDialog ->
                playerDialog.getCustomView()?.findViewById<NumberPicker?>(R.id.dorsalPicker)?.let { dorsalPicker ->
                    // DEFAULTS ARE MINDORSAL = 0, MAXDORSAL = 100

                    val minDorsal = if (starting) matchResponse.minDorsalTitu ?: 0 else matchResponse.minDorsalSup ?: 0
                    // Each bound falls back on its own: for a starting player with minDorsalTitu 1
                    // and maxDorsalTitu null, the range is 1..100.
                    val maxDorsal = if (starting) matchResponse.maxDorsalTitu ?: 100 else matchResponse.maxDorsalSup ?: 100

                    // WHEN canBeOther IS SET, ONLY SHOW DORSALS IF THE STARTING AND SUBSTITUTE RANGES DIFFER
                    if ( (canBeOther && (matchResponse.minDorsalTitu != matchResponse.minDorsalSup || matchResponse.maxDorsalTitu != matchResponse.maxDorsalSup)) || !canBeOther) {

                        val dorsalsToPick = mutableListOf<String>()
                        (minDorsal..maxDorsal).forEach { i -> dorsalsToPick.add(i.toString()) }

                        // REMOVE ALL NON AVAILABLE DORSALS
                        dorsalsToPick.removeAll(startingPlayers.map { (it.lineUpDorsal ?: 0).toString() })
                        // A player without lineUpDorsal counts as holding 0, so 0 drops out of a
                        // range starting at 0 whenever such a player is listed. removeAll drops
                        // every occurrence, so a number held in both lists is handled once.
                        dorsalsToPick.removeAll(notStartingPlayers.map { (it.lineUpDorsal ?: 0).toString() })

                        if (includeSelectedDorsal) {
                            // ADD ANY CURRENT DORSAL IF IT WAS NOT ALREADY INCLUDED
                            if (selectedDorsal != null && !dorsalsToPick.contains(selectedDorsal.toString()))
                                // Lets the player keep a number the removal above took out.
                                // Example: with range 1..5, numbers 1 and 3 already held and
                                // selected number 3, the list goes from 2,4,5 to 2,4,5,3.
                                dorsalsToPick.add(selectedDorsal.toString())
                        }

                        // SORT
                        if (dorsalsToPick.size > 1) dorsalsToPick.sortBy { it.toInt() }

                        // ADD A SPECIAL DORSAL TO IF NO DORSAL IS PICKED
                        dorsalsToPick.add(0, "SD")

                        // Continuing the example, sorting and the "SD" prefix give SD,2,3,4,5, so
                        // maxValue becomes 4. The old displayed values are cleared first so that
                        // an old array is never paired with the new range while min and max
                        // change.
                        dorsalPicker.displayedValues = null
                        dorsalPicker.minValue = 0
                        dorsalPicker.maxValue = dorsalsToPick.size - 1
                        // The selection that follows uses indexOf, so 3 maps to index 2. A
                        // selected number that is absent gives -1, which is raised to 0, the "SD"
                        // entry.
                        dorsalPicker.displayedValues = dorsalsToPick.toTypedArray()

                        // SELECT THE CURRENT DORSAL, OR "SD" WHEN IT IS NOT OFFERED
                        if (selectedDorsal != null) dorsalPicker.value = dorsalsToPick.indexOf(selectedDorsal.toString()).coerceAtLeast(0)
                        else dorsalPicker.value = 0
                    }
                }

            }
        } else {
            // GRID DIALOG
            dorsalsDialog?.let { dorsalsDialog ->
                dorsalsDialog.getCustomView()?.findViewById<RecyclerView?>(R.id.dorsalsRecyclerView)?.let { dorsalsRecyclerView ->
                    // DEFAULTS ARE MINDORSAL = 0, MAXDORSAL = 100

                    val minDorsal = if (starting) matchResponse.minDorsalTitu ?: 0 else matchResponse.minDorsalSup ?: 0
                    val maxDorsal = if (starting) matchResponse.maxDorsalTitu ?: 100 else matchResponse.maxDorsalSup ?: 100

                    // WHEN canBeOther IS SET, ONLY SHOW DORSALS IF THE STARTING AND SUBSTITUTE RANGES DIFFER
                    if ( (canBeOther && (matchResponse.minDorsalTitu != matchResponse.minDorsalSup || matchResponse.maxDorsalTitu != matchResponse.maxDorsalSup)) || !canBeOther) {

                        // The grid branch builds the free list exactly as the picker branch does;
                        // only the display below differs.
                        val dorsalsToPick = mutableListOf<String>()
                        (minDorsal..maxDorsal).forEach { i -> dorsalsToPick.add(i.toString()) }

                        // REMOVE ALL NON AVAILABLE DORSALS
                        dorsalsToPick.removeAll(startingPlayers.map { (it.lineUpDorsal ?: 0).toString() })
                        dorsalsToPick.removeAll(notStartingPlayers.map { (it.lineUpDorsal ?: 0).toString() })

                        if (includeSelectedDorsal) {
                            // ADD ANY CURRENT DORSAL IF IT WAS NOT ALREADY INCLUDED
                            if (selectedDorsal != null && !dorsalsToPick.contains(selectedDorsal.toString()))
                                dorsalsToPick.add(selectedDorsal.toString())
                        }

                        // SORT
                        if (dorsalsToPick.size > 1) dorsalsToPick.sortBy { it.toInt() }

                        // ADD A SPECIAL DORSAL TO IF NO DORSAL IS PICKED
                        dorsalsToPick.add(0, "SD")

                        // The grid always has 100 cells: first a cell numbered 0 and marked
                        // available, then 1..99, each marked by whether it survived the filtering.
                        // Numbers outside the range, or already held, therefore appear as
                        // unavailable rather than disappearing. The "SD" string in dorsalsToPick
                        // is never matched here, because only numeric strings are checked.
                        val dorsals = mutableListOf<Dorsal>()
                        dorsals.add(Dorsal(0, true))
                        (1..99).forEach { dorsals.add(Dorsal(it, dorsalsToPick.contains(it.toString()))) }

                        dorsalsRecyclerView.layoutManager = GridLayoutManager(activity, 6)
                        // A tap saves a map with the keys id and dorsal and then hides the dialog;
                        // the id is an empty string when the player has no identificador.
                        dorsalsRecyclerView.adapter = DorsalAdapter(activity, dorsals) {
                            save.invoke(mutableMapOf<String, String>().apply {
                                put("id", player.identificador ?: "")
                                put("dorsal", if (it.dorsal == "SD") "-1" else it.dorsal) // SAVE -1 IF NO DORSAL
                            })
                            this.dorsalsDialog?.hide()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a delegate's photo and name above a list of options, using a layout chosen by
     * teamIsHome. Tapping an option passes its index in options to optionPicked and then hides the
     * dialog, which stays referenced in delegadoDialog until the next call replaces it.
     */
    fun showDelegadoOptions(
            activity: Activity,
            delegado: LineupPlayer,
            teamIsHome: Boolean,
            options: List<String>,
            optionPicked: ((Int) -> Unit) ) {

        delegadoDialog = MaterialDialog(activity).apply {
            cancelable(true)
            cancelOnTouchOutside(false)
            customView(if (teamIsHome) R.layout.delegados_dialog else R.layout.delegados_dialog_visitor, scrollable = false)
            negativeButton(R.string.cancel_button)
            show()
        }

        delegadoDialog?.let { delegadoDialog ->
            delegadoDialog.getCustomView()?.findViewById<ImageView?>(R.id.delegadoImageView)?.let { delegadoImageView ->
                val requestOption = RequestOptions().error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())
                // Glide shows default_player_circle as the placeholder and on error, and crops the
                // loaded image to a circle.
                Glide.with(activity).load(delegado.urlImagen ?: "").apply(requestOption).into(delegadoImageView)
            }
            delegadoDialog.getCustomView()?.findViewById<TextView?>(R.id.delegadoTextView)?.let { delegadoTextView ->
                delegadoTextView.text = delegado.displayName
            }

            delegadoDialog.getCustomView()?.findViewById<RecyclerView?>(R.id.delegadoRecyclerView)?.let { delegadoRecyclerView ->
                delegadoRecyclerView.layoutManager = LinearLayoutManager(activity)
                delegadoRecyclerView.adapter = DelegadoOptionAdapter(activity, options) { index ->
                    optionPicked.invoke(index)
                    this.delegadoDialog?.hide()
                }

            }

        }
    }


    /**
     * Edits one lineup entry: its dorsal, starting or substitute status, captain and goalkeeper.
     * The dialog is shown first, its views are filled, and populateDorsals runs last with
     * canBeOther false, so the picker is filled at least once. The canBeOther argument of this
     * method only decides whether the player's own number stays offered.
     */
    fun showPlayerDialog(activity: Activity, player: LineupPlayer, match: MatchResponse, starting: List<LineupPlayer>, notStarting: List<LineupPlayer>, canBeOther: Boolean, save: ((Map<String, String>) -> Unit)) {

        this.playerDialog = MaterialDialog(activity).apply {
            cancelable(true)
            cancelOnTouchOutside(false)
            customView(R.layout.player_dialog, scrollable = false)
            negativeButton(R.string.cancel_button)
            positiveButton(R.string.save)
            // This second call attaches the click handler to the button labelled just above.
            positiveButton {
                //VALIDATE

                val values = mutableMapOf<String, String>()
                values["id"] = player.identificador ?: ""

                // Reads the label shown at the picker's current index; if the picker is not found
                // this is false, and the save is refused as for an "SD" choice.
                val anyDorsalPicked = getCustomView().findViewById<NumberPicker?>(R.id.dorsalPicker)?.let { dorsalPicker ->
                    if (dorsalPicker.displayedValues[dorsalPicker.value] != "SD") {
                        values["dorsal"] = dorsalPicker.displayedValues[dorsalPicker.value]
                        true
                    } else {
                        false
                    }
                } ?: false

                // Saving happens only when a real dorsal is picked and the starting or substitute
                // switch is on; otherwise a toast says which is missing. Example: dorsal 7 with
                // starting on and captain off gives id, dorsal 7, captain 0, goalkeeper 0,
                // starting 1, not_starting 0.
                if (anyDorsalPicked) {
                    val atLeastOneStartingTypeSet = (getCustomView().findViewById<SwitchButton?>(R.id.startingSwitchButton)?.isChecked ?: false) ||
                            (getCustomView().findViewById<SwitchButton?>(R.id.notStartingSwitchButton)?.isChecked ?: false)

                    if (atLeastOneStartingTypeSet) {
                        // Flags are sent as the strings "1" or "0", and a switch that is not found
                        // counts as "0".
                        values["captain"] = if (getCustomView().findViewById<SwitchButton?>(R.id.captainSwitchButton)?.isChecked == true) "1" else "0"
                        values["goalkeeper"] = if (getCustomView().findViewById<SwitchButton?>(R.id.goalkeeperSwitchButton)?.isChecked == true) "1" else "0"
                        values["starting"] = if (getCustomView().findViewById<SwitchButton?>(R.id.startingSwitchButton)?.isChecked == true) "1" else "0"
                        values["not_starting"] = if (getCustomView().findViewById<SwitchButton?>(R.id.notStartingSwitchButton)?.isChecked == true) "1" else "0"

                        save.invoke(values)
                    } else {
                        activity.showToastMessage(activity.getString(R.string.warn_player_titu_supl))
                    }
                } else {
                    activity.showToastMessage(activity.getString(R.string.pick_a_dorsal_before_going_on))
                }
            }
            show()
        }

        playerDialog?.let { playerDialog ->

            playerDialog.getCustomView()?.findViewById<ImageView?>(R.id.playerImageView)?.let { playerImageView ->
                val requestOption = RequestOptions().error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())
                Glide.with(activity).load(player.urlImagen ?: "").apply(requestOption).into(playerImageView)
            }
            playerDialog.getCustomView()?.findViewById<TextView?>(R.id.playerTextView)?.let { playerTextView ->
                playerTextView.text = player.displayName
            }

            playerDialog.getCustomView()?.findViewById<TextView?>(R.id.playerLicenseTextView)?.let { playerLicenseTextView ->
                playerLicenseTextView.text = player.tipoLicencia ?: ""
            }

            playerDialog.getCustomView()?.findViewById<SwitchButton?>(R.id.startingSwitchButton)?.let { startingSwitchButton ->
                startingSwitchButton.isChecked = player.playingStatus == LineupStatus.Starting
                // Turning this switch on clears the substitute switch, so after a user change at
                // most one of the two is on. The rebuild runs on every change, on or off, and
                // always uses the starting bounds.
                startingSwitchButton.setOnCheckedChangeListener { view, isChecked ->
                    if (isChecked) {
                        this.playerDialog?.let { it.getCustomView()?.findViewById<SwitchButton?>(R.id.notStartingSwitchButton)?.let { notStartingSwitchButton -> notStartingSwitchButton.isChecked = false } }
                    }
                    populateDorsals(activity, starting = true, matchResponse = match, startingPlayers = starting, notStartingPlayers = notStarting, selectedDorsal = player.lineUpDorsal ?: player.dorsal, includeSelectedDorsal = canBeOther, canBeOther = true, player = player, save = save, isPlayerDialog = true)
                }
            }

            playerDialog.getCustomView()?.findViewById<SwitchButton?>(R.id.notStartingSwitchButton)?.let { notStartingSwitchButton ->
                notStartingSwitchButton.isChecked = player.playingStatus == LineupStatus.NotStarting
                // Mirrors the starting listener, clearing the starting switch and rebuilding with
                // the substitute bounds.
                notStartingSwitchButton.setOnCheckedChangeListener { view, isChecked ->
                    if (isChecked) {
                        this.playerDialog?.let { it.getCustomView()?.findViewById<SwitchButton?>(R.id.startingSwitchButton)?.let { startingSwitchButton -> startingSwitchButton.isChecked = false } }
                    }
                    populateDorsals(activity, starting = false, matchResponse = match, startingPlayers = starting, notStartingPlayers = notStarting, selectedDorsal = player.lineUpDorsal ?: player.dorsal, includeSelectedDorsal = canBeOther, canBeOther = true, player = player, save = save, isPlayerDialog = true)
                }
            }

            playerDialog.getCustomView()?.findViewById<SwitchButton?>(R.id.captainSwitchButton)?.let { captainSwitchButton ->
                captainSwitchButton.isChecked = player.isCapitan
            }

            playerDialog.getCustomView()?.findViewById<SwitchButton?>(R.id.goalkeeperSwitchButton)?.let { goalkeeperSwitchButton ->
                goalkeeperSwitchButton.isChecked = player.isPortero
            }

            // The first range follows the stored status, so a player marked neither Starting nor
            // NotStarting gets the substitute bounds.
            populateDorsals(activity, starting = player.playingStatus == LineupStatus.Starting, matchResponse = match, startingPlayers = starting, notStartingPlayers = notStarting, selectedDorsal = player.lineUpDorsal ?: player.dorsal, includeSelectedDorsal = canBeOther, canBeOther = false, player = player, save = save, isPlayerDialog = true)
        }
    }

    /**
     * Shows the player header above the dorsal grid. There is no confirm button: populateDorsals
     * wires the grid tap, and that tap saves straight away through save.
     */
    fun showDorsalsDialog(activity: Activity, match: MatchResponse, starting: List<LineupPlayer>, notStarting: List<LineupPlayer>, canBeOther: Boolean, player: LineupPlayer, save: ((Map<String, String>) -> Unit)) {

        this.dorsalsDialog = MaterialDialog(activity).apply {
            cancelable(true)
            cancelOnTouchOutside(false)
            customView(R.layout.player_dorsals, scrollable = false)
            negativeButton(R.string.cancel_button)
            show()
        }

        this.dorsalsDialog?.let { dorsalsDialog ->

            dorsalsDialog.getCustomView()?.findViewById<ImageView?>(R.id.playerImageView)?.let { playerImageView ->
                val requestOption = RequestOptions().error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())
                Glide.with(activity).load(player.urlImagen ?: "").apply(requestOption).into(playerImageView)
            }
            dorsalsDialog.getCustomView()?.findViewById<TextView?>(R.id.playerTextView)?.let { playerTextView ->
                playerTextView.text = player.displayName
            }

            dorsalsDialog.getCustomView()?.findViewById<TextView?>(R.id.playerLicenseTextView)?.let { playerLicenseTextView ->
                playerLicenseTextView.text = player.tipoLicencia ?: ""
            }

            populateDorsals(activity, starting = player.playingStatus == LineupStatus.Starting, matchResponse = match, startingPlayers = starting, notStartingPlayers = notStarting, selectedDorsal = player.lineUpDorsal ?: player.dorsal, includeSelectedDorsal = canBeOther, canBeOther = false, player = player, save = save, isPlayerDialog = false)

        }
    }



    /**
     * The short form gives only a positive button, with the football icon by default. Every
     * overload ends in the ten-argument version, passing null for the buttons it leaves out.
     */
    fun showAlert(activity: Activity, title: Any? = null, text: Any, iconResId: Int = R.drawable.ic_football, positiveResId: Any = R.string.ok, positiveTapped: (() -> Unit)? = null) {
        this.showAlert(activity, title, text, iconResId, positiveResId, positiveTapped, null, null, null, null)
    }

    fun showAlert(activity: Activity, title: Any?, text: Any, iconResId: Int, positiveResId: Any, positiveTapped: (() -> Unit)?, negativeResId: Any?, negativeTapped: (() -> Unit)?) {
        this.showAlert(activity, title, text, iconResId, positiveResId, positiveTapped, negativeResId, negativeTapped, null, null)
    }

    /**
     * For the title, the text and each button label, a String is used as literal text and an Int
     * as a string resource id. Any other value, including null, leaves that part unset. The alert
     * cannot be closed with back or by touching outside it, only through its buttons.
     */
    fun showAlert(
            activity: Activity,
            title: Any?,
            text: Any,
            iconResId: Int,
            positiveResId: Any,
            positiveTapped: (() -> Unit)?,
            negativeResId: Any?,
            negativeTapped: (() -> Unit)?,
            neutralResId: Any?,
            neutralTapped: (() -> Unit)?) {

        MaterialDialog(activity).apply {
            cancelable(false)
            cancelOnTouchOutside(false)

            when (title) {
                is String -> title(text = title)
                is Int -> title(title)
            }

            when (text) {
                is String -> message(text = text)
                is Int -> message(text)
            }

            val iconDrawable = AppCompatResources.getDrawable(activity, iconResId)
            if (iconDrawable != null) {
                // mutate() gives this drawable its own state, so the red filter does not tint
                // other uses of the same resource.
                val mutatedDrawable = iconDrawable.mutate()
                mutatedDrawable.setColorFilter(ContextCompat.getColor(this.context, R.color.red), PorterDuff.Mode.SRC_IN)
                icon(drawable = mutatedDrawable) ?: icon(iconResId)
            } else {
                // If the resource cannot be loaded as a drawable, the id is handed to the dialog
                // untinted.
                icon(iconResId)
            }

            when (positiveResId) {
                is String -> positiveButton(text = positiveResId)
                is Int -> positiveButton(positiveResId)
            }

            when (negativeResId) {
                is String -> negativeButton(text = negativeResId)
                is Int -> negativeButton(negativeResId)
            }

            when (neutralResId) {
                is String -> neutralButton(text = neutralResId)
                is Int -> neutralButton(neutralResId)
            }

            // Handlers are attached after the labels, and only for the callbacks actually given.
            if (positiveTapped != null) positiveButton { positiveTapped.invoke() }
            if (negativeTapped != null) negativeButton { negativeTapped.invoke() }
            if (neutralTapped != null) neutralButton { neutralTapped.invoke() }

            show()
        }
    }

    /**
     * Only one loading dialog is tracked. Showing again dismisses the previous one first so it is
     * not left attached to its window without a reference.
     */
    fun showLoading(activity: Activity, message: Any? = R.string.loading, isLoading: Boolean) {
        if (isLoading) {
            this.loadingDialog?.dismiss()

            this.loadingDialog = MaterialDialog(activity).apply {
                cancelable(false)
                cancelOnTouchOutside(false)
                when (message) {
                    is String -> title(text = message)
                    is Int -> title(message)
                }
                customView(R.layout.dialog_loading, scrollable = false)
                show()
            }

            // Limits the Lottie playback to a window of frames of its animation.
            this.loadingDialog?.let { dialog ->
                dialog.getCustomView()?.findViewById<LottieAnimationView?>(R.id.lottieAnimationView)?.let { lottieAnimationView ->
                    lottieAnimationView.setMinAndMaxFrame(20, 80)
                }
            }
        } else {
            // When no loading dialog is tracked this does nothing; clearing the field means the
            // next show has nothing to dismiss.
            this.loadingDialog?.dismiss()
            this.loadingDialog = null
        }
    }

    /**
     * Lists club staff. Tapping an entry dismisses the dialog first and then calls staffSelection
     * with that entry. The list setup goes through runOnUiThread, which runs it at once when
     * already on the UI thread.
     */
    fun showClubStaffPicker(activity: Activity, clubStaff: List<LineupPlayer>, staffSelection: ((LineupPlayer) -> Unit)) {

        this.clubStaffDialog = MaterialDialog(activity).apply {
            cancelable(true)
            cancelOnTouchOutside(false)
            title(R.string.pick_club_staff_title)
            customView(R.layout.club_staff_dialog, scrollable = false)
            negativeButton(R.string.cancel_button)
            show()
        }
        this.clubStaffDialog?.let { dialog ->
            dialog.getCustomView()?.findViewById<RecyclerView?>(R.id.clubStaffRecyclerView)?.let { clubStaffRecyclerView ->
                activity.runOnUiThread {
                    clubStaffRecyclerView.layoutManager = LinearLayoutManager(activity)
                    clubStaffRecyclerView.adapter = ClubPlayerAdapter(activity, clubStaff) { player ->
                        this.clubStaffDialog?.dismiss()
                        staffSelection.invoke(player)
                    }
                }
            }
        }
    }

    /**
     * Same flow as the staff picker, with its own layout, title, list and field.
     */
    fun showClubPlayersPicker(activity: Activity, clubPlayers: List<LineupPlayer>, playerSelection: ((LineupPlayer) -> Unit)) {

        this.clubPlayersDialog = MaterialDialog(activity).apply {
            cancelable(true)
            cancelOnTouchOutside(false)
            title(R.string.pick_club_player_title)
            customView(R.layout.club_player_dialog, scrollable = false)
            negativeButton(R.string.cancel_button)
            show()
        }
        this.clubPlayersDialog?.let { dialog ->
            dialog.getCustomView()?.findViewById<RecyclerView?>(R.id.clubPlayersRecyclerView)?.let { clubPlayersRecyclerView ->
                activity.runOnUiThread {
                    clubPlayersRecyclerView.layoutManager = LinearLayoutManager(activity)
                    clubPlayersRecyclerView.adapter = ClubPlayerAdapter(activity, clubPlayers) { player ->
                        this.clubPlayersDialog?.dismiss()
                        playerSelection.invoke(player)
                    }
                }
            }
        }
    }

    // SINGLETON
    companion object {
        /**
         * Created once, when the companion object is initialized. The getter is synchronized and
         * the constructor private, so every caller shares this instance and its dialog fields.
         */
        @get:Synchronized
        val instance = MatchDialogs()
    }

}
