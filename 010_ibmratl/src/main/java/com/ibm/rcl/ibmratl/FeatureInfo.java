package com.ibm.rcl.ibmratl;

/**
 * What the licence library tells about a feature; made by the native side.
 */
public class FeatureInfo {
}
