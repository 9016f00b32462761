/*
 * Flattens a menu tree into one payload for command A1 0F and keeps a lookup of its items by
 * eCode. The constructor walks the tree depth-first through addNode, collecting every non-root
 * item into container and menucontext; serialize encodes container in that order and menuNum is
 * its size. Unlike MenuDownload, sibling numbers start at 1, the level is padded on the right, and
 * no MAC fields follow the payload. The response returns the key pressed and the chosen item's
 * eCode, which can be looked up in the map from getMenuContext.
 */
package com.newland.me.lcd;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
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

@CommandEntity(code = { (byte) 0xA1,
0x0F }, responseClass = MenuSimpleDownload.MenuSelectResponse.class)
public class MenuSimpleDownload extends AbstractCommand {
    public static final int HASCHILD = 0x01;

    public static final int HASNOCHILD = 0x00;

    // Whole seconds in one byte, derived in the constructor from timeout and unit.
    @InstructionField(description = "超时时间", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int timeout;

    @InstructionField(description = "菜单个数", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int menuNum;// 总共的菜单个数

    // At most 1024 bytes; records are 2 + 1 + 2 + name + 5 bytes, so 34 items with 20-byte names
    // (1020 bytes) fit and a 35th would exceed it.
    @InstructionField(description = "菜单包", index = 2, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] menuPayload;

    // Non-root items in depth-first pre-order; serialize keeps this order.
    public List<MenuNode> container = new ArrayList<MenuNode>();// 平行数组结构

    // Keyed by eCode; a repeated eCode keeps only the last item here, while container holds both.
    public HashMap<String, Menu> menucontext = new HashMap<String, Menu>();// 平行结构的数组的处理结果

    static class MenuNode {

        public MenuNode(String level, Menu menu) {
            this.level = level;
            this.menu = menu;
            this.menuName = menu.getMenuName();
            this.eCode = menu.getECode();
            this.hasChild = !menu.isLeaf();
        }

        public static String getLevel(MenuNode menuNode) {
            return menuNode.level;
        }

        public static boolean hasChild(MenuNode menuNode) {
            return menuNode.hasChild;
        }

        public static String getMenuName(MenuNode menuNode) {
            return menuNode.menuName;
        }

        public static String getECode(MenuNode menuNode) {
            return menuNode.eCode;
        }

        public static Menu getMenu(MenuNode menuNode) {
            return menuNode.menu;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("menuref:[");
            sb.append("level:").append(level + ",");
            sb.append("menu:").append(menu + "]");
            return sb.toString();
        }

        /**
         * One digit per depth, each the 1-based place among siblings, e.g. "21" is the first child
         * of the second top-level item; null only for the root.
         */
        public String level;// 第几层，第几个

        public String menuName;

        public String eCode;

        public boolean hasChild;

        public Menu menu;
    }

    // Order matters: addNode fills container before menuNum and menuPayload read it; toSeconds
    // drops fractions, so 2500 ms becomes 2.
    public MenuSimpleDownload(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
        addNode(new MenuNode(null, menuRoot));
        this.timeout = (int) timeUnit.toSeconds(timeout);
        this.menuNum = container.size();
        this.menuPayload = serialize();
    }

    private void addNode(MenuNode menuNode) {
        if (!MenuNode.getMenu(menuNode).isRoot()) {// 除去根节点
            container.add(menuNode);
            menucontext.put(MenuNode.getMenu(menuNode).getECode(),
                    MenuNode.getMenu(menuNode));
        }

        if (!MenuNode.hasChild(menuNode)) {// 节点是子节点，不展开
            return;
        } else {
            List<Menu> nextLevelMenuList = MenuNode.getMenu(menuNode)
                    .getSubMenu();// 下一级菜单列表
            // Starting at 1 leaves digit 0 free, which matters because serialize pads levels with
            // '0' on the right.
            int i = 1;
            for (Menu subMenu : nextLevelMenuList) {// 逐个菜单项展开
                // Checked before each child is added, so the tenth child (i = 10) throws and only
                // nine siblings, digits 1 to 9, are allowed.
                if (i > 9) {
                    throw new DeviceRTException(-105,
                            "sub menu count should be below to 10!"
                                    + nextLevelMenuList.size());
                }
                // The root's null level becomes an empty prefix, so top-level items are "1" to
                // "9".
                String subLevel = (MenuNode.getLevel(menuNode) == null ? ""
                        : MenuNode.getLevel(menuNode)) + i;
                addNode(new MenuNode(subLevel, subMenu));
                i++;
            }
            return;
        }
    }

    // Each container item becomes: level as four BCD digits padded with '0' on the right ("21"
    // becomes 2100), a child flag byte, the GBK name byte count as four BCD digits, the name, and
    // the eCode left-padded with '0' to five characters in the default charset.
    private byte[] serialize() {
        ByteArrayOutputStream bo = null;
        try {

            bo = new ByteArrayOutputStream();
            for (MenuNode menuNode : container) {
                bo.write(ISOUtils.str2bcd(
                        ISOUtils.padright(MenuNode.getLevel(menuNode), 4, '0'),
                        true));
                bo.write(MenuNode.hasChild(menuNode) ? HASCHILD : HASNOCHILD);
                byte[] content = null;
                try {
                    content = MenuNode.getMenuName(menuNode).getBytes("GBK");
                } catch (UnsupportedEncodingException e1) {
                    throw new DeviceRTException(-100,
                            "not support GBK?", e1);
                }
                // The limit counts GBK bytes, so a name of eleven two-byte characters (22 bytes)
                // is rejected.
                if (content.length > 20) {
                    throw new DeviceRTException(-105,
                            "conotent length should be below to 20!"
                                    + content.length);
                }
                bo.write(ISOUtils.intToBCD(content.length, 4, true));
                bo.write(content);

                // Null names or eCodes raise NullPointerException, which the generic catch reports
                // as code -105.
                if (MenuNode.getECode(menuNode).length() > 5) {
                    throw new DeviceRTException(-105,
                            "eCode length be below to 5!"
                                    + MenuNode.getECode(menuNode).length());
                }
                bo.write(ISOUtils.padleft(MenuNode.getECode(menuNode), 5, '0')
                        .getBytes());

            }
            return bo.toByteArray();
        } catch (DeviceRTException e) {
            // Passes on the coded errors raised above without wrapping them in the generic -105
            // message.
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-105,
                    "failed to serialze menu!", e);
        } finally {
            if (bo != null) {
                try {
                    bo.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Key code comes first at index 0, then the five-character eCode of the chosen item at index
    // 1.
    @ResponseEntity
    public static class MenuSelectResponse extends AbstractResponse {
        public static final int KEY_CANCEL = 0x1B;

        public static final int KEY_TIMEOUT = 0xFC;
        @InstructionField(description = "返回的处理码", index = 1, maxLen = 5, minLen = 5, serializer = StringCodec.class)
        public String eCode;

        @InstructionField(description = "返回按键", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
        public int keycode;

        /**
         * True only when the returned key equals KEY_CANCEL; isTimeout works the same way with
         * KEY_TIMEOUT.
         */
        public boolean isCancel() {
            return keycode == KEY_CANCEL;
        }

        public boolean isTimeout() {
            return keycode == KEY_TIMEOUT;
        }

        /**
         * Returns the chosen item's eCode, usable as a key into the map from getMenuContext.
         */
        public String getResultCode() {
            return eCode;
        }
    }

    // Shallow copy: the map is new, the Menu objects are shared with this command.
    public Map<String, Menu> getMenuContext() {
        return (Map<String, Menu>) menucontext.clone();
    }
}
