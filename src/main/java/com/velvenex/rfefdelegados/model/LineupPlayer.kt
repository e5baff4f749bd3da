package com.velvenex.rfefdelegados.model

/**
 * POJO that represents a player in the match lineup
 */
class LineupPlayer(private var headerName: String) {
    var isHeader = false
        private set
    private var idAfiliado: String? = null
    var identificador: String? = null
    var nombre: String? = null
    private var primerApellido: String? = null
    private var segundoApellido: String? = null
    /**
     * dorsal of the player
     *
     * @return int dorsal
     */
    /**
     * Set the dorsal of the player
     *
     * @param dorsal int The dorsal of the player
     */
    var dorsal: Int? = null
    /**
     * Tells if the player is the goalkeeper
     *
     * @return true if is goalkeeper, false otherwise
     */
    /**
     * Tells is the player is the goalkeeper
     *
     * @param portero true is the player is goalkeeper
     */
    var isPortero: Boolean = false

    /**
     * Returns if the player is the captain
     *
     * @return true is the player is the captain, false otherwise
     */
    /**
     * Set the player as captain
     *
     * @param capitan true if the player is the captain
     */
    var isCapitan: Boolean = false
    private var idLicencia: String? = null
    private var idTipoLicencia: String? = null
    val codigoLicencia: String? = null
    val tipoLicencia: String? = null
    val urlImagen: String? = null
    private var numeroLicencia: String? = null
    var participacion: Int? = null
    /**
     * dorsal of the player in the lineup
     *
     * @return int dorsal in the lineup
     */
    /**
     * Set the dorsal of the player in the lineup
     *
     * @param lineUpDorsal dorsal of the player in the lineup
     */
    var lineUpDorsal: Int? = null
    /**
     * Returns the status of the player in the lineup
     *
     * @return LineupStatus status of the player in the lineup
     */
    /**
     * Set the player status in lineup
     *
     * @param status LineupStatus status of the player in the lineup
     */
    var status: LineupStatus = LineupStatus.NotPlaying
        set(status) {
            // The backing code is set before the field, so playingStatus matches the new status at
            // once. Any status with no lineup code maps to 0.
            convocatoria = when (status) {
                LineupStatus.Starting -> titular
                LineupStatus.NotStarting -> suplente
                LineupStatus.StaffStarting -> tecnico
                else -> sinparticipar
            }
            field = status
        }
    // Lineup code behind the status: titular, suplente, tecnico or 0
    private var convocatoria: Int? = null
    var delegado: Long? = null
    var idResultLicencia: String? = null
    /**
     * Return the result license for the player
     *
     * @return String result license
     */
    var resultLicencia: String? = null

    val playingStatus: LineupStatus
        get() = when (convocatoria) {
            // Any code other than 1, 2 or 5, including null and sinparticipar (0), reads as
            // NotPlaying.
            titular -> LineupStatus.Starting
            suplente -> LineupStatus.NotStarting
            tecnico -> LineupStatus.StaffStarting
            else -> LineupStatus.NotPlaying
        }

    val displayName: String
        get() {
            val output = StringBuilder()
            if (isHeader) {
                output.append(headerName)
            } else {
                // Missing name parts become empty, so a player with no names shows as " , ".
                output.append(primerApellido ?: "").append(" ")
                    .append(segundoApellido ?: "").append(", ")
                    .append(nombre ?: "")
            }
            return output.toString()
        }

    val hasValidLicense: Boolean
        get() {
            // The result licence is checked first; the licence code counts only when that check
            // fails. Matching is exact and case-sensitive against "CRD", "D" and "DS".
            if (idResultLicencia != null &&
                (idResultLicencia!!.equals(LineupPlayer.licenciaCredencial, ignoreCase = false) ||
                        idResultLicencia!!.equals(LineupPlayer.licenciaDelegado, ignoreCase = false) ||
                        idResultLicencia!!.equals(LineupPlayer.licenciaDelegadoSala, ignoreCase = false))) {
                return true
            } else if (codigoLicencia != null &&
                (codigoLicencia.equals(LineupPlayer.licenciaCredencial, ignoreCase = false) ||
                        codigoLicencia.equals(LineupPlayer.licenciaDelegado, ignoreCase = false) ||
                        codigoLicencia.equals(LineupPlayer.licenciaDelegadoSala, ignoreCase = false))) {
                return true
            }
            return false
        }

    init {
        // Every instance built through this constructor starts as a header, so displayName shows
        // headerName until something else sets isHeader.
        isHeader = true
    }

    companion object {


        const val sinparticipar = 0
        const val titular = 1
        const val suplente = 2
        /**
         * Staff use 5, not 3, so these codes are not consecutive.
         */
        const val tecnico = 5

        const val idDelegado = 4L
        const val idDelegadoCampo = 5L
        const val idDelegadoCampo2 = 6L

        const val licenciaCredencial = "CRD"
        const val licenciaDelegado = "D"
        const val licenciaDelegadoSala = "DS"

        const val participa = 1
    }

}
