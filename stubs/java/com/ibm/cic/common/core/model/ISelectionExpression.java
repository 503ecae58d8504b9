package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/**
 * Stand-in for the installation manager's selection-expression API: the type that the plug-in's
 * checker implements and the host calls.
 */
public interface ISelectionExpression {

	IStatus evaluate(EvaluationContext context);

	interface EvaluationContext {
	}
}
