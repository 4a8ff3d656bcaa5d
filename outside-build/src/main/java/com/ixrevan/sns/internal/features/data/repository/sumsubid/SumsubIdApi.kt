package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.remote.ApiResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.AuthResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.CheckCodeRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.EmailAuthRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.OAuthCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReusePreviewResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReuseRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Paths are relative to the Retrofit base URL. Calls that return a body type throw HttpException
 * on a non-2xx status; fetchOAuthCode returns Response and does not throw for that.
 */
interface SumsubIdApi {

    /**
     * Login API
     */
    @POST("resources/snsId/sdk/profile/auth")
    suspend fun authenticate(@Body email: EmailAuthRequest): AuthResponse

    /**
     * Check authentication code (accept email code)
     */
    @POST("resources/snsId/sdk/profile/auth/confirm")
    suspend fun confirmAuthCode(@Body body: CheckCodeRequest): SNSSumsubIdCheckCodeResponse

    /**
     * Load reuse profile info
     */
    @POST("resources/snsId/sdk/profile/reuse/preview")
    suspend fun fetchReusePreview(): ReusePreviewResponse

    /**
     * Reuse profile
     */
    @POST("resources/snsId/sdk/profile/reuse")
    suspend fun reuseProfile(@Body body: ReuseRequest): ApiResponse

    /**
     * Get OAuth code
     * The whole response is returned so that the caller can read its Set-Cookie header.
     */
    @POST("resources/snsId/sdk/profile/oauthCode")
    suspend fun fetchOAuthCode(): Response<OAuthCodeResponse>

    /**
     * Mark agreement as accepted
     */
    @PUT("resources/snsId/sdk/profile/agreement/accept")
    suspend fun acceptAgreement()
}
