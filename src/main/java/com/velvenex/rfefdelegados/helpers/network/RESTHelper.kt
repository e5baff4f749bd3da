/*
 * Wraps the app's four REST services behind one shared instance and turns each server reply into a
 * success or error callback. The constructor builds one OkHttp client and creates every endpoint
 * from it. On Android versions before Lollipop MR1 that client gets an explicit TLS socket
 * factory. Each public request method builds a request body, cancels the previous call of the same
 * kind through its Disposable slot in RequestState, and hands the observable to subscribe, which
 * runs it on the IO scheduler and reports on the main thread. Successful replies also update
 * shared state such as session, matchInfo, delegates, actaEntries and the player cache.
 * submitMatchSheet reads session, so login must succeed first.
 */
package com.velvenex.rfefdelegados.helpers.network

import android.os.Build
import android.util.Log
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.RFEFApplication
import com.velvenex.rfefdelegados.helpers.ErrorStrings
import com.velvenex.rfefdelegados.helpers.network.api.FootballApiEndpoint
import com.velvenex.rfefdelegados.helpers.network.api.ISpotApiEndpoint
import com.velvenex.rfefdelegados.helpers.network.api.SquadApiEndpoint
import com.velvenex.rfefdelegados.helpers.network.api.UpdatesApiEndpoint
import com.velvenex.rfefdelegados.helpers.network.request.AuthorizeRequest
import com.velvenex.rfefdelegados.helpers.network.request.LineupRequest
import com.velvenex.rfefdelegados.helpers.network.request.LoginRequest
import com.velvenex.rfefdelegados.helpers.network.request.MatchDataRequest
import com.velvenex.rfefdelegados.model.ISpotAddUserResponse
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.DelegadosResponse
import com.velvenex.rfefdelegados.model.LoginResponse
import com.velvenex.rfefdelegados.model.Match
import com.velvenex.rfefdelegados.model.MatchReportsResponse
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.PlayerDetails
import com.velvenex.rfefdelegados.model.PlayerDetailsResponse
import com.velvenex.rfefdelegados.model.Referee
import com.velvenex.rfefdelegados.model.UpdatesResponse
import com.velvenex.rfefdelegados.model.User
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * getInstance hands out one shared object, so every screen sees the same session, cached lists and
 * in-flight Disposables inherited from RequestState.
 */
class RESTHelper : RequestState() {

    // REST APIs
    private val mainApi: FootballApiEndpoint
    private val playerApi: SquadApiEndpoint
    private val pushApi: ISpotApiEndpoint
    private val updatesApi: UpdatesApiEndpoint

    // Caches
    val playerDetailsCache = HashMap<String, PlayerDetails>()

    /**
     * All four endpoints are created from the single client chosen here, so they share its
     * timeouts and TLS settings.
     */
    init {
        var client: OkHttpClient
        try {
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                    val sslContext = SSLContext.getInstance("TLS")
                    // The three nulls make the SSLContext use the default key managers, trust
                    // managers and random source; its socket factory is then given to OkHttp
                    // together with the platform's default trust manager.
                    sslContext.init(null, null, null)
                    val sslSocketFactory = sslContext.socketFactory

                    // This builder sets no read, write or connect timeouts, unlike the other three
                    // builders in this block.
                    client = OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, getDefaultTrustManager()!!)
                        .build()
                }
                else -> client = OkHttpClient.Builder()
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .build()
            }
        } catch (e: NoSuchAlgorithmException) {
            // If SSLContext.getInstance or init throws, construction falls back to the same
            // 15-second client used on newer versions.
            client = OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build()
        } catch (e: KeyManagementException) {
            client = OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build()
        }

        mainApi = FootballApiEndpoint.create(client)
        playerApi = SquadApiEndpoint.create(client)
        pushApi = ISpotApiEndpoint.create(client)
        updatesApi = UpdatesApiEndpoint.create(client)
    }

    private fun getDefaultTrustManager(): X509TrustManager? {
        try {
            val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory use the platform's default trusted
            // certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Only the first manager the factory returns is used; it is cast to X509TrustManager
            // because the sslSocketFactory overload used above takes that type.
            return trustManagers[0] as X509TrustManager
        } catch (e: NoSuchAlgorithmException) {
            Log.e(this::class.java.simpleName, "not trust manager available", e)
        } catch (e: KeyStoreException) {
            Log.e(this::class.java.simpleName, "not trust manager available", e)
        }
        // Null is reached only when the factory cannot be created or initialised, and both of
        // those cases are logged first.
        return null
    }

    //
    // Generic request subscription help function
    //
    private fun<T> subscribe(observable: Observable<T>?, callback: Callback<T>?): Disposable {
        // Both arguments are nullable in the signature, but a null is rejected with
        // IllegalArgumentException at call time instead of failing later when the stream runs.
        if (observable == null) {
            throw IllegalArgumentException("Observable must not be null.")
        }
        if (callback == null) {
            throw IllegalArgumentException("Callback must not be null.")
        }
        // Network work runs on the IO scheduler and both callbacks are delivered on the Android
        // main thread, so callers can touch views directly. Disposing the returned Disposable
        // stops either callback from being delivered.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
            callback.onSuccess(t)
                   } ) {
            t -> callback.onError(t)
        }
    }

    companion object {

        private var instance: RESTHelper? = null

        /**
         * Creates the shared instance lazily on the first call; every later call returns that same
         * object.
         */
        fun getInstance(): RESTHelper {
            if (instance == null)
                instance = RESTHelper()
            return instance as RESTHelper
        }
    }

    // ****************************************************************************
    // *                         FOOTBALL API REQUESTS                            *
    // ****************************************************************************

    fun login(user: String, password: String, callback: Callback<LoginResponse>) {
        // Disposing the previous login first means only the latest attempt's result reaches a
        // callback.
        loginDisposable?.dispose()
        loginDisposable = subscribe(
            mainApi.login(LoginRequest(user, password)),
            object : Callback<LoginResponse> {
                override fun onSuccess(response: LoginResponse) {
                    // A reply that parses but reports a failed login becomes an Error carrying the
                    // server's message, so callers handle every failure through onError.
                    if (response.isLoginOk()) {
                        // session is stored only after a successful login, and submitMatchSheet
                        // depends on it being set.
                        session = response
                        callback.onSuccess(response)
                    } else {
                        callback.onError(Error(response.error))
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            }
        )
    }

    fun createLineup(
        partido: Match, idEquipo: String, user: User,
        callback: Callback<MatchResponse>
    ) {
        val body = MatchDataRequest()
        body.setMatch(partido)
        body.setTeamId(idEquipo)
        body.setUser(user)

        lineupDisposable?.dispose()
        lineupDisposable = subscribe(
            mainApi.getMatchData(body),
            object : Callback<MatchResponse> {
                override fun onSuccess(response: MatchResponse) {
                    // On success the returned match is kept in matchInfo for later use.
                    if (response.isResponseOk()) {
                        this@RESTHelper.matchInfo = response.match
                    } else if (response.error != "No existen partidos disponibles para insertar la alineación.") {
                        callback.onError(Error(response.error))
                        return
                    }

                    callback.onSuccess(response)
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            }
        )
    }

    /**
     * Picks the user's team in the match, then sends the lineup using the kit chosen by index
     * selectedEquipation.
     */
    fun submitMatchSheet(match: MatchResponse, selectedEquipation: Int, callback: Callback<BaseResponse>) {
        // The team id is picked by club: the home team if the session's club is the home club,
        // else the away team if it is the away club, else by scanning the session's club list.
        // session and match.match must be non-null, which requires a successful login first.
        var idEquipo: String

        // Procesamos los equipos
        if (session!!.idClub == match.match!!.idClubLoc)
            idEquipo = match.match!!.idEquipoLoc!!
        else if (session!!.idClub == match.match!!.idClubVis)
            idEquipo = match.match!!.idEquipoVis!!
        else {
            idEquipo = ""
            if (session != null && session!!.listEquiposClub != null) {
                // The loop never breaks, so the last listed club equal to either side wins. For
                // example, entries for the away club and then the home club yield the home team
                // id.
                for (equipos in session!!.listEquiposClub!!) {
                    if (equipos.club == match.match!!.idClubLoc)
                        idEquipo = match.match!!.idEquipoLoc!!
                    else if (equipos.club == match.match!!.idClubVis)
                        idEquipo = match.match!!.idEquipoVis!!
                }
            }
        }

        // With a null or empty kit list idEquipacion stays empty; otherwise selectedEquipation
        // must be a valid index into listEquipaciones.
        var idEquipacion = ""
        // Obtenemos las equipaciones del partido
        if (match.listEquipaciones != null && match.listEquipaciones!!.isNotEmpty()) {
            // Recuperamos la equipación seleccionada
            idEquipacion = match.listEquipaciones!![selectedEquipation].idEquipacion!!
        }

        val lineupRequest = LineupRequest(
            session!!.usuario!!, idEquipo, match, idEquipacion
        )

        // An empty team id means neither the session's club nor any of its listed clubs plays in
        // this match. No request is sent, and the caller gets the localized warning instead.
        if (idEquipo.isEmpty()) {
            val error = RFEFApplication.application.getString(
                R.string.warn_not_id_equipos
            )
            callback.onError(Error(error))
        } else {
            matchDisposable?.dispose()
            matchDisposable = subscribe(
                mainApi.saveLineup(lineupRequest),
                object : Callback<BaseResponse> {
                    override fun onSuccess(response: BaseResponse) {
                        // When isOk is false, the server's error text is passed to onError.
                        if (response.isOk) {
                            callback.onSuccess(response)
                        } else {
                            callback.onError(Error(response.error))
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        callback.onError(throwable)
                    }
                })
        }
    }

    // ****************************************************************************
    // *                         SQUAD API REQUESTS                               *
    // ****************************************************************************

    fun getPlayerDetails(playerId: String, callback: Callback<PlayerDetails>) {
        // A cached player is returned at once on the caller's thread without a request, whereas
        // network results arrive later on the main thread. Nothing in this class removes cache
        // entries.
        val player: PlayerDetails? = playerDetailsCache[playerId]
        if (player != null) {
            callback.onSuccess(player)
            return
        }

        // Starting a lookup cancels any one still in flight, so two quick lookups deliver only the
        // second player's result.
        playerDisposable?.dispose()
        playerDisposable = subscribe(
            playerApi.getPlayerByDni("YOUR_SQUAD_API_KEY", playerId),
            object : Callback<PlayerDetailsResponse> {
                override fun onSuccess(response: PlayerDetailsResponse) {
                    if (response.isResponseOk()) {
                        // Only successful replies are cached. A failed reply is reported with a
                        // generic localized message rather than the server's error.
                        playerDetailsCache[playerId] = response.player!!
                        callback.onSuccess(response.player!!)
                    } else {
                        callback.onError(
                            Error(
                                RFEFApplication.application.getString(
                                    R.string.player_details_loading_problem
                                )
                            )
                        )
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            })
    }

    // ****************************************************************************
    // *                             ISPOT REQUESTS                               *
    // ****************************************************************************

    fun registerPushToken(callback: VoidCallback, pushDeviceToken: String) {
        // The platform string "android" and the device token are sent with the app id; a new
        // registration cancels a pending one.
        tokenDisposable?.dispose()
        tokenDisposable = subscribe(
            pushApi.addUser("YOUR_ISPOT_APP_ID", "android", pushDeviceToken),
            object : Callback<ISpotAddUserResponse> {
                override fun onSuccess(response: ISpotAddUserResponse) {
                    // A non-OK status is reported with the fixed default error from ErrorStrings.
                    if (response.isStatusOk()) {
                        callback.onSuccess()
                    } else {
                        callback.onError(Error(ErrorStrings.addUserDefaultError))
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            })
    }

    // ****************************************************************************
    // *                             UPDATES REQUESTS                             *
    // ****************************************************************************

    fun checkUpdateAvailable(currentVersion: Int, callback: Callback<Boolean>) {
        updatesDisposable?.dispose()
        updatesDisposable = subscribe(
            updatesApi.getApps(),
            object : Callback<UpdatesResponse> {
                override fun onSuccess(response: UpdatesResponse) {
                    // The result is true only when the server names a minimum version code above
                    // the installed one. For example, minVersionCode 12 with currentVersion 10
                    // gives true, 10 with 10 gives false, and a missing appVersion gives false.
                    callback.onSuccess(
                        response.appVersion != null &&
                                response.appVersion!!.minVersionCode > currentVersion
                    )
                }

                // Request failures are reported as "no update", so this method never calls the
                // caller's onError.
                override fun onError(throwable: Throwable) {
                    callback.onSuccess(false)
                }
            }
        )
    }

    /**
     * Carga la información de los delegados
     */
    fun loadDelegates(
        idEquipo: String, user: User, callback: Callback<DelegadosResponse>
    ) {
        // Only the team and user are set on the request body; no match is attached.
        val body = MatchDataRequest()
        body.setTeamId(idEquipo)
        body.setUser(user)

        teamDisposable?.dispose()
        teamDisposable = subscribe(
            mainApi.getDelegateData(body),
            object : Callback<DelegadosResponse> {
                override fun onSuccess(response: DelegadosResponse) {
                    if (response.isOk) {
                        // On success the stored delegates are replaced in place with the server's
                        // list, which must then be non-null.
                        delegates.clear()
                        delegates.addAll(response.listDelegados!!)
                    } else if (response.error != "No existen datos para el delegado.") {
                        callback.onError(Error(response.error))
                        return
                    }

                    callback.onSuccess(response)
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            }
        )
    }

    /**
     * Guarda la autorización del delegado
     */
    fun saveDelegate(
        delegado: Referee, authorized: Int, user: User, callback: Callback<BaseResponse>
    ) {
        // authorized is sent exactly as given, and the team id comes from the delegate record
        // rather than from the session.
        val body = AuthorizeRequest()
        body.setAuthorized(authorized)
        body.setDelegateId(delegado.idDelegado)
        body.setTeamId(delegado.idEquipo)
        body.setUser(user)

        delegateDisposable?.dispose()
        delegateDisposable = subscribe(
            mainApi.authorizeDelegate(body),
            object : Callback<BaseResponse> {
                override fun onSuccess(response: BaseResponse) {
                    if (response.isOk) {
                        callback.onSuccess(response)
                    } else {
                        callback.onError(Error(response.error))
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            }
        )
    }

    /**
     * Carga las actas del equipo
     */
    fun loadActas(idEquipo: String, user: User, callback: Callback<MatchReportsResponse>) {
        val body = MatchDataRequest()
        body.setTeamId(idEquipo)
        body.setUser(user)

        actaDisposable?.dispose()
        actaDisposable = subscribe(
            mainApi.getMatchReports(body),
            object : Callback<MatchReportsResponse> {
                override fun onSuccess(response: MatchReportsResponse) {
                    // On success the stored match reports are replaced rather than appended; the
                    // answer that the team has none empties them.
                    if (response.isOk) {
                        actaEntries.clear()
                        actaEntries.addAll(response.listActas!!)
                    } else if (response.error != "No existen partidos disponibles para visualizar el acta.") {
                        callback.onError(Error(response.error))
                        return
                    } else {
                        actaEntries.clear()
                    }

                    callback.onSuccess(response)
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }
            }
        )
    }
}
