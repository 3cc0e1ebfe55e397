/*
 * Response type for entries with a name, author, image, ticket count, time and link. parseData
 * ignores its bytes, so a parsed object keeps only the fields inherited from BaseNdData. Entry is
 * an inner, non-static class, so each Entry needs an enclosing NdMonthTicketData instance to be
 * created.
 */
package com.tormelin.netprotocol;

public class NdMonthTicketData extends BaseNdData {

	@Override
	void parseData(byte[] netData) {
	}

	public class Entry {
		public String resName;
		public String author;// 作者
		public String resImg;
		public int ticketCount;
		public String addTime;
		public String actionUrl;

		/**
		 * Uses addTime, resName, author and ticketCount, the same fields equals compares, so equal
		 * entries get equal hashes.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((addTime == null) ? 0 : addTime.hashCode());
			result = prime * result + ((resName == null) ? 0 : resName.hashCode());
			   result = prime * result + ((author == null) ? 0 : author.hashCode());
			result = prime * result + ticketCount;
			return result;
		}

		/**
		 * resImg and actionUrl are not compared, so two entries that differ only in image or link
		 * count as equal, for example inside a HashSet. The getClass check means a subclass
		 * instance is never equal to a plain Entry.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Entry other = (Entry) obj;
			if (addTime == null) {
				if (other.addTime != null)
					return false;
			} else if (!addTime.equals(other.addTime))
				return false;
			if (resName == null) {
				if (other.resName != null)
					return false;
			} else if (!resName.equals(other.resName))
				return false;
			if (ticketCount != other.ticketCount)
				return false;
			if (author == null) {
				if (other.author != null)
					return false;
			} else if (!author.equals(other.author))
				return false;
			return true;
		}

		public String toString() {
			StringBuilder result = new StringBuilder();
			result.append("resName: ");
			result.append(resName);
			result.append(", ticketCount: ");
			result.append(ticketCount);
			result.append(", resImg: ");
			result.append(resImg);
			result.append(", addTime: ");
			result.append(addTime);
			result.append(", actionUrl: ");
			result.append(actionUrl);
			result.append(", author: ");
			result.append(author);
			return result.toString();
		}

		private NdMonthTicketData getOuterType() {
			return NdMonthTicketData.this;
		}
	}

}
