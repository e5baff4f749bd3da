package com.velvenex.rfefdelegados.helpers.network.request

// Field names are the JSON keys of the request body.
class LoginRequest(
    private var usuario: String,
    private var password: String
)
