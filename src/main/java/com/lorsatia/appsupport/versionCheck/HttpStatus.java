/*
 * Maps response codes to named constants, so callers compare enum values rather than numbers, and
 * lets a value be written to a Parcel. Codes 10001 and 10002 lie outside the HTTP range.
 */
package com.lorsatia.appsupport.versionCheck;

import android.os.Parcel;
import android.os.Parcelable;

public enum HttpStatus implements Parcelable
{
Unknown(-1),

Ok(200),

NoResponse(204),

NotModified(304),

BadRequest(400),
Unauthorized(401),
Forbidden(403),
NotFound(404),
Gone(410),

InternalError(500),
NotImplemented(501),

DataIsRoamingOnly(10001),
PendingServerResponse(10002);

private HttpStatus(int code)
{
    httpCode = code;
}

/**
 * Only the listed codes map; any other code gives Unknown.
 */
public static HttpStatus fromHttpCode(final int httpCode)
{
    switch (httpCode)
    {
    case 200:   return Ok;
    case 204:   return NoResponse;
    case 304:   return NotModified;
    case 400:   return BadRequest;
    case 401:   return Unauthorized;
    case 403:   return Forbidden;
    case 404:   return NotFound;
    case 410:   return Gone;
    case 500:   return InternalError;
    case 501:   return NotImplemented;
    case 10001: return DataIsRoamingOnly;
    case 10002: return PendingServerResponse;
    default:    return Unknown;
    }
}

@Override
public int describeContents()
{
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags)
{
    // Only the ordinal is written, so reordering or inserting constants changes what existing
    // parcels decode to.
    dest.writeInt(ordinal());
}

public static final android.os.Parcelable.Creator<HttpStatus> CREATOR =
        new Creator<HttpStatus>()
        {
            @Override
            public HttpStatus createFromParcel(Parcel in)
            {
                // An index outside values() throws ArrayIndexOutOfBoundsException.
                return HttpStatus.values()[in.readInt()];
            }

            @Override
            public HttpStatus[] newArray(int size)
            {
                return new HttpStatus[size];
            }
        };

/**
 * Set from each constant's argument; fromHttpCode keeps its own switch and does not read it.
 */
private final int httpCode;
}
