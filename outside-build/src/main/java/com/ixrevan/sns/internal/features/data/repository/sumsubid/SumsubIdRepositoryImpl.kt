/*
 * Validates caller input, builds data-source requests and records login state in LoginStorage.
 * authenticate saves the email once the request returns, and confirmAuthCode saves the verified
 * flag, token and doc flag from its response; a call that throws saves nothing.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.remote.ApiResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.AuthResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.EmailAuthRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.OAuthCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReusePreviewResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReuseRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse

internal class SumsubIdRepositoryImpl(
    private val dataSource: SumsubIdDataSource,
    private val loginStorage: LoginStorage,
) : SumsubIdRepository {

    override suspend fun fetchReusePreview(): ReusePreviewResponse? {
        return dataSource.fetchReusePreview()
    }

    override suspend fun fetchReuseProfile(info: List<String>?, docs: List<String>?, applicantIndex: Int?): ApiResponse? {
        // Empty lists and a null or negative index are sent as null. For example, docs =
        // emptyList() with applicantIndex = -1 gives docIds = null and applicantIndex = null. The
        // request object itself is never null.
        return dataSource.fetchReuseProfile(
            ReuseRequest(
                appInfoIds = info.takeIf { !it.isNullOrEmpty() },
                docIds = docs.takeIf { !it.isNullOrEmpty() },
                applicantIndex = applicantIndex.takeIf { it != null && it >= 0 }
            )
        )
    }

    override suspend fun confirmAuthCode(id: String?, code: String?): SNSSumsubIdCheckCodeResponse? {
        // A null or blank id or code fails with IllegalStateException before any network call.
        if (id.isNullOrBlank()) {
            throw IllegalStateException("Invalid id, $id")
        }
        if (code.isNullOrBlank()) {
            throw IllegalStateException("Invalid code, $code")
        }
        return dataSource.confirmAuthCode(id, code).also {
            // The status must equal the VERIFIED string. Any other status, or a null response,
            // saves isLoggedIn = false and hasDocs = false.
            val isVerified = it?.status == SNSSumsubIdCheckCodeResponse.Status.VERIFIED.status
            loginStorage.saveLoginResult(isVerified, it?.token, it?.docs?.hasDocs == true)
        }
    }

    override suspend fun authenticate(email: String): AuthResponse? {
        return dataSource.authenticate(EmailAuthRequest(email)).also {
            loginStorage.saveEmail(email)
        }
    }

    override suspend fun fetchOAuthToken(): OAuthCodeResponse? {
        return dataSource.fetchOAuthToken()
    }

    override suspend fun acceptAgreement() {
        return dataSource.acceptAgreement()
    }

}
