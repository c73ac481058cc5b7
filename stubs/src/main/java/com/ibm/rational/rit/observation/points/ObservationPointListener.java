/*
 * Stand-in for the maker's listener of an observation point: each observation as JSON-LD text.
 */
package com.ibm.rational.rit.observation.points;

public interface ObservationPointListener {

    void onObservation(String json);
}
