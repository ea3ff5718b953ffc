package com.eldelia.GrimmsRapunzel.GooglePlay;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
