/*
 * A lifecycle-scoped holder obtained by MainDrawerActivity through ViewModelProviders, keeping
 * three private MutableLiveData fields, each wrapping a response type in Resource.
 */
package com.velvenex.rfefdelegados.modules.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.BaseResponse
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.PlayerDetails

class MainViewModel : ViewModel() {
    private val clubs = MutableLiveData<Resource<MatchResponse>>()
    private val delegates = MutableLiveData<Resource<BaseResponse>>()
    private var matches = MutableLiveData<Resource<PlayerDetails>>()
}
