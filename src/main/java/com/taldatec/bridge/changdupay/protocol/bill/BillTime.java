/*
 * Makes android.text.format.Time serializable by writing its public fields after the default
 * object data and reading them back in the same order. Java serialization runs the no-argument
 * Time constructor when reading, and readObject then overwrites each field with the stored value.
 */
package com.taldatec.bridge.changdupay.protocol.bill;

import android.text.format.Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//强制让Time对象变得可序列化
public class BillTime extends Time implements Serializable
{
	/**
	 * Changing this value makes previously written BillTime streams fail to deserialize.
	 */
	private static final long serialVersionUID = 8565316307685651132L;

	// Time is not Serializable, so its fields are written and read here.
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// BillTime declares no instance fields, so this writes no field values but keeps the
		// standard stream layout.
		out.defaultWriteObject();
		out.writeObject(timezone);
		out.writeBoolean(allDay);
		out.writeLong(gmtoff);
		// Nine ints go out in this order, and readObject must read them back in the same sequence;
		// reordering either side corrupts the values.
		for (int field : new int[] { second, minute, hour, monthDay, month, year, weekDay, yearDay, isDst })
			out.writeInt(field);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		timezone = (String) in.readObject();
		allDay = in.readBoolean();
		gmtoff = in.readLong();
		second = in.readInt();
		minute = in.readInt();
		hour = in.readInt();
		monthDay = in.readInt();
		month = in.readInt();
		year = in.readInt();
		weekDay = in.readInt();
		yearDay = in.readInt();
		isDst = in.readInt();
	}
}
