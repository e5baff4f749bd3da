/*
 * Holds the state that RESTHelper's requests share: the login reply, the match from createLineup,
 * and the delegate and match-report lists that the load calls replace. It also keeps one
 * Disposable per request kind, so each method can cancel its own previous call before starting
 * another.
 */
package com.velvenex.rfefdelegados.helpers.network

import com.velvenex.rfefdelegados.model.LoginResponse
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.MatchReport
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.Referee
import io.reactivex.disposables.Disposable

open class RequestState {

    // Request object states
    var session: LoginResponse? = null
    var matchInfo: Match? = null
    /**
     * RESTHelper clears and refills these lists in place, so code holding these references sees
     * the new contents.
     */
    var delegates: MutableList<Referee> = ArrayList()
    var actaEntries: MutableList<MatchReport> = ArrayList()
    var matchResponse: MatchResponse? = null

    //
    // Disposables
    //
    var tokenDisposable: Disposable? = null
    var loginDisposable: Disposable? = null
    var matchDisposable: Disposable? = null
    var playerDisposable: Disposable? = null
    var updatesDisposable: Disposable? = null
    var delegateDisposable: Disposable? = null
    var lineupDisposable: Disposable? = null
    var teamDisposable: Disposable? = null
    var actaDisposable: Disposable? = null

}
