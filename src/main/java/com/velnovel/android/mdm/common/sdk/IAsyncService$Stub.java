package com.velnovel.android.mdm.common.sdk;
