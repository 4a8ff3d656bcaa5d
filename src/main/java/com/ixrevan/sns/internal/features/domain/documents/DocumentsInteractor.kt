package com.ixrevan.sns.internal.features.domain.documents

/**
 * The applicant's documents. No screen here reads it yet.
 */
internal class DocumentsInteractor
