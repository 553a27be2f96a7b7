/*
 * Declares Retrofit calls to an OpenID Connect token endpoint whose realm is chosen per call
 * through countryPath. Both methods post form fields to the same path and differ only in grant
 * type and credential.
 */
package com.ebay.app.common.networking

import com.ebay.app.userAccount.models.OauthAuthentication
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface EcgOauthService {
    /**
     * Password grant: unless the caller overrides them, the default scope, client id and grant
     * type are sent as form fields.
     */
    @POST("auth/realms/{countryPath}/protocol/openid-connect/token")
    @FormUrlEncoded
    fun authenticateUser(
            @Path("countryPath") countryPath: String,
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("scope") scope: String = "openid profile email",
            @Field("client_id") clientId: String = "mobile",
            @Field("grant_type") grantType: String = "password"
    ): Single<OauthAuthentication>

    /**
     * Returns a Call rather than a Single, so the refresh can run synchronously with execute().
     */
    @POST("auth/realms/{countryPath}/protocol/openid-connect/token")
    @FormUrlEncoded
    fun refreshTokenSync(
            @Path("countryPath") countryPath: String,
            @Field("refresh_token") refreshToken: String,
            @Field("scope") scope: String = "openid profile email",
            @Field("client_id") clientId: String = "mobile",
            @Field("grant_type") grantType: String = "refresh_token"
    ): Call<OauthAuthentication>
}
