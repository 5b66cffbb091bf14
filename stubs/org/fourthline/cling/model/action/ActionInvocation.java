/*
 * Stand-in for Cling's ActionInvocation (org.fourthline.cling.model.action.ActionInvocation; the UPnP stack, not
 * served): one call of an action on a service, handed to the action's success or failure.
 */
package org.fourthline.cling.model.action;

/**
 * Empty here; Cling's holds the action with its input and output values.
 */
public class ActionInvocation {
}
