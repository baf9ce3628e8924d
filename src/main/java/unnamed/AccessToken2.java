/*
 * Immutable token value with an optional expiry. It converts to and from JSON for storage and
 * travels as a Parcelable. Equality and hash code use both fields, so the same token with a
 * different expiry compares unequal.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;

import org.json.simple.JSONObject;

/**
 * An OAuth access token and its expiry time (milliseconds since the epoch, null when it does not
 * expire), stored as JSON with the Facebook credentials.
 */
public class AccessToken2 implements Parcelable {

    public final String token;
    public final Long expiration;

    public AccessToken2(String token, Long expiration) {
        this.token = token;
        this.expiration = expiration;
    }

    public AccessToken2(JSONObject json) {
        // Any JSON Number is narrowed with longValue, and a missing or null expiration stays null.
        this((String) json.get("token"), json.get("expiration") != null ? ((Number) json.get("expiration")).longValue() : null);
    }

    public boolean isExpired() {
        // Only an expiry strictly before now counts as expired; a null expiration never expires.
        return expiration != null && expiration < System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    public JSONObject toBundle() {
        JSONObject json = new JSONObject();
        json.put("token", token);
        // A null expiration is written as JSON null, which the JSON constructor reads back as
        // null.
        json.put("expiration", expiration);
        return json;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AccessToken2)) {
            return false;
        }
        AccessToken2 other = (AccessToken2) object;
        return Objects.equal(token, other.token) && Objects.equal(expiration, other.expiration);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token, expiration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(token);
        // writeValue keeps a null Long intact, and createFromParcel must read the two values in
        // this same order.
        out.writeValue(expiration);
    }

    public static final Parcelable.Creator<AccessToken2> CREATOR = new Parcelable.Creator<AccessToken2>() {
        @Override
        public AccessToken2 createFromParcel(Parcel in) {
            return new AccessToken2(in.readString(), (Long) in.readValue(Long.class.getClassLoader()));
        }

        @Override
        public AccessToken2[] newArray(int size) {
            return new AccessToken2[size];
        }
    };
}
