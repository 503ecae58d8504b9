package com.ibm.cic.common.core.model;

/**
 * Stand-in for the installation manager's offering type: only its identity is read.
 */
public interface IOffering {

	IIdentity getIdentity();
}
