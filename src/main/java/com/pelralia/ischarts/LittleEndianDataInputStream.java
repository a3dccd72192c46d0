/*
 * Reads little-endian values by reading them big-endian through a DataInputStream and reversing
 * their bytes; single bytes and byte arrays pass through unchanged.
 */
package com.pelralia.ischarts;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian binary data files (bars, sentiment, breakout and reliability records).
 */
class LittleEndianDataInputStream extends FilterInputStream
{
	private final DataInputStream m_data;

	LittleEndianDataInputStream(InputStream in)
	{
		super(new DataInputStream(in));
		m_data = (DataInputStream) this.in;
	}

	public void readFully(byte[] b) throws IOException
	{
		m_data.readFully(b);
	}

	public byte readByte() throws IOException
	{
		return m_data.readByte();
	}

	public int readUnsignedShort() throws IOException
	{
		// Bytes 0x34 0x12 read as 0x3412, reverse to 0x1234 and give 4660; the result is always 0
		// to 65535.
		return Short.toUnsignedInt(Short.reverseBytes(m_data.readShort()));
	}

	public int readInt() throws IOException
	{
		return Integer.reverseBytes(m_data.readInt());
	}

	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}
}
