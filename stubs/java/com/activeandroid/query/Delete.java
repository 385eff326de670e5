// Replacement for ActiveAndroid's Delete (com.activeandroid.query), written from the project's
// calls: starts a deletion from a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
