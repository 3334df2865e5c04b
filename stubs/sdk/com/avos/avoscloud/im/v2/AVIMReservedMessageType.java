// Stand-in for the LeanCloud IM AVIMReservedMessageType: the kinds of typed message.
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
	UnsupportedMessageType(0), TextMessageType(1), ImageMessageType(2), AudioMessageType(3), FileMessageType(4);

	private final int type;

	AVIMReservedMessageType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public static AVIMReservedMessageType getAVIMReservedMessageType(int type) {
		for (AVIMReservedMessageType t : values())
			if (t.type == type)
				return t;
		return UnsupportedMessageType;
	}
}
