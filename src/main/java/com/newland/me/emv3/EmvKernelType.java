/*
 * Models EMV kernel types as instances keyed by an integer code, with equality and hashing based
 * on the code alone. Static factories return fresh lists of preset types in a fixed order. findIn
 * steps from one type to the next type in such a list.
 */
package com.newland.me.emv3;

import java.util.ArrayList;
import java.util.List;

public class EmvKernelType {
    public static EmvKernelType CONTACT = new EmvKernelType(0);
    public static EmvKernelType MAGNETIC = new EmvKernelType(1);
    public static EmvKernelType CONTACTLESS = new EmvKernelType(2);
    public static EmvKernelType QPBOC = new EmvKernelType(3);
    public static EmvKernelType FULL_EMV = new EmvKernelType(4);
    public static EmvKernelType LEGACY = new EmvKernelType(5);
    public static EmvKernelType BASIC = new EmvKernelType(6);
    public static EmvKernelType SIMPLE = new EmvKernelType(7);
    public static EmvKernelType MANUAL = new EmvKernelType(8);

    /**
     * Public and mutable; changing it after an instance is put in a hash set or map breaks
     * lookups, since hashCode returns it.
     */
    public int code;

    public EmvKernelType(int code) {
        this.code = code;
    }

    public static List<EmvKernelType> getStandardTypes()
    {
        // A new list on each call, so a caller may modify it without affecting other callers.
        List<EmvKernelType> types = new ArrayList<EmvKernelType>();
        types.add(CONTACT);
        types.add(MAGNETIC);
        types.add(CONTACTLESS);
        types.add(FULL_EMV);
        return types;
    }
    public static List<EmvKernelType> getLegacyTypes()
    {
        List<EmvKernelType> types = new ArrayList<EmvKernelType>();
        types.add(CONTACT);
        types.add(MAGNETIC);
        types.add(FULL_EMV);
        return types;
    }

    public static List<EmvKernelType> getBasicTypes()
    {
        List<EmvKernelType> types = new ArrayList<EmvKernelType>();
        types.add(CONTACT);
        types.add(CONTACTLESS);
        return types;
    }

    public static List<EmvKernelType> getQuickTypes() {
        List<EmvKernelType> types = new ArrayList<EmvKernelType>();
        types.add(CONTACT);
        types.add(MANUAL);
        return types;
    }
    
    /**
     * Returns the entry that follows the matching type in the list, or null if there is none.
     */
    public EmvKernelType findIn(List<EmvKernelType> supportsTypes){
    	
    	// Example with the standard list [CONTACT, MAGNETIC, CONTACTLESS, FULL_EMV]: CONTACTLESS
    	// matches on the third step, leaving i at 3, so FULL_EMV is returned. FULL_EMV leaves i at
    	// 4, equal to the size, so the result is null. Matching is by code, so a separately built
    	// instance with the same code works too.
    	int i=0;
    	for(EmvKernelType t:supportsTypes){
    		i++;
    		if(t.code==this.code){
    			break;
    		}
    	}
    	if(i<supportsTypes.size()){
    		return supportsTypes.get(i);
    	}else{
    		return null;
    	}
    }
    @Override
    public boolean equals(Object obj) {
    	if(obj==this)return true;
    	if(!(obj instanceof EmvKernelType))return false;
    	return (((EmvKernelType)obj).code==this.code);
    }
    
    @Override
    public int hashCode() {
    	return this.code;
    }
}
