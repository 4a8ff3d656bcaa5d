/*
 * Contract for persisting login progress; a default LoginData reads as logged out, with no email,
 * docs or token.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

interface LoginStorage {

    data class LoginData(
        val email: String? = null,
        val isLoggedIn: Boolean = false,
        val hasDocs: Boolean = false,
        val token: String? = null
    )

    fun saveEmail(email: String)
    fun saveLoginResult(isLoggedIn: Boolean, token: String?, hasDocs: Boolean)
    fun getLoginData(): LoginData
    fun clearLoginData()
}
