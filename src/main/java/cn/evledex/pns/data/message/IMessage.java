package cn.evledex.pns.data.message;

public interface IMessage {
	public enum MessageType {
		NOTICE(1),

		NORAML(2),

		BROADCAST(3),

        COMPLEX(4),

		BROADCAST_HANLDED(0xFF & 31);

		final int id;

		MessageType(int id) {
			this.id = id;
		}

		public int value() {
			return id;
		}

		public static MessageType valueOf(byte enc) {
			switch (enc) {
			case 1:
				return NOTICE;
			case 2:
				return NORAML;
			case 3:
				return BROADCAST;
			case 4:
				return COMPLEX;
			case 31:
				return BROADCAST_HANLDED;
			default:
				return null;
			}
		}
	}
}
