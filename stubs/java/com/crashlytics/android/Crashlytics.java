package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves: a plain kit that
 * Fabric.with accepts. It reports nothing anywhere.
 */
public class Crashlytics {
}
