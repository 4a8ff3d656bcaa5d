/*
 * Per-type document settings, read from one raw JSON file that maps type strings to settings
 * objects. Each load reads and parses the whole file again and picks the entry for this
 * repository's type. Any failure ends up in the Result.
 */
package com.ixrevan.sns.internal.features.domain

import android.content.Context
import com.ixrevan.sns.R
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * How a document type is handled; a missing flag keeps the default.
 */
@Serializable
internal data class DocumentSettings(val preparationEnabled: Boolean? = null)

/**
 * The settings of one document type, from res/raw/sns_document_settings.json (settings by
 * document type).
 */
internal class DocumentRepository(private val context: Context, private val type: DocumentType) {

    /**
     * Fails when the file cannot be read or holds no settings for the type.
     */
    suspend fun loadSettings(): Result<DocumentSettings> = runCatching {
        val text = context.resources.openRawResource(R.raw.sns_document_settings).bufferedReader().use { it.readText() }
        val settings = Json.decodeFromString<Map<String, DocumentSettings>>(text)
        // A file of {"PASSPORT": {}} gives PASSPORT settings with preparationEnabled left null.
        settings[type.value] ?: throw NoSuchElementException("No settings for ${type.value}")
    }
}
