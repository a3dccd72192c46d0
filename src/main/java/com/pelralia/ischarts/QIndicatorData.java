package com.pelralia.ischarts;

/**
 * This is just a wrapper describing the contents of an array of double
 */
class QIndicatorData {

    /**
     * indicators is an array of double for incredients of this indicator's value
     */
    public double[] indicators = {0.0, 0.0, 0.0, 0.0};

    /**
     * This describes a series of overlay values
     */
    public double[] overlays = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
}// end QIndicatorData
