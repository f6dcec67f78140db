/*
 * Stand-in for the crash and event reporting SDK (not served); see Mint.
 */
package com.splunk.mint;

/**
 * Only Info; the SDK has more levels.
 */
public enum MintLogLevel {
    Info
}
