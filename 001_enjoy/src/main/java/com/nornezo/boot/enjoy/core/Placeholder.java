/*
 * Suffix appended to mapper interface names to name generated classes and registry keys.
 */
package com.nornezo.boot.enjoy.core;

public final class Placeholder {

    public static final String DB_SUF="$ProxyImpl";

}
