/*
 * Flattens a menu tree into one payload for command A1 10 and keeps a lookup of its items. The
 * constructor walks the tree depth-first from the root through addNode, which appends every
 * non-root item to container and records it in menucontext by eCode; serialize then encodes
 * container in that order, and menuNum is its size. The caller-supplied MAC key index, random
 * value and MAC go out unchanged after the payload. The response reports a LoadMenuResult, and
 * getMenuContext hands out a copy of the eCode lookup.
 */
package com.newland.me.lcd;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.EnumCodec;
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
        0x10 }, responseClass = MenuDownload.MenuDownloadResponse.class)
public class MenuDownload extends AbstractCommand {

    public static final int HASCHILD = 0x01;

    public static final int HASNOCHILD = 0x00;

    @InstructionField(description = "超时时间", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int timeout;

    @InstructionField(description = "菜单个数", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int menuNum;// 总共的菜单个数

    // At most 1024 bytes; each item takes 2 + 1 + 2 + name + 5 bytes, so with 20-byte names 34
    // items fit (1020 bytes) and a 35th would pass the limit.
    @InstructionField(description = "菜单包", index = 2, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] menuPayload;

    @InstructionField(description = "MAC密钥索引", index = 3, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int macIndex;
    // Passed through from the caller as is, like mac below; this class neither computes nor checks
    // either.
    @InstructionField(description = "mac分散随机数", index = 4, maxLen = 8, serializer = ByteArrayCodec.class)
    public byte[] random;

    @InstructionField(description = "菜单mac", index = 5, maxLen = 8, serializer = ByteArrayCodec.class)
    public byte[] mac;

    // Items in depth-first pre-order with the root left out; serialize writes them in exactly this
    // order.
    public List<MenuNode> container = new ArrayList<MenuNode>();// 平行数组结构

    // Keyed by eCode; a later item with the same eCode replaces the earlier one here while both
    // stay in container.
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
         * Path of the item: one digit per depth, each its 0-based place among its siblings, e.g.
         * "12" is the third child of the second top-level item; null only for the root.
         */
        public String level;// 第几层，第几个

        public String menuName;

        public String eCode;

        public boolean hasChild;

        public Menu menu;
    }

    // addNode must run first, since menuNum and menuPayload both read the filled container.
    public MenuDownload(MenuRoot menuRoot, int macIndex, byte[] random,
                        byte[] mac, long timeout, TimeUnit timeUnit) {
        addNode(new MenuNode(null, menuRoot));
        // toSeconds drops any fraction, so 1500 with TimeUnit.MILLISECONDS becomes 1.
        this.timeout = (int) timeUnit.toSeconds(timeout);
        this.menuNum = container.size();
        this.menuPayload = serialize();
        this.macIndex = macIndex;
        this.random = random;
        this.mac = mac;
    }

    private void addNode(MenuNode menuNode) {
        // The root itself is never sent or indexed, but its children are still expanded below.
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
            int i = 0;
            for (Menu subMenu : nextLevelMenuList) {// 逐个菜单项展开
                // Checked before each child is added, so the eleventh child (i = 10) throws and at
                // most ten siblings, digits 0 to 9, are allowed; the exception leaves the
                // constructor unfinished.
                if (i > 9) {
                    throw new DeviceRTException(-105, "sub menu count should be below to 10!" + nextLevelMenuList.size());
                }
                // Top-level items get the bare digit because the root's level is null; a child's
                // level is its parent's plus its own index.
                String subLevel = (MenuNode.getLevel(menuNode) == null ? ""
                        : MenuNode.getLevel(menuNode)) + i;
                addNode(new MenuNode(subLevel, subMenu));
                i++;
            }
            return;
        }
    }

    // Writes one record per container item: the level as four BCD digits padded with '0' on the
    // left ("12" becomes 0012), a child flag byte, the GBK name length as four BCD digits, the
    // name, and the eCode left-padded with '0' to five characters in the platform default charset.
    private byte[] serialize() {
        ByteArrayOutputStream bo = null;
        try {

            bo = new ByteArrayOutputStream();
            for (MenuNode menuNode : container) {
                bo.write(ISOUtils.str2bcd(
                        ISOUtils.padleft(MenuNode.getLevel(menuNode), 4, '0'),
                        true));
                // write(int) keeps only the low byte, so the flag is a single 0x01 or 0x00.
                bo.write(MenuNode.hasChild(menuNode) ? HASCHILD : HASNOCHILD);
                byte[] content = null;
                try {
                    content = MenuNode.getMenuName(menuNode).getBytes("GBK");
                } catch (UnsupportedEncodingException e1) {
                    throw new DeviceRTException(-100,
                            "not support GBK?", e1);
                }
                // Length is counted in GBK bytes, not characters, so ten two-byte characters
                // already reach the 20-byte limit.
                if (content.length > 20) {
                    throw new DeviceRTException(-105,
                            "conotent length should be below to 20!"
                                    + content.length);
                }
                bo.write(ISOUtils.intToBCD(content.length, 4, true));
                bo.write(content);

                // A null eCode or name fails with NullPointerException, which the outer catch
                // turns into code -105.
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
            // Rethrown as is so the coded errors raised above are not wrapped again by the generic
            // catch below.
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

    // Carries the load result decoded by MenuLoadResultCodec at field index 1.
    @ResponseEntity
    public static class MenuDownloadResponse extends AbstractResponse {
        @InstructionField(description = "菜单下载结果", index = 1, maxLen = 1,
                minLen = 1, serializer = MenuLoadResultCodec.class)
        public LoadMenuResult loadResult;

        public LoadMenuResult getLoadResult() {
            return loadResult;
        }
    }

    // Table of four one-byte codes that EnumCodec uses to map LoadMenuResult values to bytes.
    public static class MenuLoadResultCodec extends EnumCodec {
        public MenuLoadResultCodec() {
            super(LoadMenuResult.class, new byte[][]{{0x00}, {(byte) 0xFF},
                    {(byte) 0xFE}, {(byte) 0xFD}});
        }
    }

    // HashMap.clone is shallow: callers get their own map, but the Menu objects inside are the
    // same ones this command holds.
    public Map<String, Menu> getMenuContext() {
        return (Map<String, Menu>) menucontext.clone();
    }

}
