/*
 * Empty holder whose nested Base class is the common supertype of adapter items such as Criterion.
 */
package org.calbevel.decisioncrafting.adapter.item;

public abstract class Option {
	public static abstract class Base {
	}
}
