/*
 * Reads a link record: a type byte and a point count, then a circle as centre and radius shorts
 * for type 1, or m_PointNum x/y short pairs for type 2. A jump id and a length-prefixed string
 * follow. Other type values read no point data. skip walks the same layout using byte counts
 * instead of parsing.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LinkerLayer extends BaseLayer {

	protected byte m_Type;
	protected short m_PointNum;
	public RoundPoints m_RoundPoint;
	public List<SquerePoints> m_SquerePoint;
	protected short m_Jump;
	protected String m_Url;

	@Override
	public boolean read(RandomFileReader reader, int version, boolean reserve) throws IOException {
		m_Type = reader.readByte();
		m_PointNum = reader.readShort();
		int i;
		SquerePoints sp;
		if (m_Type == 1) {
			// Reuses an existing RoundPoints object rather than replacing it.
			if (m_RoundPoint == null) {
				m_RoundPoint = new RoundPoints();
			}
			m_RoundPoint.m_X = reader.readShort();
			m_RoundPoint.m_Y = reader.readShort();
			m_RoundPoint.m_R = reader.readShort();
		} else if (m_Type == 2) {
			m_SquerePoint = new ArrayList<SquerePoints>(m_PointNum);
			for (i = 0; i < m_PointNum; i++) {
				sp = new SquerePoints();
				sp.m_X = reader.readShort();
				sp.m_Y = reader.readShort();
				m_SquerePoint.add(sp);
			}
		}
		m_Jump = reader.readShort();

		int length = reader.readShort();
		m_Url = readStr(reader, length, version);
		return true;
	}
	
	@Override
	public void skip(RandomFileReader reader) throws IOException {
		m_Type = reader.readByte();
		m_PointNum = reader.readShort();
		if (m_Type == 1) {
			// Type 1 covers three shorts (6 bytes); type 2 covers 4 bytes per point.
			reader.skipBytes(6);
		} else if (m_Type == 2) {
			reader.skipBytes(4 * m_PointNum);
		}
		// Jump id short.
		reader.skipBytes(2);
		int length = reader.readShort();
		reader.skipBytes(length);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		m_SquerePoint = null;
		m_Url = null;
	}
	
}
