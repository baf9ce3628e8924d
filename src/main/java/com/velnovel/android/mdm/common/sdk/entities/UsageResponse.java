/*
 * Carries the result of a usage query between processes, writing the small header fields straight
 * into the Parcel and moving the bulky content through a binder. Exactly one content field, chosen
 * by mContentType, is Java-serialized by toByteArray. writeToParcel records whether that payload
 * is non-empty and then attaches a UsageResponseBinder built from this object. On the receiving
 * side, readFromParcel pulls the bytes through IUsageResponseMarshaller in chunks, and
 * fromByteArray rebuilds the selected field while rejecting any class outside the entity package,
 * java.lang and java.util. mContentType must be set before either direction runs.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.IUsageResponseMarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;

import unnamed.TbirdLogger;

/**
 * Usage response that is written to a Parcel, with its usage content
 * transferred through a binder.
 */
public class UsageResponse implements Parcelable
{
    private static final String             TAG         = "UsageResponse";

    /**
     * Size of each chunk requested from the marshaller. Since no read can return more than 65,536
     * bytes, a 150,000-byte payload needs at least three reads.
     */
    private static final int                BUFFER_SIZE = 65536;

    private String mGuid;

    private UsageResponseTypeEnum           mContentType;
    private UsageFilterEnum                 mFilterType;
    private long                            mTotalUsage;
    private SharedPlanDevice                mDevice;
    private UsageCategoryEnum               mUsageCategory;

    /**
     * Only the field matching mContentType is transferred, so after unparceling the other three
     * content fields are null.
     */
    private List<Usage>                     mRawUsage;
    private BucketedUsage                   mUsage;
    private BucketedAppUsage                mAppUsage;
    private List<Usage>                     mLocationUsage;

    public UsageResponse ()
    {
    }

    /**
     * Rebuilds the response from a Parcel produced by writeToParcel, including pulling the content
     * through the binder.
     */
    public UsageResponse ( Parcel pIn )
    {
        readFromParcel(pIn);
    }

    /**
     * @return the GUID
     */
    public String getGuid()
    {
        return mGuid;
    }

    /**
     * @param guid The GUID to set
     */
    public void setGuid( String guid )
    {
        this.mGuid = guid;
    }

    /**
     * @return the ContentType
     */
    public UsageResponseTypeEnum getContentType()
    {
        return mContentType;
    }

    /**
     * @param contentType the ContentType to set
     */
    public void setContentType( UsageResponseTypeEnum contentType )
    {
        this.mContentType = contentType;
    }

    /**
     * @return the FilterType
     */
    public UsageFilterEnum getFilterType()
    {
        return mFilterType;
    }

    /**
     * @param filterType the FilterType to set
     */
    public void setFilterType( UsageFilterEnum filterType )
    {
        this.mFilterType = filterType;
    }

    /**
     * @return the total usage
     */
    public long getTotalUsage()
    {
        return mTotalUsage;
    }

    /**
     * @param totalUsage the total usage to set
     */
    public void setTotalUsage( long totalUsage )
    {
        this.mTotalUsage = totalUsage;
    }

    /**
     * @return the raw Usage
     */
    public List<Usage> getRawUsage()
    {
        return mRawUsage;
    }

    /**
     * @param rawUsage the raw Usage to set
     */
    public void setRawUsage( List<Usage> rawUsage )
    {
        this.mRawUsage = rawUsage;
    }

    /**
     * @return the Usage
     */
    public BucketedUsage getUsage()
    {
        return mUsage;
    }

    /**
     * @param usage the Usage to set
     */
    public void setUsage( BucketedUsage usage )
    {
        this.mUsage = usage;
    }

    /**
     * @return the application Usage
     */
    public BucketedAppUsage getAppUsage()
    {
        return mAppUsage;
    }

    /**
     * @param usage the application Usage to set
     */
    public void setAppUsage( BucketedAppUsage usage )
    {
        this.mAppUsage = usage;
    }

    /**
     * @return the LocationUsage
     */
    public List<Usage> getLocationUsage()
    {
        return mLocationUsage;
    }

    /**
     * @param locationUsage the LocationUsage to set
     */
    public void setLocationUsage( List<Usage> locationUsage )
    {
        this.mLocationUsage = locationUsage;
    }

    /**
     * @return the device
     */
    public SharedPlanDevice getDevice()
    {
        return mDevice;
    }

    /**
     * @param device the device to set
     */
    public void setDevice( SharedPlanDevice device )
    {
        this.mDevice = device;
    }
    
    /**
     * @return the usage category
     */
    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }
    
    /**
     * @param usageCategory the usage category to set
     */
    public void setUsageCategory( UsageCategoryEnum usageCategory )
    {
        this.mUsageCategory = usageCategory;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents()
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString(mGuid);

        dest.writeParcelable(mContentType, flags);
        dest.writeParcelable(mFilterType, flags);
        dest.writeLong(mTotalUsage);
        dest.writeParcelable(mDevice, 0);
        
        dest.writeParcelable(mUsageCategory, flags);

        // The content is serialized here only to learn its length. The reader uses that length
        // just to decide whether a binder follows, so the binder is written exactly when the
        // length is above 0, and readFromParcel must test the same condition.
        byte[] byteArray = toByteArray();
        int byteArrayLength = (byteArray != null ? byteArray.length : 0);
        dest.writeInt(byteArrayLength);

        if (byteArrayLength > 0)
        {
            // Create a binder to hold our block of memory
            IBinder binder = new UsageResponseBinder(this);

            // The content bytes travel through this binder when the receiver calls read, not
            // inside the Parcel.
            dest.writeStrongBinder(binder);
        }
    }

    private void readFromParcel( Parcel pIn )
    {
        // The header fields are read in the same order writeToParcel wrote them.
        mGuid = pIn.readString();
        
        mContentType = (UsageResponseTypeEnum) pIn.readParcelable(UsageResponseTypeEnum.class.getClassLoader());
        mFilterType = (UsageFilterEnum) pIn.readParcelable(UsageFilterEnum.class.getClassLoader());
        mTotalUsage = pIn.readLong();
        mDevice = (SharedPlanDevice) pIn.readParcelable(SharedPlanDevice.class.getClassLoader());
        
        mUsageCategory = (UsageCategoryEnum) pIn.readParcelable(UsageCategoryEnum.class.getClassLoader());

        int byteArrayLength = pIn.readInt();
        if (byteArrayLength > 0)
        {
            // Create a byte[] buffer to block transfer data to/from
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Get the binder interface of our block of memory
            IUsageResponseMarshaller marshaller = IUsageResponseMarshaller.Stub.asInterface(pIn.readStrongBinder());

            try
            {
                // Loops until the marshaller returns -1; each read may fill part or all of the
                // buffer, and only the returned count is appended.
                while ( true )
                {
                    // Read out chunk of memory from binder interface
                    final int BYTES_READ = marshaller.read(buffer);

                    // Quit if we have no more data
                    if (BYTES_READ == -1)
                    {
                        break;
                    }
                    
                    // Append the data to our byte buffer
                    baos.write(buffer, 0, BYTES_READ);
                }
            } catch ( RemoteException e )
            {
                // On a remote failure the loop stops and the error is logged, but whatever arrived
                // is still passed to fromByteArray. If those bytes cannot be decoded, its catch
                // logs the failure and the content field stays null.
                TbirdLogger.logError(TAG, e.getMessage());
            }

            // Deserialize the received content
            byte[] byteArray = baos.toByteArray();
            fromByteArray(byteArray);
        }
    }

    /**
     * @return the serialized content selected by the content type
     */
    final byte[] toByteArray()
    {
        // mContentType must be non-null, because a null value makes the switch throw
        // NullPointerException, which is not an IOException and so is not caught here. After an
        // IOException the stream's bytes are still returned.
        ObjectOutputStream oos;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(byteArrayOutputStream);

            switch (mContentType)
            {
                case RawUsage:
                    oos.writeObject(mRawUsage);
                    break;
                case CombinedUsage:
                    oos.writeObject(mUsage);
                    break;
                case ApplicationUsage:
                    oos.writeObject(mAppUsage);
                    break;
                case LocationUsage:
                    oos.writeObject(mLocationUsage);
                    break;
            }

        } catch ( IOException ioe )
        {
            TbirdLogger.logError(TAG, TbirdLogger.format("UsageResponse write serialization error [%s]", ioe.getMessage()));
        }

        return (byteArrayOutputStream == null ? null : byteArrayOutputStream.toByteArray());
    }

    /**
     * @param byteArray the serialized content to read according to the content type
     */
    void fromByteArray( byte[] byteArray )
    {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;

        try
        {
            bais = new ByteArrayInputStream(byteArray);
            // resolveClass runs for each class description in the stream before that class is
            // loaded, so a disallowed name stops reading with InvalidClassException and no object
            // of that class is created.
            ois = new ObjectInputStream(bais)
            {
                @Override
                protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
                {
                    if (!isAllowedClass(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in usage content");
                    }
                    return super.resolveClass(desc);
                }
            };

            // The casts are unchecked, so an object of the wrong type surfaces as
            // ClassCastException. The broad catch logs it like any other failure and leaves the
            // field unassigned.
            switch (mContentType)
            {
                case RawUsage:
                    mRawUsage = (List<Usage>) ois.readObject();
                    break;
                case CombinedUsage:
                    mUsage = (BucketedUsage) ois.readObject();
                    break;
                case ApplicationUsage:
                    mAppUsage = (BucketedAppUsage) ois.readObject();
                    break;
                case LocationUsage:
                    mLocationUsage = (List<Usage>) ois.readObject();
                    break;
            }

        } catch ( Exception e )
        {
            TbirdLogger.logError(TAG, TbirdLogger.format("UsageResponse read serialization error [%s]", e.getMessage()));
        }
    }

    /**
     * @param name the name of a class found in the serialized content
     * @return whether the class belongs to the entity package or the core language and collection types
     */
    private static boolean isAllowedClass( String name )
    {
        // Counts leading '[' characters, which mark array dimensions in a serialized class name.
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[')
        {
            dims++;
        }
        if (dims > 0)
        {
            // Object arrays such as "[Ljava.util.Date;" are reduced to their element name, here
            // java.util.Date, and then checked like any other class.
            if (dims < name.length() && name.charAt(dims) == 'L' && name.endsWith(";"))
            {
                name = name.substring(dims + 1, name.length() - 1);
            }
            else
            {
                // Any other array name passes only when one type letter follows the brackets, as
                // in "[[B" where 2 equals 3 - 1; a bare "[" fails.
                return dims == name.length() - 1;
            }
        }
        String ownClass = UsageResponse.class.getName();
        // The prefix is this class's package name with its trailing dot, so classes in that
        // package and in any nested package pass. The java.lang. and java.util. checks also match
        // by prefix.
        String entityPackage = ownClass.substring(0, ownClass.lastIndexOf('.') + 1);
        return name.startsWith(entityPackage) || name.startsWith("java.lang.") || name.startsWith("java.util.");
    }

    /**
     * Creator object for the UsageResponse Parcelable interface.
     */
    public static final Parcelable.Creator<UsageResponse> CREATOR = new UsageResponseCreator();
}
