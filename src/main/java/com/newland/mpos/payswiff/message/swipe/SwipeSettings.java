/*
 * Builds a command carrying four ints, each serialized by IntSerializer and placed in the message
 * by its index, 0 to 3. The constructor sets all four at once, and the Body reply adds nothing to
 * CommandResponse. The name labels describe beep count, beep frequency, time per beep and gap
 * between beeps.
 */
package com.newland.mpos.payswiff.message.swipe;

import com.newland.mpos.payswiff.me.protocol.serializer.IntSerializer;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.command.BaseCommand;

@CommandEntity(code = { 0x1d, 0x01 }, response = SwipeSettings.Body.class)
public class SwipeSettings extends BaseCommand{

    // Length and maxLength are both 2, fixing each of the four values at two bytes in the message.
    @CommandField(
    		name = "蜂鸣次数",
    		index = 0,
    		length = 2,
    		maxLength = 2,
    		serializer = IntSerializer.class)
    public int swipeCount;

    @CommandField(
    		name = "蜂鸣频率",
    		index = 1,
    		length = 2,
    		maxLength = 2,
    		serializer = IntSerializer.class)
    public int swipeFrequency;
    
    @CommandField(
    		name = "每次蜂鸣时间",
    		index = 2,
    		length = 2,
    		maxLength = 2,
    		serializer = IntSerializer.class)
    public int swipeTime;

    @CommandField(
    		name = "两次蜂鸣时间间隔",
    		index = 3,
    		length = 2,
    		maxLength = 2,
    		serializer = IntSerializer.class)
    public int swipeInterval;
    
    public SwipeSettings(int swipeCount, int swipeFrequency, int swipeTime, int swipeInterval) {
    	this.swipeCount = swipeCount;
    	this.swipeFrequency = swipeFrequency;
    	this.swipeTime = swipeTime;
    	this.swipeInterval = swipeInterval;
    }
    
    @ResponseEntity
    public static class Body extends CommandResponse {

    }
}
