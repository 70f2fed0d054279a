/*
 * Six lifecycle states, declared in order from INITIALIZING to CLOSED.
 */
package de.elrovik.backupdrive;

public enum TaskState
{
	INITIALIZING,
	IDLE,
	PREPARING,
	RUNNING,
	CLOSING,
	CLOSED;
}
