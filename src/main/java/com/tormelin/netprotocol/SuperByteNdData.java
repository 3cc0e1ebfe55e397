package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

/**
 * Base of the binary (ACT) responses. A response is the NetReader header (length, result,
 * request id, message, action id, session id), then the seconds the data may be cached
 * (nextUpdateTimeSpan), then the body each subclass reads in parseBody. A response that fails the
 * header check gets its result and message and an empty body, so its lists are empty, not null.
 * Subclass fields must have no initializers: parsing runs in the constructor of BaseNdData.
 */
public abstract class SuperByteNdData extends BaseNdData {
	protected static final long serialVersionUID = 1L;

	public int nextUpdateTimeSpan;

	public SuperByteNdData(byte[] netData) {
		super(netData);
	}

	@Override
	void parseData(byte[] netData) {
		NetReader reader = new NetReader(netData);
		if (netData != null && reader.check()) {
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
			nextUpdateTimeSpan = reader.readInt();
		} else {
			resultState = netData != null && reader.getResult() != 0 ? reader.getResult() : RESULT_SERVER_RESPONSE_ERROR;
			errMsg = reader.getErrorMsg();
			reader = new NetReader(new byte[0]);
		}
		try {
			parseBody(reader);
		} catch (RuntimeException e) {
			// a body shorter than its counts and record lengths say
			e.printStackTrace();
			resultState = RESULT_SERVER_RESPONSE_ERROR;
		}
	}

	/** Reads the body; a failed response comes with an empty reader, whose reads give 0 and "". */
	protected abstract void parseBody(NetReader reader);
}
