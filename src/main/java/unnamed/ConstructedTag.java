/*
 * Models a TLV element that holds child elements and whose value is the concatenation of their
 * encodings. find and findAll compare raw tag bytes against direct children only, so grandchildren
 * are never matched. getValue rebuilds the bytes from the children on every call. toString prints
 * each child between a start and an end tag line, so constructed children appear as nested blocks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ConstructedTag
extends TlvElement
{
  /**
   * The list passed to the constructor is stored as is, so later changes to it show up in
   * getChildren, find and getValue.
   */
  private final List<TlvElement> children;
  
  public ConstructedTag(Tag paramTag, List<TlvElement> paramList)
  {
    super(paramTag);
    this.children = paramList;
  }
  
  @Override
  public TlvElement find(Tag paramTag)
  {
    Iterator localIterator = this.children.iterator();
    while (localIterator.hasNext())
    {
      TlvElement localTlvElement = (TlvElement)localIterator.next();
      // The first child in list order with equal tag bytes wins; null means no direct child
      // matched.
      if (Arrays.equals(localTlvElement.getTag().getBytes(), paramTag.getBytes())) {
        return localTlvElement;
      }
    }
    return null;
  }
  
  @Override
  public List<TlvElement> getChildren()
  {
    return this.children;
  }
  
  @Override
  public List<TlvElement> findAll(Tag paramTag)
  {
    // A fresh list, empty when nothing matches, keeping the children's order.
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.children.iterator();
    while (localIterator.hasNext())
    {
      TlvElement localTlvElement = (TlvElement)localIterator.next();
      if (Arrays.equals(localTlvElement.getTag().getBytes(), paramTag.getBytes())) {
        localArrayList.add(localTlvElement);
      }
    }
    return localArrayList;
  }
  
  @Override
  public byte[] getValue()
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    Iterator localIterator = this.children.iterator();
    while (localIterator.hasNext())
    {
      TlvElement localTlvElement = (TlvElement)localIterator.next();
      try
      {
        // Children are written in list order; an empty child list gives an empty array.
        byte[] tlvData = localTlvElement.getEncoded();
        localByteArrayOutputStream.write(tlvData);
      }
      catch (IOException localIOException)
      {
        // OutputStream.write(byte[]) is declared to throw IOException, so the checked exception is
        // wrapped to fit getValue's signature.
        throw new RuntimeException(localIOException);
      }
    }
    return localByteArrayOutputStream.toByteArray();
  }
  
  @Override
  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("\nTag: ");
    localStringBuffer.append(getTag());
    localStringBuffer.append('\n');
    Iterator localIterator = this.children.iterator();
    while (localIterator.hasNext())
    {
      TlvElement localTlvElement = (TlvElement)localIterator.next();
      localStringBuffer.append(localTlvElement);
      localStringBuffer.append('\n');
    }
    localStringBuffer.append("End tag: ");
    localStringBuffer.append(getTag());
    localStringBuffer.append('\n');
    return localStringBuffer.toString();
  }
}
