package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *	Tracks the server result codes, both standard HTTP Response Status Codes as well
 *	as application specific codes.
 */
public enum ServerResponseCodeEnum implements Parcelable
{
	/**
	 * Catch-all for any code that fromCode does not recognize.
	 */
	Unknown(-1),
	
	// HTTP Response Status Codes 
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
	
	// Application Specific Result Codes
	DataIsRoamingOnly(10001),
	PendingServerResponse(10002);

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	
	private ServerResponseCodeEnum(int mCode)
	{
		this.mCode = mCode;
	}

	private final int mCode;

	/*
	 *	Returns the constant value associated to the enumeration.
	 */
	public int getCode()
	{
		return mCode;
	}

	/*
	 *	Returns and enumeration based on the associated int constant value. Defaults to
	 *	Unknown if the associated value is not found.
	 */
	public static ServerResponseCodeEnum fromCode(int value)
	{
		ServerResponseCodeEnum serverResponseCodeEnum;
		
		switch(value)
		{
			case 200: serverResponseCodeEnum = Ok;					break;  
			case 204: serverResponseCodeEnum = NoResponse;			break;
			case 304: serverResponseCodeEnum = NotModified;			break;
			case 400: serverResponseCodeEnum = BadRequest;			break;
			case 401: serverResponseCodeEnum = Unauthorized;		break;
			case 403: serverResponseCodeEnum = Forbidden;			break;
			case 404: serverResponseCodeEnum = NotFound;			break;
			case 410: serverResponseCodeEnum = Gone;				break;
			case 500: serverResponseCodeEnum = InternalError;		break;
			case 501: serverResponseCodeEnum = NotImplemented;		break;
			case 10001: serverResponseCodeEnum = DataIsRoamingOnly;		break;
			case 10002: serverResponseCodeEnum = PendingServerResponse;	break;
		
			default:  serverResponseCodeEnum = Unknown;
		}
		
		return serverResponseCodeEnum;
	}

	//--------------------------------------------------------------------------
	// IParcelable
	//--------------------------------------------------------------------------

	public static final Parcelable.Creator<ServerResponseCodeEnum> CREATOR = new ServerResponseCodeEnumCreator();
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The ordinal is written here, not the code, so the creator must read it as an ordinal.
		// Reordering the constants changes what a parcel decodes to.
		dest.writeInt(ordinal());
	}
}
