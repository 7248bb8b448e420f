package com.facebook;

/**
 * Stand-in for the Facebook SDK (served by no registry; a sign-in service): the states of a
 * Session.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
