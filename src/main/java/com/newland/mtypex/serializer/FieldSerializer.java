package com.newland.mtypex.serializer;

/**
 * The field codec under the name its implementers use.
 */
public interface FieldSerializer extends Serializer {
}
