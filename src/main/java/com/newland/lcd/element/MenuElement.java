/*
 * Builds a menu-download command. The constructor flattens a MenuRoot tree depth-first into
 * container and menucontext, then serializeMenu packs container into menuPayload, so collectItems
 * has to run before menuNum and the payload are computed. The request carries timeout, menuNum and
 * menuPayload at indexes 0 to 2. The response holds one load-result byte decoded by
 * LoadMenuResultCodec. This class uses the same command code as MacMenuElement, which builds the
 * same payload and adds MAC fields.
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

@CommandEntity(code = {-95, 16}, responseClass = MenuElement.MenuLoadResponse.class)
public class MenuElement extends AbstractCommand {


    @ResponseEntity
    public static class MenuLoadResponse extends CommandResponse {
        @InstructionField(description = "菜单下载结果", index = 1, maxLen = 1, minLen = 1, serializer = LoadMenuResultCodec.class)
        public LoadMenuResult loadResult;

        public LoadMenuResult getLoadResult() {
            return loadResult;
        }
    }


    // Supplies EnumSerializer with the LoadMenuResult class and four single-byte codes, and these
    // convert the response byte.
    public static class LoadMenuResultCodec extends EnumSerializer {

        public LoadMenuResultCodec() {
            super(LoadMenuResult.class, new byte[][]{{0x00}, {(byte) 0xFF}, {(byte) 0xFE}, {(byte) 0xFD}});
        }
    }

    // tu.toSeconds truncates, so 1999 ms becomes 1 before the int cast. menuNum is the count of
    // all non-root nodes collected, at every depth.
    public MenuElement(MenuRoot menuRoot, long timeout, TimeUnit tu) {
        this.collectItems(new MenuItem(null, menuRoot));
        this.timeout = (int) tu.toSeconds(timeout);
        this.menuNum = this.container.size();
        this.menuPayload = serializeMenu();
    }

    // Values of the one-byte flag written after each entry's level, telling whether the entry has
    // sub-menus.
    public static final int HASNOCHILD = 0x00;
    public static final int HASCHILD = 0x01;

    // Captures a node's name, eCode and child flag when it is created, so serialization uses these
    // copies rather than the current Menu. level holds the digits of 1-based positions from the
    // root down, for example "132".
    static class MenuItem {
        public String level;
        public boolean hasChild;
        public String menuName;
        public String eCode;
        public Menu menu;

        public MenuItem(String level, Menu menu) {
            this.level = level;
            this.menu = menu;
            this.menuName = menu.getMenuName();
            this.eCode = menu.getECode();
            this.hasChild = !menu.isLeaf();
        }

        public static String getLevel(MenuItem item) {
            return item.level;
        }

        public static boolean hasChild(MenuItem item) {
            return item.hasChild;
        }

        public static String getMenuName(MenuItem item) {
            return item.menuName;
        }

        public static String getECode(MenuItem item) {
            return item.eCode;
        }

        public static Menu getMenu(MenuItem item) {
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

    // Non-root nodes in depth-first pre-order. This order becomes the payload order, and the list
    // size becomes menuNum.
    public List<MenuItem> container = new ArrayList<MenuItem>();
    // eCode-to-Menu lookup. A repeated eCode overwrites the earlier mapping, although container
    // still holds both nodes.
    public HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

    /**
     * 递归实现
     */
    private void collectItems(MenuItem menu) {
        // The root is walked but never stored, so its name and eCode never reach the payload.
        if (!MenuItem.getMenu(menu).isRoot()) {
            container.add(menu);
            menucontext.put(MenuItem.getMenu(menu).getECode(), MenuItem.getMenu(menu));
        }
        if (MenuItem.hasChild(menu)) {
            Menu[] subMenus = MenuItem.getMenu(menu).getSubMenu().toArray(new Menu[0]);
            int sn = 1;
            for (Menu subMenu : subMenus) {
                // At most nine children per node, keeping each level one digit. The throw happens
                // on the tenth child, after earlier siblings were already collected.
                if (sn > 9) {
                    throw new DeviceRTException(-105, "sub menu count should be below to 10!" + subMenus.length);
                }
                // The child's level is the parent's level plus its position. Under the root the
                // children get "1", "2" and so on; the second child of "1" gets "12", and its
                // first child "121".
                String subLev = (MenuItem.getLevel(menu) == null ? "" : MenuItem.getLevel(menu)) + (sn);
                MenuItem submenu = new MenuItem(subLev, subMenu);
                collectItems(submenu);
                sn++;
            }
        }
    }

    private byte[] serializeMenu() {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            for (MenuItem item : container) {
                // 编号
                String level = MenuItem.getLevel(item);
                // Right-pads with '0' to four digits, so "3" becomes "3000", before packing it as
                // BCD.
                level = ISOUtils.padright(level, 4, '0');
                out.write(ISOUtils.str2bcd(level, true));
                // 是否有子菜单
                out.write(MenuItem.hasChild(item) ? HASCHILD : HASNOCHILD);
                // 菜单名的字节长度及菜单名
                byte[] nameBuf = null;
                try {
                    nameBuf = MenuItem.getMenuName(item).getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "not support GBK?", e);
                }
                if (nameBuf.length > 20) {
                    throw new DeviceRTException(-105, "conotent length should be below to 20!" + nameBuf.length);
                }
                // Writes the GBK byte length as four BCD digits, such as 0010 for a 10-byte name,
                // then the bytes. The limit of 20 applies to encoded bytes, so fewer Chinese
                // characters fit than ASCII ones.
                out.write(ISOUtils.intToBCD(nameBuf.length, 4, true));
                out.write(nameBuf);
                // 处理码
                if (MenuItem.getECode(item).length() > 5) {
                    throw new DeviceRTException(-105, "eCode length be below to 5!" + MenuItem.getECode(item).length());
                }
                // Zero-pads the eCode on the left to five characters, so "7" becomes "00007", then
                // encodes it with the default charset. A null eCode raises NullPointerException,
                // which becomes error -105 below.
                out.write(ISOUtils.padleft(MenuItem.getECode(item), 5, '0').getBytes());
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


    // Shallow copy via HashMap.clone: the map itself is separate from menucontext, but the Menu
    // values are the same objects.
    public Map<String, Menu> getMenuContext() {
        Map<String, Menu> ret = (Map<String, Menu>) menucontext.clone();
        return ret;
    }

    // 菜单数量
    @InstructionField(description = "", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int menuNum;

    @InstructionField(description = "", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int timeout;

    @InstructionField(description = "", index = 2, maxLen = 1024, serializer = ByteArraySerializer.class)
    public byte[] menuPayload;
}
