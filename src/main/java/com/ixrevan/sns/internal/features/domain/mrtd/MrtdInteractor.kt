package com.ixrevan.sns.internal.features.domain.mrtd

/**
 * The chip data of the applicant's documents. No screen here reads it yet.
 */
internal class MrtdInteractor
