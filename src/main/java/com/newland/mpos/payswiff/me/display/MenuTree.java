/*
 * Turns a MenuRoot tree into the flat menu instruction {-95, 15} that the device shows with a
 * timeout. The constructor walks the tree depth first and records each non-root node in two
 * places: an ordered list, which fixes the order of records in the payload, and a map keyed by
 * eCode, so the eCode returned in MenuResult can be looked up through copyMenuContext. Each node's
 * level string is its parent's level with its own zero-based position appended. serialize then
 * packs one record per node from that list.
 */
package com.newland.mpos.payswiff.me.display;

import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.instruction.AbstractInstruction;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.InstructionCode;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 包含菜单的参数类，带超时时间。
 * 子菜单的层级编号为父菜单的层级编号后追加其序号。
 */
@InstructionCode(code = {-95, 15}, response = MenuTree.MenuResult.class)
public class MenuTree extends AbstractInstruction {
    // Flag byte written after the level in each record; HASCHILD marks a node that is not a leaf.
    public static final int HASCHILD = 1;
    public static final int HASNOCHILD = 0;
    // 超时时间
    @InstructionField(description = "超时时间", index = 0, maxLen = 1, minLen = 1, codec = IntCodec.class)
    public int timeout;
    // 菜单个数
    @InstructionField(description = "菜单个数", index = 1, maxLen = 1, minLen = 1, codec = IntCodec.class)
    public int menuNum;
    // 菜单包
    @InstructionField(description = "菜单包", index = 2, maxLen = 1024, codec = BytesCodec.class)
    public byte[] menuPayload;

    // Filled in preorder by addMenuNode; its size becomes menuNum and its order is the payload
    // order, so it must be complete before serialize runs.
    public List<MenuRef> container = new ArrayList<MenuRef>();
    // A later node with the same eCode replaces the earlier one here, though both stay in
    // container.
    public HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

    public MenuTree(MenuRoot root, long timeout, TimeUnit timeUnit) {
        super();
        // The root itself is skipped and has a null level, so its children get levels "0", "1" and
        // so on; menuNum and menuPayload both read container, so this call must come first.
        addMenuNode(new MenuRef(null, root));
        // toSeconds truncates, so 1500 milliseconds becomes 1 second.
        this.timeout = (int) timeUnit.toSeconds(timeout);
        this.menuNum = container.size();
        this.menuPayload = serialize();
    }

    private void addMenuNode(MenuRef menuRef) {//内部使用
        if (!MenuRef.getMenu(menuRef).isRoot()) {
            container.add(menuRef);
            menucontext.put(MenuRef.getMenu(menuRef).getECode(), MenuRef.getMenu(menuRef));
        }
        if (MenuRef.hasChildren(menuRef)) {
            int level = 0;
            List<Menu> subMenu = MenuRef.getMenu(menuRef).getSubMenu();
            for (Menu menu_i : subMenu) {
                // level is checked before the child is added, so the eleventh child (level 10)
                // throws and at most ten children per node, digits 0 to 9, are accepted; children
                // added before the throw remain in container.
                if (level > 9) {
                    throw new DeviceRTException(-105, "sub menu count should be below to 10!" + subMenu.size());
                }
                // For example the third child of the first top-level menu gets "0" + 2 = "02".
                String sublevel = (MenuRef.getLevel(menuRef) == null ? "" : MenuRef.getLevel(menuRef)) + level;
                addMenuNode(new MenuRef(sublevel, menu_i));
                level++;
            }
        }
    }

    private byte[] serialize() {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            for (MenuRef menu : container) {
                // The level is left-padded with '0' to four digits and packed as two BCD bytes, so
                // "02" is sent as 0x00 0x02.
                baos.write(ISOUtils.str2bcd(ISOUtils.padleft(MenuRef.getLevel(menu), 4, '0'), true));
                baos.write(MenuRef.hasChildren(menu) ? HASCHILD : HASNOCHILD);
                byte[] contentbytes = null;
                try {
                    contentbytes = MenuRef.getMenuName(menu).getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "not support GBK?", e);
                }
                // A name may take at most 20 GBK bytes; its length goes out as four BCD digits, so
                // a 4-byte name gives 0x00 0x04.
                if (contentbytes.length > 20) {
                    throw new DeviceRTException(-105, "conotent length should be below to 20!" + contentbytes.length);
                }
                baos.write(ISOUtils.intToBCD(contentbytes.length, 4, true));
                baos.write(contentbytes);
                if (MenuRef.getMenuCode(menu).length() > 5) {
                    throw new DeviceRTException(-105, "eCode length be below to 5!" + MenuRef.getMenuCode(menu).length());
                }
                // The eCode is left-padded with '0' to five characters and written in the platform
                // default charset, matching the five-character eCode the reply carries.
                baos.write(ISOUtils.padleft(MenuRef.getMenuCode(menu), 5, '0').getBytes());
            }
            return baos.toByteArray();
        } catch (DeviceRTException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to serialze menu!", e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
    //以下为内部使用

    static class MenuRef {
        /**
         * Name, code and child flag are copied from the Menu at construction, so serialize uses
         * those copied values rather than reading the Menu again.
         */
        public String level;
        public boolean hasChildren;
        public String menuName;
        public String menuCode;
        public Menu menu;

        public MenuRef(String level, Menu menu) {
            super();
            this.level = level;
            this.menu = menu;
            this.menuName = menu.getMenuName();
            this.menuCode = menu.getECode();
            this.hasChildren = !menu.isLeaf();
        }

        public static String getLevel(MenuRef menuref) {
            return menuref.level;
        }

        public static boolean hasChildren(MenuRef menuref) {
            return menuref.hasChildren;
        }

        public static String getMenuName(MenuRef menuref) {
            return menuref.menuName;
        }

        public static String getMenuCode(MenuRef menuref) {
            return menuref.menuCode;
        }

        public static Menu getMenu(MenuRef menuref) {
            return menuref.menu;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("menuref:[");
            builder.append("level:");
            builder.append(level);
            builder.append(",");
            builder.append("menu:");
            builder.append(menu);
            builder.append("]");
            return builder.toString();
        }

    }
    //以上为内部使用

    /**
     * 接口返回
     */
    @ResponseEntity
    public static class MenuResult extends AbstractResponse {
        public static final int KEY_CANCEL = 0x1B;
        @InstructionField(description = "返回按键", index = 0, maxLen = 1, minLen = 1, codec = IntCodec.class)
        public int keycode;
        @InstructionField(description = "返回的处理码", index = 1, maxLen = 5, minLen = 5, codec = StringFieldCodec.class)
        public String eCode;

        /**
         * 判断输入是否被取消
         *
         * @return true : 表示用户按下取消键。 false : 不是取消操作事件
         */
        public boolean isCancel() {
            return keycode == KEY_CANCEL;
        }

        /**
         * 获取选中的菜单Code
         *
         * @return 选中的菜单eCode
         */
        public String getECode() {
            return eCode;
        }
    }

    /**
     * 复制出原先的Menu结构
     *
     * @return 当前Menu结构的浅拷贝
     */
    public Map<String, Menu> copyMenuContext() {
        // The map is new but holds the same Menu objects, so changing a Menu through the copy
        // changes it here too; the eCode from MenuResult can be looked up in it.
        return (Map<String, Menu>) menucontext.clone();

    }
}
