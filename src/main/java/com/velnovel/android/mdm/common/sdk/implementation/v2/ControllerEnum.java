/*
 * Values whose name() strings are the keys of AstroAsyncHandler's controller map.
 */
package com.velnovel.android.mdm.common.sdk.implementation.v2;

public enum ControllerEnum
{
    BaseController,
    TosController,
    DebugController,
    FeedbackController
}
