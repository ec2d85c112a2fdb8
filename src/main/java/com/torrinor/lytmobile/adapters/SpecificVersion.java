/*
 * Exposes a build variant fixed at compile time; getVersion always returns that same constant.
 */
package com.torrinor.lytmobile.adapters;

public class SpecificVersion {

    public static enum Version {
        ALYT,
        VODAFONE
    }

    private static final Version version = Version.VODAFONE;

    public static Version getVersion() {
        return version;
    }

}
