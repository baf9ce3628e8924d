/*
 * Names the three engine configuration types, as plain constants with no data.
 */
package com.velnovel.android.mdm.common.sdk.enums;

public enum EngineConfigurationEnum
{
	EngineConfigTypeMDM,
	EngineConfigTypeLDA,
	EngineConfigTypeAstro
}
