/*
 * Rebuilds an EhomeParams from a parcel, reading fields in the order writeToParcel writes them;
 * the value and flag arrays are allocated from the leading count before being filled.
 */
package com.zalvitro.ehomecontroller;

import android.os.Parcel;
import android.os.Parcelable;

final class EhomeParamsCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel in)
	{
	    int count=in.readInt();
	    EhomeParams params=new EhomeParams(count);
	    params.setTitle(in.readString());
	    params.setStatus(in.readByte());
	    String[] values=new String[count];
	    in.readStringArray(values);
	    params.setValues(values);
	    byte[] flags=new byte[count];
	    in.readByteArray(flags);
	    params.setFlags(flags);
	    params.setTag(in.readString());

	    return params;
	}

    public final Object[] newArray(int size)
	{
	    return new EhomeParams[size];
	}
}
