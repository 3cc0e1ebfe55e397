package com.tormelin.netprotocol;

/** Constants of the reader's protocol. */
public class NdDataConst {

	/** The readuserdo_type of an ndaction:readuserdo link. */
	public enum FrameUserDoType {
		UNKNOWN(-1),
		CHAPTER(1),
		BATCH(10),
		FAVORITE(3),
		COMMEND(4),
		FLOWER(5),
		EGG(6),
		SNOOTY(7),
		OUTER_UP(8),
		SGIN_IN(9),
		AUTO_PAY(2),
		REWARD(11),
		REWARD_COMMENT(12),
		COMMENT(13),
		COMMENT_NEW(14),
		REVERT_COMMENT(15),
		REVERT_REVERT(16),
		OUTER_COMMENT(17),
		SEND_PRESENT(18),
		SEND_GIFT(19),
		TICKET(20),
		HASTEN(21),
		FEEDBACK(22),
		SEARCH_FILTER(23),
		GET_CM_CONTENT(24);

		public final int value;

		FrameUserDoType(int value) {
			this.value = value;
		}

		/** The type of a readuserdo_type value; UNKNOWN for anything else. */
		public static FrameUserDoType toFrameUserDoType(String value) {
			try {
				int v = Integer.parseInt(value);
				for (FrameUserDoType type : values()) {
					if (type.value == v) {
						return type;
					}
				}
			} catch (Exception e) {
			}
			return UNKNOWN;
		}
	}
}
