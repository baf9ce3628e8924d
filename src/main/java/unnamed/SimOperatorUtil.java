/*
 * Splits the SIM operator code reported by TelephonyManager into its country part (the first three
 * characters) and its network part (the rest). Returns null whenever that code cannot be obtained
 * or is too short.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Utility class to assist with fetching SIM information
 */
public final class SimOperatorUtil
{
    public static String getSimMcc(Context context)
    {
        return getSimOperatorPart(context, 0);
    }

    public static String getSimMnc(Context context)
    {
        return getSimOperatorPart(context, 1);
    }

    private static String getSimOperatorPart(Context context, int partIndex)
    {
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        TbirdLogger.logInfo("NetworkUtil", "getSystemService() -> TELEPHONY_SERVICE");
        if (mTelephonyManager != null)
        {
            String networkOperator = mTelephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(networkOperator))
            {
                // At least five characters are required: three for the country code and two or
                // more for the network code. For 12345, part 0 is 123 and part 1 is 45. Any other
                // partIndex falls through to null.
                if (networkOperator.length() >= 5)
                {
                    if (partIndex == 0)
                    {
                        return networkOperator.substring(0, 3);
                    }
                    else if (partIndex == 1)
                    {
                        return networkOperator.substring(3, networkOperator.length());
                    }
                }
            }
        }
        return null;
    }
}
