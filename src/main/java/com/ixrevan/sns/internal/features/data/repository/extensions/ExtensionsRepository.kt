package com.ixrevan.sns.internal.features.data.repository.extensions

/**
 * The host's extensions to the verification flow. No screen here reads it yet.
 */
internal class ExtensionsRepository
