package com.ibm.cic.agent.core.api;

/**
 * Stand-in for the installation manager's selection data: the jobs the user selected.
 */
public interface ISelectionExpressionData {

	IAgentJob[] getAllJobs();
}
