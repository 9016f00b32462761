package com.newland.me.codec;

/**
 * Date field under this dialect's name.
 */
public class DateType extends com.newland.trade.message.codec.DateSerializer {
}
