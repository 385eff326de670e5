// Replacement for ActiveAndroid's Select (com.activeandroid.query), written from the project's
// calls: starts a query of a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
