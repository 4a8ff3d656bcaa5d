package com.ixrevan.sns.internal.features.domain

/**
 * The order of the documents in the verification flow. No screen here reads it yet.
 */
internal class DocumentFlowInteractor
