/*
 * Referee record returned by the server, with a display name built from its name parts.
 */
package com.velvenex.rfefdelegados.model

class Referee {

    val idDelegado: String? = null
    val identificador: String? = null
    val nombre: String? = null
    val primerApellido: String? = null
    val segundoApellido: String? = null
    val urlImg: String? = null
    val idEquipo: String? = null
    var isAutorizado: Int? = null

    /**
     * Each present part is followed by a space, so the result ends in one, as in "A B ". Missing
     * parts are skipped, and all nulls give "".
     */
    val fullName: String
        get() {
            val output = StringBuilder()

            output.append(if (nombre == null) "" else "$nombre ")
                    .append(if (primerApellido == null) "" else "$primerApellido ")
                    .append(if (segundoApellido == null) "" else "$segundoApellido ")

            return output.toString()
        }

    companion object {
        val autorizado = 1
        val desautorizado = 0
    }

}
