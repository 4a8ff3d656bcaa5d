/*
 * Wraps the SumsubIdApi calls for the repository layer, building request bodies and adapting
 * responses. A null email or reuse request returns null without any network call. The OAuth call
 * is the only one that takes the raw Retrofit Response, so its Set-Cookie header can be copied
 * into the returned body.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.remote.ApiResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.AuthResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.CheckCodeRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.EmailAuthRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.OAuthCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReusePreviewResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReuseRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse

internal class SumsubIdDataSourceImpl(
    private val api: SumsubIdApi
) : SumsubIdDataSource {

    override suspend fun fetchReusePreview(): ReusePreviewResponse {
        return api.fetchReusePreview()
    }

    override suspend fun fetchReuseProfile(request: ReuseRequest?): ApiResponse? {
        return request?.let { api.reuseProfile(it) }
    }

    override suspend fun confirmAuthCode(id: String, code: String): SNSSumsubIdCheckCodeResponse {
        return api.confirmAuthCode(
            CheckCodeRequest(
            id = id,
            code = code,
        ))
    }

    override suspend fun authenticate(email: EmailAuthRequest?): AuthResponse? {
        return email?.let {
            api.authenticate(it)
        }
    }

    override suspend fun fetchOAuthToken(): OAuthCodeResponse? {
        val response = api.fetchOAuthCode()
        // OkHttp's header lookup returns the last Set-Cookie value when several are present, or
        // null when there is none.
        val cookie = response.raw().headers()["Set-Cookie"]
        // A null body, as on a non-2xx response, yields null, and the cookie is dropped with it.
        return response.body()?.copy(
            cookie = cookie,
        )
    }

    override suspend fun acceptAgreement() {
        return api.acceptAgreement()
    }

}
