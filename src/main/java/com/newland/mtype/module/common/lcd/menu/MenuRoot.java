/*
 * Top node of a menu tree, built from a name only, for which isRoot answers true.
 */
package com.newland.mtype.module.common.lcd.menu;

/**
 * The top of a menu tree.
 */
public class MenuRoot extends Menu {

	public MenuRoot(String menuName) {
		super("", menuName);
	}

	@Override
	public boolean isRoot() {
		return true;
	}
}
