/*
 * Serializable response holding at most one agreement; when the agreement key is absent, the
 * default makes it decode to null.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant.data

import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import kotlinx.serialization.Serializable

@Serializable
internal data class AgreementResponse(
    val agreement: Agreement? = null
)
