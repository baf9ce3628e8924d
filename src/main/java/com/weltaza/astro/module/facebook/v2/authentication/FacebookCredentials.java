/*
 * Holds a Facebook user id and access token, and persists them as a JSON string in the default
 * TaskExecutors password store under facebook:credentials. save writes the JSON from toString,
 * load parses it back through the JSON constructor, and clear removes it. A malformed stored
 * record surfaces as CredentialCorruptedException rather than as absent. Instances are immutable,
 * can travel in Parcels, and compare by user id and token.
 */
package com.weltaza.astro.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.weltaza.astro.json.JsonPacking;

import facebook4j.auth.AccessToken;

import unnamed.AppLog;
import unnamed.AccessToken2;
import unnamed.CredentialCorruptedException;
import org.json.simple.JSONObject;
import unnamed.TaskExecutors;

public final class FacebookCredentials implements Parcelable {

    /**
     * Murmur3 with a fixed seed, used only by hashCode to mix the user id with the token's hash.
     */
    static final HashFunction hashFunction = Hashing.murmur3_32(-350846018);

    /**
     * Converts the app's token type to facebook4j's, carrying over the token string and the
     * expiration.
     */
    public static AccessToken toAccessToken(AccessToken2 token) {
        return new AccessToken(token.token, token.expiration);
    }

    /**
     * Checks only that a record is stored, without reading or parsing it, so a corrupt record
     * still counts as present.
     */
    public static boolean isPresent() {
        return TaskExecutors.getDefault().contains(prefixKey("credentials"));
    }

    public static Optional<FacebookCredentials> load() throws CredentialCorruptedException {
        Optional<String> json = loadRaw("credentials");
        if (json.isPresent()) {
            try {
                return Optional.of(new FacebookCredentials(json.get()));
            } catch (IllegalArgumentException e) {
                AppLog.error(FacebookCredentials.class, e,
                        "Stored credential is invalid json");
                throw new CredentialCorruptedException(e);
            }
        }
        return Optional.absent();
    }

    public static void clear() {
        TaskExecutors.getDefault().removePassword(prefixKey("credentials"));
    }

    static final void storeRaw(String key, String json) {
        TaskExecutors.getDefault().savePassword(prefixKey(key), json, true);
    }

    static final Optional<String> loadRaw(String key) throws CredentialCorruptedException {
        return TaskExecutors.getDefault().getPassword(prefixKey(key));
    }

    /**
     * Every key is namespaced, e.g. credentials is stored as facebook:credentials.
     */
    static final String prefixKey(String key) {
        return "facebook:" + key;
    }

    public final String userId;
    public final AccessToken2 oauthToken;

    public FacebookCredentials(String userId, AccessToken2 oauthToken) {
        // Both fields are required, and a null throws NullPointerException.
        this.userId = Preconditions.checkNotNull(userId);
        this.oauthToken = Preconditions.checkNotNull(oauthToken);
    }

    public FacebookCredentials(String json) {
        this(JsonPacking.parseJsonObject(json));
    }

    public FacebookCredentials(JSONObject json) {
        Object userId = json.get("user_id");
        Object oauthToken = json.get("oauthToken");
        // user_id must be a string and oauthToken a nested JSON object; a missing key or a wrong
        // type throws IllegalArgumentException, which load turns into
        // CredentialCorruptedException.
        Preconditions.checkArgument(userId instanceof String &&
                oauthToken instanceof JSONObject,
                "Invalid json string: %s",
                json);
        this.userId = (String) userId;
        this.oauthToken = new AccessToken2((JSONObject) oauthToken);
    }

    public void save() {
        storeRaw("credentials", toString());
    }

    public void checkNotExpired() throws FacebookAuthError {
        // Expiry is decided by AccessToken2.isExpired, and an expired token throws
        // FacebookAuthError naming the user.
        if (oauthToken.isExpired()) {
            throw new FacebookAuthError("Access token for user " +
                    userId + " has expired.");
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("user_id", userId);
        // Written under oauthToken, the same key the JSON constructor reads.
        json.put("oauthToken", oauthToken.toBundle());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toJSONString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof FacebookCredentials)) {
            return false;
        } else {
            FacebookCredentials creds = (FacebookCredentials) object;
            return userId.equals(creds.userId) &&
                    oauthToken.equals(creds.oauthToken);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal credentials hash equally.
        return hashFunction.newHasher()
                .putUnencodedChars(userId)
                .putInt(oauthToken.hashCode())
                .hash()
                .asInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeParcelable(oauthToken, flags);
    }

    protected FacebookCredentials(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, and the two must stay in
        // step.
        userId = in.readString();
        oauthToken = in.readParcelable(FacebookCredentials.class.getClassLoader());
    }

    public static final Parcelable.Creator<FacebookCredentials> CREATOR =
            new Parcelable.Creator<FacebookCredentials>() {

                @Override
                public FacebookCredentials createFromParcel(Parcel in) {
                    return new FacebookCredentials(in);
                }

                @Override
                public FacebookCredentials[] newArray(int size) {
                    return new FacebookCredentials[size];
                }
            };
}
