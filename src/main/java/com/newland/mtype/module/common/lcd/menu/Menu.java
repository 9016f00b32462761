/*
 * Tree node of a screen menu. Each entry has a code, a name and a list of child entries, and it
 * counts as a leaf while that list is empty.
 */
package com.newland.mtype.module.common.lcd.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry: its code, its name and the entries under it.
 */
public class Menu {

	private final String eCode;

	private final String menuName;

	/**
	 * Starts empty, and getSubMenu returns this same list, so callers build the tree by adding
	 * entries to it.
	 */
	private final List<Menu> subMenu = new ArrayList<Menu>();

	public Menu(String eCode, String menuName) {
		this.eCode = eCode;
		this.menuName = menuName;
	}

	public String getECode() {
		return eCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public List<Menu> getSubMenu() {
		return subMenu;
	}

	public boolean isLeaf() {
		return subMenu.isEmpty();
	}

	/**
	 * Only MenuRoot overrides this to return true.
	 */
	public boolean isRoot() {
		return false;
	}
}
