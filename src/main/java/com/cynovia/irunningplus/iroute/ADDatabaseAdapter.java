/*
 * Adds nothing to its superclass and only passes the context through, so all behaviour is
 * inherited unchanged.
 */
package com.cynovia.irunningplus.iroute;

import android.content.Context;

/**
 * The name under which adapi, the profile and the records screens reach ui.ADDatabaseAdapter: the
 * same database "database" and its sportdata table.
 */
public class ADDatabaseAdapter extends ui.ADDatabaseAdapter {
	public ADDatabaseAdapter(Context ctx) {
		super(ctx);
	}
}
