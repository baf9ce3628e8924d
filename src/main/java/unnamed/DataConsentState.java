package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Consent flags and SIM country code. They are encoded as "needed:app:intelligence:mcc" by
 * toString and parseState, and in the same order in a Parcel.
 */
public class DataConsentState implements Parcelable, Cloneable
{
    public static final Parcelable.Creator<DataConsentState> CREATOR
        = new Parcelable.Creator<DataConsentState>()
    {
        @Override
        public DataConsentState createFromParcel(Parcel in)
        {
            return new DataConsentState(in);
        }

        @Override
        public DataConsentState[] newArray(int size)
        {
            return new DataConsentState[size];
        }
    };

    /**
     * Defaults: consent needed, both statuses 0, country code 0. parseState falls back to these
     * same values.
     */
    private boolean consentNeeded = true;
    private int appConsentStatus = 0;
    private int intelligenceConsentStatus = 0;
    private int mobileCountryCode = 0;

    public DataConsentState()
    {

    }

    public DataConsentState(Parcel in)
    {
        readFromParcel(in);
    }

    public DataConsentState(String encodedState)
    {
        parseState(encodedState);
    }

    /**
     * Returns the consent state for App Data
     */
    public int getAppConsentStatus()
    {
        return appConsentStatus;
    }

    /**
     * Sets the consent state for App Data
     */
    public void setAppConsentStatus(int state)
    {
        appConsentStatus = state;
    }

    /**
     * Returns the consent state for Intelligence Data
     */
    public int getIntelligenceConsentStatus()
    {
        return intelligenceConsentStatus;
    }

    /**
     * Sets the consent state for Intelligence Data
     *
     * @param state New consent state for Intelligence Data
     */
    public void setIntelligenceConsentStatus(int state)
    {
        intelligenceConsentStatus = state;
    }

    /**
     * Returns true if the consent flow with the user is needed
     */
    public boolean isConsentNeeded()
    {
        return consentNeeded;
    }

    /**
     * Flags if consent is needed
     */
    public void setConsentNeeded(boolean val)
    {
        consentNeeded = val;
    }

    public void setMobileCountryCode(int mcc)
    {
        mobileCountryCode = mcc;
    }

    public int getMobileCountryCode()
    {
        return mobileCountryCode;
    }

    /**
     * Parse and set the Integer Mobile Country Code from a String
     *
     * @param mcc String representation of the Mobile Country Code
     */
    public void parseMobileCountryCode(String mcc)
    {
        // Any parse failure, including null input, sets -1. Callers treat -1 as an unknown country
        // code.
        try
        {
            mobileCountryCode = Integer.parseInt(mcc);
        }
        catch (Exception ignore)
        {
            // Default to -1
            mobileCountryCode = -1;
        }
    }

    /**
     * Compares all four fields. hashCode is not overridden, so do not use this class as a hash
     * key.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DataConsentState)
        {
            DataConsentState ds = (DataConsentState)obj;
            return ds.consentNeeded == consentNeeded &&
                ds.appConsentStatus == appConsentStatus &&
                ds.intelligenceConsentStatus == intelligenceConsentStatus &&
                ds.mobileCountryCode == mobileCountryCode;
        }
        else
        {
            return false;
        }
    }

    /**
     * Colon separated string representing the DataConsentState object.
     * Format: consent needed, app consent, intelligence consent, mobile country code.
     */
    @Override
    public String toString()
    {
        return String.format(Locale.US, "%d:%d:%d:%d",
            consentNeeded ? 1 : 0, appConsentStatus, intelligenceConsentStatus, mobileCountryCode);
    }

    @Override
    public Object clone()
    {
        // Returns null if cloning fails. Since the class implements Cloneable, super.clone() is
        // expected to succeed.
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Parse the DataConsentState fields from an encoded String
     *
     * @param state String representation of the DataConsentState values
     */
    private void parseState(String state)
    {
        // Null input leaves the defaults in place. Any field count other than 3 or 4 is silently
        // ignored.
        if (state == null)
        {
            return;
        }
        // For example, "0:2:1:232" gives needed=false, app=2, intelligence=1, mcc=232.
        String[] lines = state.split(":");
        try
        {
            if (lines.length == 4)
            {
                // Only "1" means needed. Any other number gives false.
                consentNeeded = Integer.parseInt(lines[0]) == 1;
                appConsentStatus = Integer.parseInt(lines[1]);
                intelligenceConsentStatus = Integer.parseInt(lines[2]);
                mobileCountryCode = Integer.parseInt(lines[3]);
            }
            // Three-part format without the mobile country code
            else if(lines.length == 3)
            {
                // The three-part form leaves mobileCountryCode at its default of 0.
                consentNeeded = Integer.parseInt(lines[0]) == 1;
                appConsentStatus = Integer.parseInt(lines[1]);
                intelligenceConsentStatus = Integer.parseInt(lines[2]);
            }
        }
        catch (NumberFormatException err)
        {
            //One of the values did not parse correctly - using defaults
            consentNeeded = true;
            appConsentStatus = 0;
            intelligenceConsentStatus = 0;
            mobileCountryCode = 0;
            TbirdLogger.logError("DataConsentState", "There was an issue parsing the DataConsentState String, using default values");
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
        // Write order must match readFromParcel exactly: byte, then three ints.
        dest.writeByte((byte) (this.consentNeeded ? 1 : 0));
        dest.writeInt(this.appConsentStatus);
        dest.writeInt(this.intelligenceConsentStatus);
        dest.writeInt(this.mobileCountryCode);
    }

    private void readFromParcel(Parcel in)
    {
        this.consentNeeded = in.readByte() != 0;
        this.appConsentStatus = in.readInt();
        this.intelligenceConsentStatus = in.readInt();
        this.mobileCountryCode = in.readInt();
    }
}
