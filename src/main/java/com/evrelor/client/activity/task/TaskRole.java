package com.evrelor.client.activity.task;

/**
 * A user's part in a task: its owner (needer), its accepted helper (handler), or neither.
 */
public enum TaskRole {
	NO_ONE, NEEDER, HANDLER
}
