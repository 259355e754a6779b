package com.renletro.remote;

/**
 * Settings PosConfig holds for the scanner; none are read yet.
 */
public class RemoteConfig {
}
