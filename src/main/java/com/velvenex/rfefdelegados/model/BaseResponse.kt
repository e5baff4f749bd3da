/*
 * Holds a server status and error message, with value equality over both fields.
 */
package com.velvenex.rfefdelegados.model

class BaseResponse {
    private var status: String? = null
    val error: String? = null

    /**
     * The check ignores case: "OK" or "ok" give true, and a null or other status gives false.
     */
    val isOk: Boolean
        get() = if (status != null) "ok" == status!!.toLowerCase() else false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BaseResponse) return false

        if (status != other.status) return false
        return error == other.error

    }

    override fun hashCode(): Int {
        // Null fields hash as 0, matching equals, which treats two nulls as equal.
        var result = if (status != null) status!!.hashCode() else 0
        result = 31 * result + if (error != null) error.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "BaseResponse(status=$status, error=$error)"
    }

}
