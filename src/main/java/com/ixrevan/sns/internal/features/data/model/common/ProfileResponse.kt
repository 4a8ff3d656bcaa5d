package com.ixrevan.sns.internal.features.data.model.common

/**
 * The applicant's profile. No screen here reads it yet.
 */
internal class ProfileResponse
