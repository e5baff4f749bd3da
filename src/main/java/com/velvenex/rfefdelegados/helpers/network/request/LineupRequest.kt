package com.velvenex.rfefdelegados.helpers.network.request

import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.User

// Field names are the JSON keys of the request body.
class LineupRequest(
    private var usuario: User,
    private var idEquipo: String,
    private var partidoDelegado: MatchResponse,
    private var idEquipacion: String
)
