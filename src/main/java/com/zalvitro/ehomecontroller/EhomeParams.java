/*
 * Holds one room's settings: a title, a status byte, item names with one flag byte per item, and
 * an optional tag, passed between activities as a Parcelable. The update and set-at methods change
 * a field only when the new value differs, and return whether anything changed. syncStatus derives
 * the status from the flags, while setAllStatus pushes a status down to every flag. writeToParcel
 * and EhomeParamsCreator must use the same field order.
 */
package com.zalvitro.ehomecontroller;

import android.os.Parcel;
import android.os.Parcelable;

class EhomeParams implements Parcelable {
    private byte status;
    private String title;
    private String[] values;
    private byte[] flags;
    /**
     * Item count given at construction; it is written first to the parcel so the creator can size
     * the arrays before reading them.
     */
    private final int count;
    private String tag;

    public EhomeParams(int count)
    {
	this.count=count;
	this.tag=null;
    }

    /**
     * Falls back to 49 when no flags are set or the index is past the end, so callers still get a
     * value for items beyond the stored array.
     */
    final public byte byteAt(int index)
    { return (this.flags==null || index>=this.flags.length)?(byte)49:this.flags[index]; }

    public final String getTitle() { return title; }
    public final void setStatus(byte status) { this.status=status; }
    public final void setTitle(String title) { this.title=title; }
    public final void setFlags(byte[] flags) { this.flags=flags; }
    public final void setValues(String[] values) { this.values=values; }

    final public boolean setFlagAt(int index, byte value)
    {
	boolean result=false;
	if(this.flags!=null &&
	   index<this.flags.length && this.flags[index]!=value)
	    {
		this.flags[index]=value;
		result=true;
	    }
	return result;
    }

    final public boolean setValueAt(int index, String value)
    {
	boolean result=false;
	if(this.values!=null &&
	   index<this.values.length && !(this.values[index].equals(value)))
	    {
		this.values[index]=value;
		result=true;
	    }
	return result;
    }

    final public byte getStatus() { return this.status; }

    /**
     * Returns false without touching the flags when the status already matches, so flags that
     * differ from an unchanged status stay as they are.
     */
    final public boolean setAllStatus(byte status){
	boolean result=false;
	if(this.status!=status)
	    {
		this.status=status;
		result=true;
		if(flags!=null)
		    {
			for(int i=0;i<flags.length;i++)
			    flags[i]=status;
		    }
	    }

	return result;
    }

    final public boolean updateTitle(String newtitle)
    {
	boolean result=false;
	if(title==null || !title.equals(newtitle))
	    {
		title=newtitle;
		result=true;
	    }

	return result;
    }

    final public void setTag(String tag)
    { this.tag=tag; }

    final public String[] getValues()
    { return values; }

    /**
     * With status 48, any flag equal to 49 raises the status to 49; with any other status, it
     * drops to 48 only when no flag is 49. Example: status 49 and flags {48, 48} give status 48
     * and true. Null flags return false.
     */
    final public boolean syncStatus()
    {
	boolean result=false;

	if(this.flags!=null)
	    {
		if(this.status==48)
		    {
			// search for any on
			for(int i=0;i<this.flags.length;i++)
			    {
				if(this.flags[i]==49)
				    {
					result=true;
					this.status=49;
					break;
				    }
			    }
		    }
		else
		    {
			// switch off only when no flag is on
			result=true;
			for(int i=0;i<this.flags.length;i++)
			    {
				if(this.flags[i]==49)
				    {
					result=false;
					break;
				    }
			    }
			if(result)
			    this.status=48;
		    }
	    }
	return result;
    }

    /**
     * Also reports a change when the stored tag is null, even if the new tag is null too.
     */
    final public boolean updateTag(String tag)
    {
	boolean result=false;
	if(this.tag!=null && this.tag.equals(tag))
	    {
	    }
	else
	    {
		this.tag=tag;
		result=true;
	    }

	return result;
    }

    public int describeContents() { return 0; }

    final public byte[] getFlags() { return this.flags; }

    final public String getTag()
    { return this.tag; }

    final public static Parcelable.Creator CREATOR=new EhomeParamsCreator();

    public void writeToParcel(Parcel out, int flags)
    {
	out.writeInt(this.count);
	out.writeString(this.title);
	out.writeByte(this.status);
	out.writeStringArray(this.values);
	out.writeByteArray(this.flags);
	out.writeString(this.tag);
    }
}
