/*
 * Holds the FieldRegistry that decoders name tags by; it is set once at construction and never
 * replaced.
 */
package com.raltevan.sdk.miura.emv.decoders;

import unnamed.FieldRegistry;

/**
 * What a decoder needs to know while it decodes: the tag definitions it names tags by.
 */
public class DecodeSession {
    private final FieldRegistry tagMetaData;

    public DecodeSession(FieldRegistry tagMetaData) {
        this.tagMetaData = tagMetaData;
    }

    public FieldRegistry getTagMetaData() {
        return tagMetaData;
    }
}
