/*
 * Request body for agreements, serialized with kotlinx.serialization, with the list written under
 * the JSON key applicantAgreements instead of the property name.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant.data

import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AgreementRequest(
    @SerialName("applicantAgreements")
    val agreements: List<Agreement>
)
