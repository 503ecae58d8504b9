package com.ibm.cic.agent.core.api;

/**
 * Stand-in for the installation manager's profile: an install location and user data kept per
 * offering.
 */
public interface IProfile {

	String getInstallLocation();

	String getOfferingUserData(String key, String offeringId);

	void setOfferingUserData(String key, String value, String offeringId);
}
