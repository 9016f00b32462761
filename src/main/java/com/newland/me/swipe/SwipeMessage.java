/*
 * Declares a message tagged with the two bytes 0x1d 0x08 and linked through that annotation to an
 * empty body class that holds only a serialization ID.
 */
package com.newland.me.swipe;

import com.newland.mtypex.c.c;
import com.newland.mtypex.c.d;
import com.newland.mtypex.c.l;
import com.newland.mtypex.d.b;

@d(a = {(byte) 0x1d, (byte) 0x08}, b = SwipeMessage.RequestBody.class)
public class SwipeMessage extends b {

    @l
    public static final class RequestBody extends c {

        /**
         * 序列化ID
         */
        public static final long serialVersionUID = -4351088268290398302L;
    }
}
