/*
 * Tests the logging API and the agreement payloads against their JSON wire form. The first test
 * builds a Retrofit client over a local MockWebServer with a kotlinx JSON converter, calls
 * sendLogs and checks the recorded request. The second runs agreement bodies through the
 * serializers directly.
 */
package com.ixrevan.sns.internal.features.data.repository.log

import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.repository.applicant.data.AgreementRequest
import com.ixrevan.sns.internal.features.data.repository.applicant.data.AgreementResponse
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class ServiceLoggerApiTest {

    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun postsTheMapToTheTypedPathAndDecodesTheReply() = runBlocking {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"ok":true}"""))
            val api = Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(ServiceLoggerApi::class.java)

            assertNotNull(api.sendLogs("crash", mapOf("message" to "boom")))

            val request = server.takeRequest()
            assertEquals("POST", request.method)
            // The call's first argument lands as the last path segment.
            assertEquals("/resources/serviceLogger/crash", request.path)
            assertEquals("""{"message":"boom"}""", request.body.readUtf8())
        }
    }

    @Test
    fun agreementsUseTheirWireNames() {
        assertEquals(
            """{"applicantAgreements":[{}]}""",
            json.encodeToString(AgreementRequest.serializer(), AgreementRequest(listOf(Agreement())))
        )
        // An empty object decodes with agreement left null, so that field is optional on the wire.
        assertNull(json.decodeFromString(AgreementResponse.serializer(), "{}").agreement)
    }
}
