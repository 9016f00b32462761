/*
 * Turns a byte stream into text line by line, and leaves the atom encoding and the line and atom
 * sizes to subclasses. Both drivers, encode and encodeBuffer, read blocks of bytesPerLine bytes
 * through readBlock and call encodeLinePrefix. They then pass each bytesPerAtom slice to
 * encodeAtom and finish with encodeLineSuffix. The byte-array and ByteBuffer overloads only wrap
 * their input as a stream. The PrintStream in out is shared state, so setOutputStream must run
 * before writeLineEnd, and both drivers set it first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class CharacterEncoder {
   /**
    * In this class only writeLineEnd writes through it, while encodeAtom and the hooks get the raw
    * stream.
    */
   public PrintStream out;

   public void setOutputStream(OutputStream output) throws IOException {
      this.out = new PrintStream(output);
   }

   // Like encode, but also writes a line end after the last line.
   public void encodeBuffer(InputStream input, OutputStream output) throws IOException {
      int chunkSize = this.bytesPerLine();
      byte[] buffer = new byte[chunkSize];
      this.setOutputStream(output);

      while(true) {
         int bytesRead = this.readBlock(input, buffer);
         // An empty block means the input was empty or ended exactly on a line boundary, so only
         // the suffix is written.
         if (bytesRead == 0) {
            this.encodeLineSuffix(output);
            return;
         }

         this.encodeLinePrefix(output, bytesRead);

         // The last atom of a block may be short; with bytesPerAtom 3 and 5 bytes read, atoms of 3
         // and 2 bytes are encoded. bytesPerAtom must be positive or this loop never ends.
         for(int offset = 0; offset < bytesRead; offset += this.bytesPerAtom()) {
            if (offset + this.bytesPerAtom() <= bytesRead) {
               this.encodeAtom(output, buffer, offset, this.bytesPerAtom());
            } else {
               this.encodeAtom(output, buffer, offset, bytesRead - offset);
            }
         }

         // Unlike encode, this writes a line end after every line, including a short final one.
         this.writeLineEnd(output);
         // readBlock fills the buffer unless the stream ends, so a short block is always the last
         // and no further read is needed.
         if (bytesRead < this.bytesPerLine()) {
            this.encodeLineSuffix(output);
            return;
         }
      }
   }

   /**
    * Ignores its argument and prints the line separator through out, so setOutputStream must have
    * been called first.
    */
   public void writeLineEnd(OutputStream output) throws IOException {
      this.out.println();
   }

   // Uses the backing array directly when it covers exactly the remaining bytes.
   private byte[] toByteArray(ByteBuffer bb) {
      byte[] array = null;
      if (bb.hasArray()) {
         array = bb.array();
         // Either branch leaves the position at the limit, so the buffer reads as consumed. In the
         // direct case the caller gets the buffer's own array rather than a copy.
         if (array.length == bb.capacity() && array.length == bb.remaining()) {
            ((Buffer) bb).position(bb.limit());
         } else {
            array = null;
         }
      }

      if (array == null) {
         array = new byte[bb.remaining()];
         bb.get(array);
      }

      return array;
   }

   public int readBlock(InputStream is, byte[] buffer) throws IOException {
      // Reads one byte at a time, so a count below buffer.length always means end of stream.
      for(int i = 0; i < buffer.length; ++i) {
         int c = is.read();
         if (c == -1) {
            return i;
         }

         buffer[i] = (byte)c;
      }

      return buffer.length;
   }

   public void encode(InputStream inStream, OutputStream outStream) throws IOException {
      int j = 0;
      byte[] tmpbuffer = new byte[this.bytesPerLine()];
      this.setOutputStream(outStream);

      while(true) {
         int numBytes = this.readBlock(inStream, tmpbuffer);
         if (numBytes == 0) {
            this.encodeLineSuffix(outStream);
            return;
         }

         this.encodeLinePrefix(outStream, numBytes);

         for(j = 0; j < numBytes; j += this.bytesPerAtom()) {
            if (j + this.bytesPerAtom() <= numBytes) {
               this.encodeAtom(outStream, tmpbuffer, j, this.bytesPerAtom());
            } else {
               this.encodeAtom(outStream, tmpbuffer, j, numBytes - j);
            }
         }

         // A short final line gets the suffix but no line end. A full line gets a line end before
         // the next read, so input that is an exact multiple of bytesPerLine still ends with one.
         if (numBytes < this.bytesPerLine()) {
            this.encodeLineSuffix(outStream);
            return;
         }

         this.writeLineEnd(outStream);
      }
   }

   public void encodeBuffer(byte[] data, OutputStream outStream) throws IOException {
      ByteArrayInputStream inStream = new ByteArrayInputStream(data);
      this.encodeBuffer(inStream, outStream);
   }

   public String encodeBufferToString(byte[] data) {
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      ByteArrayInputStream inStream = new ByteArrayInputStream(data);

      try {
         this.encodeBuffer(inStream, outStream);
      } catch (Exception e) {
         // Byte-array streams do not throw here, so any failure comes from a subclass and is
         // rethrown as an unchecked Error.
         throw new Error("CharacterEncoder.encodeBuffer internal error");
      }

      // Uses the platform default charset, whereas encodeToString decodes as ISO 8859-1.
      return outStream.toString();
   }

   public void encode(byte[] data, OutputStream outStream) throws IOException {
      ByteArrayInputStream inStream = new ByteArrayInputStream(data);
      this.encode(inStream, outStream);
   }

   public String encodeToString(byte[] data) {
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      ByteArrayInputStream inStream = new ByteArrayInputStream(data);

      try {
         this.encode(inStream, outStream);
         return outStream.toString("8859_1");
      } catch (Exception e) {
         throw new Error("CharacterEncoder.encode internal error");
      }
   }

   public void encodeBuffer(ByteBuffer bb, OutputStream outStream) throws IOException {
      this.encodeBuffer(this.toByteArray(bb), outStream);
   }

   public String encodeBufferToString(ByteBuffer bb) {
      return this.encodeBufferToString(this.toByteArray(bb));
   }

   public void encode(ByteBuffer bb, OutputStream outStream) throws IOException {
      this.encode(this.toByteArray(bb), outStream);
   }

   public String encodeToString(ByteBuffer bb) {
      return this.encodeToString(this.toByteArray(bb));
   }

   public abstract int bytesPerAtom();

   /**
    * Hook called before each line's atoms with that line's byte count; it does nothing by default.
    */
   public void encodeLinePrefix(OutputStream stream, int i) throws IOException {
   }

   public abstract void encodeAtom(OutputStream stream, byte[] data, int offset, int length) throws IOException;

   /**
    * Must be positive; with 0, readBlock returns 0 at once and only the suffix is written.
    */
   public abstract int bytesPerLine();

   public void encodeLineSuffix(OutputStream stream) throws IOException {
   }
}
