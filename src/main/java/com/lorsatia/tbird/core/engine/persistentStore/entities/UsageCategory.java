/*
 * The kinds of usage a Usage row can count; new rows start as Data.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

/**
 * Category of a usage row; stored by ordinal in usage.usage_category (Data is 0).
 */
public enum UsageCategory {
    Data,
    FaceTime
}
