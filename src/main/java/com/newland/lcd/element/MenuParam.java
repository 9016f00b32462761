/*
 * Flattens a menu tree into an instruction that shows a menu and waits for a choice. The
 * constructor walks the tree depth first, skips the root, gives each entry a digit path from its
 * one-based position at each level, and records entries in visit order and by eCode. From those
 * entries it derives the timeout in seconds, the entry count and the byte payload. The response
 * carries the pressed key and a five-character code.
 */
package com.newland.lcd.element;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.instruction.ResponseSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 菜单参数
 */
@InstructionSpec(command = { -95, 15 }, responseClass = MenuParam.MenuResult.class)
public class MenuParam extends com.newland.mtypex.request.InstructionRequest {

	/**
	 * 无子菜单
	 */
	public static final int HASNOCHILD = 0;

	/**
	 * 有子菜单
	 */
	public static final int HASCHILD = 1;

	@InstructionField(index = 0, maxLen = 1, minLen = 1, description = "超时时间", serializer = IntegerSerializer.class)
	public int timeout;

	@InstructionField(index = 1, maxLen = 1, minLen = 1, description = "菜单个数", serializer = IntegerSerializer.class)
	public int menuNum;

	@InstructionField(index = 2, maxLen = 1024, description = "菜单包", serializer = ByteArraySerializer.class)
	public byte[] menuPayload;
	
	public List<MenuNode> container = new ArrayList<MenuNode>();

	public HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

	// collectMenus must fill container before menuNum and serializeMenu read it; the cast keeps
	// whole seconds, so 90000 milliseconds gives 90.
	public MenuParam(MenuRoot root, long timeOut, TimeUnit timeUnit) {
		collectMenus(new MenuNode(null, root));
		this.timeout = (int) timeUnit.toSeconds(timeOut);
		this.menuNum = container.size();
		this.menuPayload = serializeMenu();
	}


	private void collectMenus(MenuNode node) {
		// The root gets no entry of its own, so its children are the top-level entries.
		if (!MenuNode.getMenu(node).isRoot()) {
			container.add(node);
			// A later menu with the same eCode replaces the earlier map entry, while container
			// keeps both.
			menucontext.put(MenuNode.getMenu(node).getECode(), MenuNode.getMenu(node));
		}
		if (MenuNode.hasChild(node)) {
			int i = 1;
			for (Menu menu : MenuNode.getMenu(node).getSubMenu()) {
				// The root's prefix is null, so its children get paths 1, 2 and so on; the second
				// child of the entry at path 3 gets 32.
				String path = (MenuNode.getPrefix(node) == null ? "" : MenuNode.getPrefix(node)) + i;
				collectMenus(new MenuNode(path, menu));
				i++;
			}
		}
	}

	private byte[] serializeMenu() {
		// 编码菜单项
		ByteArrayOutputStream byteOut = null;
		try {
			byteOut = new ByteArrayOutputStream();

			for (MenuNode menunode : container) {
				// 菜单路径
				byteOut.write(ISOUtils.str2bcd(ISOUtils.padright(MenuNode.getPrefix(menunode), 4, '0'), true));
				// 是否有子菜单
				byteOut.write(MenuNode.hasChild(menunode) ? MenuParam.HASCHILD : MenuParam.HASNOCHILD);
				// 菜单名称
				byte[] nameBytes = null;
				try {
					nameBytes = MenuNode.getMenuName(menunode).getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(-100, "not support GBK?", e);
				}
				// Names over 20 GBK bytes are rejected.
				if (nameBytes.length > 20) {
					throw new DeviceRTException(-105, "conotent length should be below to 20!" + nameBytes.length);
				}
				// 菜单名称长度
				byteOut.write(ISOUtils.intToBCD(nameBytes.length, 4, true));
				byteOut.write(nameBytes);
				if(MenuNode.getECode5(menunode).length() > 5){
					throw new DeviceRTException(-105, "eCode length be below to 5!" + MenuNode.getECode5(menunode).length());
				}
				// 添加ECODE
				byteOut.write(ISOUtils.padleft(MenuNode.getECode5(menunode), 5, '0').getBytes());
			}
			return byteOut.toByteArray();
		} catch (DeviceRTException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceRTException(-105, "failed to serialze menu!", e);
		} finally {
			if (byteOut != null) {
				try {
					byteOut.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@ResponseSpec
	public static class MenuResult extends com.newland.mtypex.instruction.InstructionResult {
		/**
		 * 以取消键表示退出
		 */
		public static final int KEY_CANCEL = 27;
		
		/**
		 * isTimeout compares keycode against this value.
		 */
		public static final int KEY_TIMEOUT = 252;

		/**
		 * 5字节返回码
		 */
		@InstructionField(index = 1, maxLen = 5, minLen = 5, description = "返回的处理码", serializer = StringCodec.class)
		public String eCode;

		/**
		 * 按键返回码。
		 */
		@InstructionField(index = 0, maxLen = 1, minLen = 1, description = "返回按键", serializer = IntegerSerializer.class)
		public int keycode;
		
		public boolean isCancel(){
			return keycode == KEY_CANCEL;
		}
		
		public boolean isTimeout(){
			return keycode == KEY_TIMEOUT;
		}

		public String getECode4() {
			return eCode;
		}
		
	}
	


	// Snapshot of one entry, holding its path prefix and the menu's name, code and whether it is
	// not a leaf, read through static accessors.
	static class MenuNode {
		public String prefix;
		public Menu menu;
		public String menuName;
		public String eCode;
		public boolean hasChild;

		public MenuNode(String prefix, Menu menu) {
			this.prefix = prefix;
			this.menu = menu;
			this.menuName = menu.getMenuName();
			this.eCode = menu.getECode();
			this.hasChild = menu.isLeaf() ? false : true;
		}
		public static String getPrefix(MenuNode menunode) {
			return menunode.prefix;
		}

		public static boolean hasChild(MenuNode menunode) {
			return menunode.hasChild;
		}

		public static String getMenuName(MenuNode menunode) {
			return menunode.menuName;
		}

		public static String getECode5(MenuNode menunode) {
			return menunode.eCode;
		}

		public static Menu getMenu(MenuNode menunode) {
			return menunode.menu;
		}

		@Override
		public String toString() {
			String level = this.prefix + ",";
			String menu = this.menu + "]";
			return "menuref:[level:" + level + "menu:" + menu;
		}
	}
	
	// HashMap.clone is shallow, so callers can change the returned map without touching this one,
	// while the Menu objects stay shared.
	public Map<String,Menu> getMenuContext(){
		return (Map<String,Menu>)menucontext.clone();
	}
	
}
