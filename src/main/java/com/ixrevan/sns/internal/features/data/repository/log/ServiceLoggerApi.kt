/*
 * Posts a string map of log data to the service logger endpoint chosen by the type path segment.
 */
package com.ixrevan.sns.internal.features.data.repository.log

import com.ixrevan.sns.internal.features.data.model.common.remote.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ServiceLoggerApi {

    @POST("resources/serviceLogger/{type}")
    suspend fun sendLogs(@Path("type") type: String, @Body data: Map<String, String>): ApiResponse

}
