/*
 * An unchecked exception holding a text reason; serialVersionUID fixes its serialized form, since
 * Throwable is Serializable.
 */
package com.cynovia.irunningplus.webdialog;

/** Why a WebDialog ended without a redirect: a page that failed to load, or the user cancelled. */
public class WebDialogException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WebDialogException(String message) {
		super(message);
	}
}
