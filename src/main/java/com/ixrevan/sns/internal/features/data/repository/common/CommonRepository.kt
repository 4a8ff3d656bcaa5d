package com.ixrevan.sns.internal.features.data.repository.common

/**
 * The applicant's common data. No screen here reads it yet.
 */
internal class CommonRepository
