/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, app events, app links). A plain
 * stand-in for a sign-in service: it reaches no network and shows no login dialog, so a login
 * never succeeds on its own (each attempt ends as cancelled, unless a test has the next one answered
 * as an account's), Graph requests answer only that account's e-mail, app events are recorded
 * nowhere and no deferred app link is ever found.
 */
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccessToken implements Parcelable {

    /** The current token, kept in memory only. */
    private static AccessToken currentAccessToken;

    /** The e-mail of the account that each token issued here stands for. */
    private static final Map<String, String> accountEmails = new HashMap<>();

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime,
                       Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions != null ? new HashSet<>(permissions) : new HashSet<>();
        this.declinedPermissions = declinedPermissions != null ? new HashSet<>(declinedPermissions) : new HashSet<>();
        this.source = accessTokenSource;
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    /** Issues a token for the account with this e-mail, granting the permissions, valid for an hour. */
    public static synchronized AccessToken issue(String email, Collection<String> permissions) {
        Date now = new Date();
        Date expires = new Date(now.getTime() + 3600 * 1000L);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), "", email, permissions, null,
                AccessTokenSource.CLIENT_TOKEN, expires, now, expires);
        accountEmails.put(token.getToken(), email);
        return token;
    }

    /** The e-mail of the account the token stands for; null for a token not issued here. */
    static synchronized String accountEmail(AccessToken token) {
        return token == null ? null : accountEmails.get(token.getToken());
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    public Set<String> getDeclinedPermissions() {
        return Collections.unmodifiableSet(declinedPermissions);
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(applicationId);
        dest.writeString(userId);
        dest.writeStringList(new ArrayList<>(permissions));
        dest.writeStringList(new ArrayList<>(declinedPermissions));
        dest.writeString(source.name());
        dest.writeLong(expires.getTime());
        dest.writeLong(lastRefresh.getTime());
        dest.writeLong(dataAccessExpirationTime.getTime());
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            String token = in.readString();
            String applicationId = in.readString();
            String userId = in.readString();
            List<String> permissions = in.createStringArrayList();
            List<String> declinedPermissions = in.createStringArrayList();
            AccessTokenSource source = AccessTokenSource.valueOf(in.readString());
            return new AccessToken(token, applicationId, userId, permissions, declinedPermissions, source,
                    new Date(in.readLong()), new Date(in.readLong()), new Date(in.readLong()));
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
