/*
 * Holds four resource names for the update notification and converts them to and from a
 * PersistableBundle, so they can travel in job extras. toBundle and the bundle constructor use the
 * same four keys, so a round trip returns the same values.
 */
package com.lorsatia.appsupport.versionCheck;

import android.os.PersistableBundle;

public class NotificationDescriptor
{
public NotificationDescriptor(String titleName,
        String descriptionName,
        String backgroundColorName,
        String iconName)
{
    title = titleName;
    description = descriptionName;
    backgroundColor = backgroundColorName;
    this.iconName = iconName;
}

public NotificationDescriptor(PersistableBundle extras)
{
    // A null bundle leaves all four names null.
    if(extras!=null) {
        title = extras.getString(NEW_VERSION_TITLE_NAME);
        description = extras.getString(NEW_VERSION_DESCRIPTION_NAME);
        backgroundColor = extras.getString(BACKGROUND_COLOR_NAME);
        iconName = extras.getString(DEFAULT_NOTIFICATION_ICON_NAME);
    }
}

String getTitle()
{
    return title;
}

String getDescription()
{
    return description;
}

String getBackgroundColor()
{
    return backgroundColor;
}

String getIconName()
{
    return iconName;
}

public PersistableBundle toBundle() {
    // Null names are stored as null and come back as null from the bundle constructor.
    PersistableBundle extras = new PersistableBundle();

    extras.putString(NEW_VERSION_TITLE_NAME, title);
    extras.putString(NEW_VERSION_DESCRIPTION_NAME, description);
    extras.putString(BACKGROUND_COLOR_NAME, backgroundColor);
    extras.putString(DEFAULT_NOTIFICATION_ICON_NAME, iconName);

    return extras;
}

private static final String NEW_VERSION_TITLE_NAME = "new_version_title_name";
private static final String NEW_VERSION_DESCRIPTION_NAME = "new_version_description_name";
private static final String BACKGROUND_COLOR_NAME = "background_color_name";
private static final String DEFAULT_NOTIFICATION_ICON_NAME = "default_notification_icon_name";

private String title;
private String description;
private String backgroundColor;
private String iconName;
}
