package com.newland.mpos.payswiff.me.command;

import com.newland.mtypex.spec.MessageAdapter;

/**
 * The plain frame: the command goes out as it is, with no envelope.
 */
public class DefaultMessageAdapter implements MessageAdapter {
}
