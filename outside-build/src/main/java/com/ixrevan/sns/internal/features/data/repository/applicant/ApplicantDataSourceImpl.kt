/*
 * Adapts ApplicantRepository to the ApplicantDataSource interface by forwarding each suspend call
 * to the repository, and keeps no state of its own. Most methods pass their arguments straight
 * through and return the repository's result unchanged. getApplicant converts its result with
 * wrap(), and submitAgreement chooses between an accept call and a reject call. The three
 * step-submission methods share one repository.submit call and differ only in which argument slots
 * they fill.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.MRTDError
import com.ixrevan.sns.internal.features.data.model.common.remote.AgreementSubmission
import com.ixrevan.sns.internal.features.data.model.common.remote.DocumentDetails
import com.ixrevan.sns.internal.features.data.model.common.remote.ApplicantDetails
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponseWrapper
import com.ixrevan.sns.internal.features.data.model.common.remote.response.wrap

import java.io.File
import java.io.InputStream

/**
 * The repository is the only collaborator and every override delegates to it. Nothing here catches
 * errors, so any exception thrown by the repository reaches the caller unchanged.
 */
internal class ApplicantDataSourceImpl(private val repository: ApplicantRepository) : ApplicantDataSource {

    /**
     * This is the only method that transforms the repository result: the wrap extension turns it
     * into an ApplicantResponseWrapper before it is returned.
     */
    override suspend fun getApplicant(applicantId: String): ApplicantResponseWrapper {
        return repository.getApplicant(applicantId).wrap()
    }

    override suspend fun fetchStatus() =
        repository.fetchStatus()

    override suspend fun fetchDocuments() =
        repository.fetchDocuments()

    /**
     * The block body returns Unit, so any value that repository.updateStep returns is dropped here
     * rather than passed to the caller.
     */
    override suspend fun updateStep(step: Int) {
        repository.updateStep(step)
    }

    override suspend fun fetchRecord(recordId: String) =
        repository.fetchRecord(recordId)

    override suspend fun fetchApplicantInfo(applicantId: String) =
        repository.fetchApplicantInfo(applicantId)

    override suspend fun fetchConfig() =
        repository.fetchConfig()

    // Codes, lists and MRTD errors all go through the same repository call; unused slots stay null.
    override suspend fun submitCodes(
        applicantIdOrExternalId: String,
        stepId: String,
        agreementId: String,
        code1: String,
        code2: String
    ) = repository.submit(
        applicantIdOrExternalId,
        stepId,
        agreementId,
        null,
        code1,
        code2,
        null
    )

    /**
     * The single error becomes a one-element list in the last slot, built as listOf(errors.value).
     * The list slot and both code slots are passed as null.
     */
    override suspend fun submitMrtd(
        applicantIdOrExternalId: String,
        stepId: String,
        agreementId: String,
        errors: MRTDError
    ) = repository.submit(
        applicantIdOrExternalId,
        stepId,
        agreementId,
        null,
        null,
        null,
        listOf(errors.value)
    )

    /**
     * When value is true the agreement is accepted through submitAgreement, and when false it goes
     * to rejectAgreement. The same AgreementSubmission object is passed in both cases, and the
     * return type is inferred from the two branches.
     */
    override suspend fun submitAgreement(
        agreement: AgreementSubmission,
        value: Boolean
    ) = if (value) {
        repository.submitAgreement(agreement)
    } else {
        repository.rejectAgreement(agreement)
    }

    /**
     * The list fills the fourth slot, and both codes and the errors slot are null. submitCodes
     * does the reverse, filling only the fifth and sixth slots.
     */
    override suspend fun submitList(
        applicantIdOrExternalId: String,
        stepId: String,
        agreementId: String,
        list: List<String>
    ) = repository.submit(
        applicantIdOrExternalId,
        stepId,
        agreementId,
        list,
        null,
        null,
        null
    )

    override suspend fun submitItems(list: List<String>) =
        repository.submitItems(
            list
        )

    override suspend fun submitAll() = repository.submitAll()

    /**
     * A trailing null is passed for a repository parameter that this data source never exposes.
     * The stream variant below calls a different repository method that has no such argument.
     */
    override suspend fun uploadDocument(
        externalApplicantId: String,
        file: File,
        idDocType: String,
        idDocSubtype: IdentitySide?,
        headers: Map<String, String>,
        documentType: DocumentType
    ) = repository.uploadDocument(
        externalApplicantId,
        file,
        idDocType,
        idDocSubtype,
        headers,
        documentType,
        null
    )

    override suspend fun uploadDocumentStream(
        externalApplicantId: String,
        stream: InputStream,
        idDocType: String,
        idDocSubtype: IdentitySide?,
        headers: Map<String, String>,
        documentType: DocumentType
    ) = repository.uploadDocumentStream(
        externalApplicantId,
        stream,
        idDocType,
        idDocSubtype,
        headers,
        documentType
    )

    override suspend fun createApplicant(
        externalUserId: String,
        levelName: String?,
        details: ApplicantDetails?
    ) = repository.createApplicant(
        externalUserId,
        levelName,
        details
    )

    override suspend fun createDocument(
        applicantId: String,
        idDocType: String,
        details: DocumentDetails?
    ) = repository.createDocument(applicantId, idDocType, details)

    /**
     * Named arguments bind file and bytes to the repository parameters of the same names, so the
     * two values cannot be swapped by position.
     */
    override suspend fun submitBytes(file: String, bytes: ByteArray) =
        repository.submitBytes(file = file, bytes = bytes)
}
