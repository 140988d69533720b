/*
 * Binds android-query's generic base to this type, so chained calls return MyQuery.
 */
package com.cyrivia.phoenix.util;

import android.app.Activity;

import com.androidquery.AbstractAQuery;

/**
 * The app's android-query.
 */
public class MyQuery extends AbstractAQuery<MyQuery> {

	public MyQuery(Activity act) {
		super(act);
	}
}
