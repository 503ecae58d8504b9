package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

/**
 * Stand-in for the installation manager's job: one offering, its profile and the kind of job.
 */
public interface IAgentJob {

	IOffering getOffering();

	IProfile getAssociatedProfile();

	boolean isInstall();

	boolean isUninstall();

	boolean isModify();

	boolean isUpdate();

	boolean isRollback();
}
