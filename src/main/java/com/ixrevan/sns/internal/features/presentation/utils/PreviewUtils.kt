package com.ixrevan.sns.internal.features.presentation.utils

/**
 * Helpers of the document previews. No screen here reads it yet.
 */
internal class PreviewUtils
