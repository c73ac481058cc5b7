/*
 * Stand-in for the maker's extra wizard page a modeller may ask for before modelling.
 */
package com.ibm.rational.rit.observation.model;

public interface ModellerWizardPage {
}
