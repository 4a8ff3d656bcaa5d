package com.ixrevan.sns.internal.features.data.model.common.remote

import kotlinx.serialization.Serializable

/**
 * An applicant agreement as the server sends it; no field of it is read here.
 */
@Serializable
class Agreement
