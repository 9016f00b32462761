/*
 * Builds a menu-download command whose request also carries a key index, a random value and a MAC.
 * The constructor walks the MenuRoot tree depth-first into container and menucontext, and
 * serializeMenu then packs container into menuPayload. Because of this, collectItems must finish
 * before menuNum and the payload are set. By InstructionField index the request sends timeout,
 * menuNum, menuPayload, macIndex, random and mac. The response decodes one load-result byte
 * through MacLoadMenuResultCodec, and getMenuContext lets callers map an eCode back to its Menu.
 */
package com.newland.lcd.element;

import com.newland.device.codec.ByteArraySerializer;
import com.newland.device.codec.IntegerSerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.serializer.EnumSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@CommandEntity(code = {-95, 16}, responseClass = MacMenuElement.MacMenuLoadResponse.class)
public class MacMenuElement extends AbstractCommand {


    @ResponseEntity
    public static class MacMenuLoadResponse extends CommandResponse {
        @InstructionField(description = "菜单下载结果", index = 1, maxLen = 1, minLen = 1, serializer = MacLoadMenuResultCodec.class)
        public LoadMenuResult loadResult;

        public LoadMenuResult getLoadResult() {
            return loadResult;
        }
    }


    // Gives EnumSerializer the LoadMenuResult class and a table of four single-byte codes, and
    // that table converts the load-result byte.
    public static class MacLoadMenuResultCodec extends EnumSerializer {

        public MacLoadMenuResultCodec() {
            super(LoadMenuResult.class, new byte[][]{{0x00}, {(byte) 0xFF}, {(byte) 0xFE}, {(byte) 0xFD}});
        }
    }

    // The timeout is truncated to whole seconds before the int cast, so 2500 ms gives 2. menuNum
    // counts every non-root node at any depth, not only top-level entries. random and mac are
    // stored by reference.
    public MacMenuElement(MenuRoot menuRoot, int macIndex, byte[] random, byte[] mac, long timeout, TimeUnit tu) {
        this.collectItems(new MacMenuItem(null, menuRoot));
        this.timeout = (int) tu.toSeconds(timeout);
        this.menuNum = this.container.size();
        this.menuPayload = serializeMenu();
        this.macIndex = macIndex;
        this.random = random;
        this.mac = mac;
    }

    // Values of the one-byte child flag written for each payload entry.
    public static final int HASNOCHILD = 0x00;
    public static final int HASCHILD = 0x01;

    // A snapshot of one node. Name, eCode and child flag are read from the Menu when the item is
    // created, so later changes to that Menu do not reach the payload. level is the path of
    // 1-based positions, such as "21".
    static class MacMenuItem {
        public String level;
        public boolean hasChild;
        public String menuName;
        public String eCode;
        public Menu menu;

        public MacMenuItem(String level, Menu menu) {
            this.level = level;
            this.menu = menu;
            this.menuName = menu.getMenuName();
            this.eCode = menu.getECode();
            this.hasChild = !menu.isLeaf();
        }

        public static String getLevel(MacMenuItem item) {
            return item.level;
        }

        public static boolean hasChild(MacMenuItem item) {
            return item.hasChild;
        }

        public static String getMenuName(MacMenuItem item) {
            return item.menuName;
        }

        public static String getECode(MacMenuItem item) {
            return item.eCode;
        }

        public static Menu getMenu(MacMenuItem item) {
            return item.menu;
        }

        @Override
        public String toString() {
            StringBuilder menuitem = new StringBuilder();
            menuitem.append("menuref:[");
            menuitem.append("level:");
            menuitem.append(this.level);
            menuitem.append(",");
            menuitem.append("menu:");
            menuitem.append(menu + "]");
            return menuitem.toString();
        }
    }

    // Holds the non-root nodes in depth-first pre-order. serializeMenu writes them in this order,
    // and menuNum is its size.
    public List<MacMenuItem> container = new ArrayList<MacMenuItem>();
    // Maps each node's eCode to its Menu. When two nodes share an eCode, the later one in
    // traversal replaces the earlier here, while container keeps both.
    public HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

    /**
     * 递归实现
     */
    private void collectItems(MacMenuItem menu) {
        // The root is traversed but never stored, so it yields no payload entry and is not counted
        // in menuNum.
        if (!MacMenuItem.getMenu(menu).isRoot()) {
            container.add(menu);
            menucontext.put(MacMenuItem.getMenu(menu).getECode(), MacMenuItem.getMenu(menu));
        }
        if (MacMenuItem.hasChild(menu)) {
            Menu[] subMenus = MacMenuItem.getMenu(menu).getSubMenu().toArray(new Menu[0]);
            int sn = 1;
            for (Menu subMenu : subMenus) {
                // Positions run from 1 to 9, so each level adds exactly one digit. A tenth child
                // throws before it is visited, by which point its earlier siblings and their
                // subtrees are already in container.
                if (sn > 9) {
                    throw new DeviceRTException(-105, "sub menu count should be below to 10!" + subMenus.length);
                }
                // Appends the 1-based position to the parent's level, which is null for the root.
                // For root children A and B, where A has children A1 and A2, the levels come out
                // as A "1", A1 "11", A2 "12", B "2".
                String subLev = (MacMenuItem.getLevel(menu) == null ? "" : MacMenuItem.getLevel(menu)) + (sn);
                MacMenuItem submenu = new MacMenuItem(subLev, subMenu);
                collectItems(submenu);
                sn++;
            }
        }
    }

    private byte[] serializeMenu() {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            for (MacMenuItem item : container) {
                // 编号
                String level = MacMenuItem.getLevel(item);
                // Pads the level with trailing zeros to four digits before BCD packing, so "12"
                // becomes "1200".
                level = ISOUtils.padright(level, 4, '0');
                out.write(ISOUtils.str2bcd(level, true));
                // 是否有子菜单
                out.write(MacMenuItem.hasChild(item) ? HASCHILD : HASNOCHILD);
                // 菜单名的字节长度及菜单名
                byte[] nameBuf = null;
                try {
                    nameBuf = MacMenuItem.getMenuName(item).getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "not support GBK?", e);
                }
                if (nameBuf.length > 20) {
                    throw new DeviceRTException(-105, "conotent length should be below to 20!" + nameBuf.length);
                }
                // The name length is written as a four-digit BCD value ahead of the GBK bytes, so
                // a 6-byte name is sent as 0006. The 20-byte cap above counts encoded GBK bytes,
                // not characters.
                out.write(ISOUtils.intToBCD(nameBuf.length, 4, true));
                out.write(nameBuf);
                // 处理码
                if (MacMenuItem.getECode(item).length() > 5) {
                    throw new DeviceRTException(-105, "eCode length be below to 5!" + MacMenuItem.getECode(item).length());
                }
                // Left-pads the eCode to five characters, so "42" becomes "00042", and encodes it
                // with the platform default charset. A null eCode fails with NullPointerException,
                // which the generic catch wraps as error -105.
                out.write(ISOUtils.padleft(MacMenuItem.getECode(item), 5, '0').getBytes());
            }
            byte[] bufs = out.toByteArray();
            return bufs;
        } catch (DeviceRTException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to serialze menu!", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }


    // Returns a shallow HashMap clone. Callers may add or remove entries without affecting
    // menucontext, but they share the same Menu objects.
    public Map<String, Menu> getMenuContext() {
        Map<String, Menu> ret = (Map<String, Menu>) menucontext.clone();
        return ret;
    }

    @InstructionField(description = "", index = 3, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int macIndex;

    // random and mac follow macIndex in the request, as byte arrays of at most 8 bytes each.
    @InstructionField(description = "", index = 4, maxLen = 8, serializer = ByteArraySerializer.class)
    public byte[] random;

    @InstructionField(description = "", index = 5, maxLen = 8, serializer = ByteArraySerializer.class)
    public byte[] mac;

    // 菜单数量
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int menuNum;

    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int timeout;

    @InstructionField(description = "", index = 2, maxLen = 1024, serializer = ByteArraySerializer.class)
    public byte[] menuPayload;
}
