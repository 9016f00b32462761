/*
 * Serializes command objects into a frame code and data bytes, and fills response objects from
 * reply bytes, entirely by reflection over whichever annotation dialect a class uses. frameCode
 * and frameData first ask envelopeOf whether the command travels inside another. encode then walks
 * the list from fields() and lets each FieldSpec produce fixed-width or BCD-length-prefixed bytes,
 * while decode builds the response through its no-argument constructor and decodeInto hands each
 * FieldSpec the running read position. Every annotation lookup goes through element, which
 * tolerates missing names. Nothing is cached: field lists and codec instances are rebuilt on every
 * call.
 */
package com.newland.mtypex;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.convert.FieldConverter;
import com.newland.mtypex.serializer.Serializer;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The one engine behind every command dialect: reads the annotations of a command and writes its
 * code and payload, and reads a reply into the response object.
 * <p>
 * The dialects name the same things differently, so the annotation elements are read by name:
 * <ul>
 * <li>command code: code, commandCode, command, cmdCode, cmd, value, a;</li>
 * <li>response class: responseClass, response, commandResponse, resp, rspCls, b;
 * intermediate reply class: intermediate, commandKeyValResponse;</li>
 * <li>field: index/order/b (order on the wire; ties keep declaration order), maxLen/maxLength/length/d,
 * minLen/minLength/e, fixLen/fixedLen/fixedLength, serializer/codec/converter/h, padding,
 * align/alignment.</li>
 * </ul>
 * Ties keep the order reflection gives the fields: declaration order on the JVM, name order in a
 * dex file; the two agree for every tie in this code (unusedSpace/usedSpace, aes/crc).
 * A field has a fixed width when fixLen is set, when min and max are equal, or when it holds a
 * number, boolean, enum or date (its width is then the given length). A short fixed value is
 * padded with the padding byte, before the data, or after it with RIGHT alignment. Any other
 * field is variable: like the hand-built payloads of EmvTransControllerImpl and MenuDownload,
 * this engine puts a 2-byte BCD length before variable data.
 * <p>
 * A command that goes inside an envelope command (a hook of {@link AbstractCommand} returns one)
 * is sent as the envelope's code with the inner code and payload as data; the reply is read into
 * the inner command's response.
 */
public final class PacketCodec {

	/**
	 * Each array is tried in order, and the first name present with the expected type and a
	 * non-default value wins.
	 */
	private static final String[] CODE = { "code", "commandCode", "command", "cmdCode", "cmd", "value", "a" };
	private static final String[] RESPONSE = { "responseClass", "response", "commandResponse", "resp", "rspCls", "b" };
	private static final String[] INTERMEDIATE = { "intermediate", "commandKeyValResponse" };
	/**
	 * "b" is also in RESPONSE; the type filter in element tells the two apart, since a command
	 * annotation's b is a Class and a field annotation's b is an int.
	 */
	private static final String[] INDEX = { "index", "order", "b" };
	private static final String[] MAX = { "maxLen", "maxLength", "length", "d" };
	private static final String[] MIN = { "minLen", "minLength", "e" };
	private static final String[] FIX = { "fixLen", "fixedLen", "fixedLength" };
	private static final String[] CODEC = { "serializer", "codec", "converter", "h" };
	private static final String[] ALIGN = { "align", "alignment" };

	private PacketCodec() {
	}

	/** The code the frame carries: the envelope's code where the command goes inside one. */
	public static byte[] frameCode(Object command) {
		Object envelope = envelopeOf(command);
		return getCode(envelope != null ? envelope : command);
	}

	/** The data the frame carries. */
	public static byte[] frameData(Object command) {
		Object envelope = envelopeOf(command);
		if (envelope == null) {
			return encode(command);
		}
		// Layout is the envelope payload, then the inner code, then the inner payload: an envelope
		// with no fields, inner code 1A 01 and payload P give 1A 01 P.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = encode(envelope);
		out.write(head, 0, head.length);
		byte[] code = getCode(command);
		out.write(code, 0, code.length);
		byte[] payload = encode(command);
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}

	/** The envelope command a command travels in, or null. */
	public static Object envelopeOf(Object command) {
		if (!(command instanceof AbstractCommand)) {
			return null;
		}
		AbstractCommand c = (AbstractCommand) command;
		// The array is built first, so all five hooks always run; the first one that returns an
		// AbstractCommand is the envelope.
		for (Object o : new Object[] { c.createMessage(), c.newResponseContainer(), c.createTrade(), c.createFormat(),
				c.newResponse() }) {
			if (o instanceof AbstractCommand) {
				return o;
			}
		}
		return null;
	}

	public static byte[] getCode(Object command) {
		Annotation a = commandAnnotation(command.getClass());
		byte[] code = a == null ? null : (byte[]) element(a, CODE, byte[].class);
		// An empty code counts as unset in element, so a class whose annotation keeps the default
		// code is rejected here.
		if (code == null) {
			throw new IllegalArgumentException(command.getClass().getName() + " has no command code");
		}
		return code;
	}

	public static Class<?> getResponseClass(Object command) {
		Annotation a = commandAnnotation(command.getClass());
		return a == null ? null : (Class<?>) element(a, RESPONSE, Class.class);
	}

	public static Class<?> getIntermediateClass(Object command) {
		Annotation a = commandAnnotation(command.getClass());
		return a == null ? null : (Class<?>) element(a, INTERMEDIATE, Class.class);
	}

	/** The payload: the annotated fields in wire order. */
	public static byte[] encode(Object object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (FieldSpec f : fields(object.getClass())) {
			try {
				byte[] b = f.encode(object);
				out.write(b, 0, b.length);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot encode " + f.field, e);
			}
		}
		return out.toByteArray();
	}

	/** Reads the reply data of command into a new object of its response class. */
	public static Object decodeResponse(Object command, byte[] data, int offset, int len) {
		return decode(getResponseClass(command), data, offset, len);
	}

	public static <T> T decode(Class<T> type, byte[] data, int offset, int len) {
		try {
			// Needs a no-argument constructor of any visibility, since setAccessible lets a
			// private one be used.
			Constructor<T> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			T target = c.newInstance();
			decodeInto(target, data, offset, len);
			return target;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + type.getName(), e);
		}
	}

	/** Fills the annotated fields of target from data; fields past the end of the data stay as they are. */
	public static void decodeInto(Object target, byte[] data, int offset, int len) {
		int pos = offset;
		int end = offset + len;
		for (FieldSpec f : fields(target.getClass())) {
			// Running out of data ends decoding quietly: later fields keep their constructor
			// values, and with len 0 nothing is set at all.
			if (pos >= end) {
				break;
			}
			try {
				pos = f.decode(target, data, pos, end);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot decode " + f.field, e);
			}
		}
	}

	private static Annotation commandAnnotation(Class<?> type) {
		// The class is searched before its superclasses, through declared annotations only, so the
		// nearest annotation carrying a non-empty code wins.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Annotation a : c.getDeclaredAnnotations()) {
				if (element(a, CODE, byte[].class) != null) {
					return a;
				}
			}
		}
		return null;
	}

	/** The first element of a among names that has the given type and a value other than its default. */
	private static Object element(Annotation a, String[] names, Class<?> type) {
		for (String n : names) {
			try {
				// A dialect that lacks the name throws NoSuchMethodException, which is caught
				// below, and the next name is tried.
				Method m = a.annotationType().getMethod(n);
				if (!type.isAssignableFrom(m.getReturnType()) && !(type == int.class && m.getReturnType() == int.class)) {
					continue;
				}
				Object v = m.invoke(a);
				// Empty arrays, Void.class, 0 and the empty string all count as unset, so an
				// explicit 0 cannot be told apart from a missing element.
				if (v instanceof byte[] && ((byte[]) v).length == 0 || v == Void.class || Integer.valueOf(0).equals(v)
						|| "".equals(v)) {
					continue;
				}
				return v;
			} catch (NoSuchMethodException e) {
				// this dialect spells it otherwise
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	private static int intElement(Annotation a, String[] names) {
		Object v = element(a, names, int.class);
		return v == null ? 0 : (Integer) v;
	}

	private static List<FieldSpec> fields(Class<?> type) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			// Superclasses go first, so inherited fields come before the subclass's own fields
			// before sorting.
			chain.add(0, c);
		}
		List<FieldSpec> specs = new ArrayList<FieldSpec>();
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				// A field counts only when one of its annotations names a codec class; the first
				// such annotation is used, and static fields never count.
				for (Annotation a : f.getDeclaredAnnotations()) {
					if (element(a, CODEC, Class.class) != null) {
						specs.add(new FieldSpec(f, a));
						break;
					}
				}
			}
		}
		// a stable sort: equal indexes keep their declaration order
		Collections.sort(specs, new Comparator<FieldSpec>() {
			@Override
			public int compare(FieldSpec x, FieldSpec y) {
				// Example: a with index 2, then b and c with index 1, sort to b, c, a.
				return Integer.compare(x.index, y.index);
			}
		});
		return specs;
	}

	private static final class FieldSpec {
		final Field field;
		final int index;
		final int max;
		final int width;
		final byte padding;
		final boolean padRight;
		final Class<?> codec;

		FieldSpec(Field field, Annotation a) {
			this.field = field;
			field.setAccessible(true);
			index = intElement(a, INDEX);
			max = intElement(a, MAX);
			int min = intElement(a, MIN);
			int fix = intElement(a, FIX);
			// Width rules: fixLen 8 gives 8; min 4 with max 4 gives 4; an int with max 4 gives 4;
			// a String with max 20 stays variable at -1.
			if (fix > 0) {
				width = fix;
			} else if (min > 0 && min == max) {
				width = max;
			} else if (isScalar(field.getType())) {
				width = max > 0 ? max : min;
			} else {
				width = -1;
			}
			// Padding is read only under the exact name padding, and is 0x00 when unset.
			padding = (byte) intElement(a, new String[] { "padding" });
			boolean right = false;
			// Every alignment name is checked, and any enum constant named RIGHT sets padRight,
			// whatever enum type the dialect declares.
			for (String n : ALIGN) {
				Object align = element(a, new String[] { n }, Enum.class);
				right |= align != null && "RIGHT".equals(((Enum<?>) align).name());
			}
			padRight = right;
			codec = (Class<?>) element(a, CODEC, Class.class);
		}

		private static boolean isScalar(Class<?> t) {
			return t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t.isEnum()
					|| Date.class.isAssignableFrom(t);
		}

		private Object newCodec() throws Exception {
			Constructor<?> c = codec.getDeclaredConstructor();
			c.setAccessible(true);
			Object o = c.newInstance();
			// Only fixed-width fields pass their width, and only to a codec with a public
			// setLength(int); other codecs keep their own width.
			if (width > 0) {
				try {
					o.getClass().getMethod("setLength", int.class).invoke(o, width);
				} catch (NoSuchMethodException e) {
					// the codec has its own width
				}
			}
			return o;
		}

		byte[] encode(Object owner) throws Exception {
			Object value = field.get(owner);
			byte[] b;
			if (value == null) {
				b = new byte[0];
			} else {
				// Byte and Short values are widened to Integer first, so codecs see only the wider
				// type.
				if (value instanceof Byte || value instanceof Short) {
					value = ((Number) value).intValue();
				}
				Object c = newCodec();
				// The codec interfaces are tried in this order; a class that implements none of
				// them is cast to com.newland.mtypex.e.b.
				if (c instanceof Serializer) {
					b = ((Serializer) c).serialize(value);
				} else if (c instanceof FieldCodec) {
					b = ((FieldCodec) c).encode(value);
				} else if (c instanceof FieldConverter) {
					b = ((FieldConverter) c).encode(value);
				} else {
					b = ((com.newland.mtypex.e.b) c).a(value);
				}
				if (b == null) {
					b = new byte[0];
				}
			}
			// Variable fields get a two-byte BCD length: 5 bytes of data go out as 00 05 then the
			// data, and 123 bytes as 01 23; max is enforced only when set.
			if (width < 0) {
				if (max > 0 && b.length > max) {
					throw new IllegalArgumentException(field + " longer than " + max + " bytes: " + b.length);
				}
				byte[] r = new byte[2 + b.length];
				System.arraycopy(ISOUtils.intToBCD(b.length, 4, true), 0, r, 0, 2);
				System.arraycopy(b, 0, r, 2, b.length);
				return r;
			}
			// Fixed fields: with width 4 and padding 0x20, data 31 32 becomes 20 20 31 32, or 31
			// 32 20 20 when padRight is set.
			if (b.length > width) {
				throw new IllegalArgumentException(field + " longer than " + width + " bytes: " + b.length);
			}
			byte[] r = new byte[width];
			Arrays.fill(r, padding);
			System.arraycopy(b, 0, r, padRight ? 0 : width - b.length, b.length);
			return r;
		}

		int decode(Object owner, byte[] data, int pos, int end) throws Exception {
			int len = width;
			if (len < 0) {
				// The two length bytes are read as four BCD digits: 00 05 gives 5, and the data
				// starts right after them.
				len = Integer.parseInt(ISOUtils.bcd2str(data, pos, 4, true));
				pos += 2;
			}
			// A length that runs past the end of the reply throws instead of reading into the next
			// bytes or off the array.
			if (pos + len > end) {
				throw new IllegalArgumentException(field + " needs " + len + " bytes, reply has " + (end - pos));
			}
			// The codec receives the full fixed width, padding included; nothing here removes the
			// padding.
			Object c = newCodec();
			Object v;
			if (c instanceof Serializer) {
				v = ((Serializer) c).deserialize(data, pos, len);
			} else if (c instanceof FieldCodec) {
				v = ((FieldCodec) c).decode(data, pos, len);
			} else if (c instanceof FieldConverter) {
				v = ((FieldConverter) c).decode(data, pos, len);
			} else {
				v = ((com.newland.mtypex.e.b) c).a(data, pos, len);
			}
			// convert adapts number types first, because field.set will not narrow a Long into an
			// int field.
			field.set(owner, convert(v, field.getType()));
			return pos + len;
		}

		/** Number widening and narrowing between what a codec gives and what the field holds. */
		private static Object convert(Object v, Class<?> t) {
			// Non-numbers, and numbers for other field types, pass through unchanged; for example,
			// a codec's Long 7 for an int field becomes Integer 7.
			if (!(v instanceof Number)) {
				return v;
			}
			Number n = (Number) v;
			if (t == int.class || t == Integer.class) {
				return n.intValue();
			} else if (t == long.class || t == Long.class) {
				return n.longValue();
			} else if (t == short.class || t == Short.class) {
				return n.shortValue();
			} else if (t == byte.class || t == Byte.class) {
				return n.byteValue();
			}
			return v;
		}
	}
}
