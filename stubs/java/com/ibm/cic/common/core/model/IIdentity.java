package com.ibm.cic.common.core.model;

/**
 * Stand-in for the installation manager's identity of an offering.
 */
public interface IIdentity {

	String getId();
}
