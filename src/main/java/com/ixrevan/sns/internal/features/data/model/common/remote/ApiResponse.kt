package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * The server's reply to a request; no field of it is read here.
 */
@Serializable
class ApiResponse
