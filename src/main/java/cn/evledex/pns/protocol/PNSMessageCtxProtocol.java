/*
 * Encodes and decodes a pushed message whose body layout grows with ver. Version 2 adds a uid and
 * a reserved field. Version 3 adds a 4-byte property word, a package name and a module byte, and
 * version 4 adds a url and a remind byte; the protoHas methods make these choices for both
 * directions. ver must be set before asBinaryBody, which first sizes data and then writes the
 * fields in order. unBinaryBody reads ver first from the last 4 bytes before len, then walks the
 * same order and checks every read with hasBytes.
 */
package cn.evledex.pns.protocol;

import android.text.TextUtils;

import cn.evledex.pns.util.ByteUtil;
import cn.evledex.pns.util.Utils;

public class PNSMessageCtxProtocol extends BinaryProtocol{

    private static final long serialVersionUID = 8828129479038973398L;

	private static final int VERSION_FOUR = 4;

	private static final int VERSION_THREE = 3;

	private static final int VERSION_TWO = 2;

	private static final int VERSION_ONE = 1;

    //信息属性;
	private boolean contentEncrypted;

    /**
     * Raw message content. It is copied with no length prefix in both directions, and its size is
     * whatever lies between the topic and the version.
     */
    private byte[] ctx;

    private byte pushMode;

    /**
     * Hex text that must decode to at least 12 bytes; asBinaryBody returns false when it is empty.
     */
    private String appId;

    private String uid;
    
    private String topic;


    private String msgId;
	
	//消息附加数据
	private  String reserved;
	
	//消息包名
	private  String pkgName;

    /**
     * Sent as a single byte from version 3 on.
     */
    private byte moduleNumber;
	
	//消息url
	private  String url;
	
	//消息提醒方式
	private  byte remindMode;
	
    public PNSMessageCtxProtocol() {
		super();
	}

	public PNSMessageCtxProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}

	/**
	 * @return the topic
	 */
	public String getTopic() {
		return topic;
	}

    /**
     * 版本3 起支持模块
     */
    public byte getModuleNumber() {
        return moduleNumber;
    }

    public void setModuleNumber(byte moduleNumber) {
        this.moduleNumber = moduleNumber;
    }
	/**
	 * @param topic the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * @return the ctx
	 */
	public byte[] getCtx() {
		return ctx;
	}

	/**
	 * @param ctx the ctx to set
	 */
	public void setCtx(byte[] ctx) {
		this.ctx = ctx;
	}

	/**
	 * @return the msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * @param msgId the msgId to set
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}


	/**
	 * @return the pushMode
	 */
	public byte getPushMode() {
		return pushMode;
	}

	/**
	 * @param pushMode the pushMode to set
	 */
	public void setPushMode(byte pushMode) {
		this.pushMode = pushMode;
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

    /**
     * @return 原消息体是否加密，false：原字节数组;true:加密结果
     */
	public boolean isContentEncrypted() {
		return contentEncrypted;
	}

    /**
     * @param contentEncrypted 消息内容是否是加密信息，false：原字节数组;true:加密结果
     */
	public void setContentEncrypted(boolean contentEncrypted) {
		this.contentEncrypted = contentEncrypted;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte getRemindMode() {
		return remindMode;
	}

	public void setRemindMode(byte remindMode) {
		this.remindMode = remindMode;
	}

	@Override
	public boolean asBinaryBody() {
        // A first pass adds the sizes of the variable fields into contentLen. It counts only
        // fields the version allows, and only when they are non-empty. A second pass writes them
        // in the order unBinaryBody reads them.
        int contentLen = 0;
        byte[] topicBytes = new byte[0];
        byte[] ctxBytes = new byte[0];
        byte[] uidBytes = new byte[0];
        byte[] reservedBytes = new byte[0];
        // msgId is always counted. Its length goes into one byte, so only lengths up to 127 read
        // back as non-negative.
        byte[] msgIdByte = ByteUtil.string2Bytes(msgId);

        byte[] pkgByte = new byte[0];
        byte[] urlByte = new byte[0];

        contentLen = contentLen + msgIdByte.length;
		if (!TextUtils.isEmpty(topic)) {
		    topicBytes = Utils.string2Bytes(topic);
			contentLen = contentLen + topicBytes.length;
		}
		if (ctx != null) {
			// 支持属性位且数据加密时，按二进制传输加密结果
			if (contentEncrypted && protoHasProperty()) {
                ctxBytes = ctx;
			} else {
                // 未加密时按原字节数组传输
                ctxBytes = ctx;
			}
			contentLen = contentLen + ctxBytes.length;
		}

		if (protoHasUid()) {
			// UId非必传
			if (!TextUtils.isEmpty(uid)) {
                uidBytes = ByteUtil.string2Bytes(uid);
				contentLen = contentLen + uidBytes.length;

			} 
		}

		if (protoHasReserved()) {
            // 附加字段非必传
			if (!TextUtils.isEmpty(reserved)) {
                reservedBytes = ByteUtil.string2Bytes(reserved);
				contentLen = contentLen + reservedBytes.length;
			}
		}

		if (protoHasPkg()) {
			if (!TextUtils.isEmpty(pkgName)) {
                pkgByte = ByteUtil.string2Bytes(pkgName);
				contentLen = contentLen + pkgByte.length;
			}
		}


		if(protoHasUrl()) {
            if (!TextUtils.isEmpty(url)) {
                urlByte = ByteUtil.string2Bytes(url);
				contentLen = contentLen + urlByte.length;
			}
		}

		// 包头(8) + pushMode(1) + appId(12) + msgId长度(1) + 内容 + topic长度(2) + ver(4)
        len = 8 + 1 + 12 + 1 + contentLen + 2 + 4;


        if (protoHasModuleNumber()) len = len + 1;
        if (protoHasProperty()) len = len + 4;

        // Length prefixes are counted whenever the version has the field, even when its value is
        // empty, so the reader always finds them.
        if (protoHasUid())len = len + 1;
        if (protoHasReserved()) len = len + 2;
		if (protoHasPkg()) len = len + 1;

		if (protoHasUrl()) len = len + 2;
		if (protoHasRemindMode()) len = len + 1;


		// data is allocated before the appId check, so a false return still leaves data and len
		// replaced.
		data = new byte[len];
		int offset = 8; //正常无版本时从这开始

        if (TextUtils.isEmpty(appId)) return false;

        // When present, the property word fills bytes 8..11 and every later field shifts by 4.
        // Without it, pushMode sits at byte 8.
        if (protoHasProperty()) {
			//上传信息属性
			byte[] descData = buildPropBytes();
			System.arraycopy(descData, 0, data, 8, 4);
			offset = 12;
		}

		byte[] pushModeByte = new byte[1];
		pushModeByte[0] = pushMode;
		System.arraycopy(pushModeByte, 0, data, offset, pushModeByte.length);
		offset = offset + pushModeByte.length;

        byte[] appIdByte = ByteUtil.hexStringToBytes(appId);
        System.arraycopy(appIdByte, 0, data, offset, 12);
        offset = offset + 12;

        byte[] msgIdLenByte = new byte[1];
        msgIdLenByte[0] = (byte) msgIdByte.length;
        System.arraycopy(msgIdLenByte, 0, data, offset, 1);
        offset = offset + 1;

        System.arraycopy(msgIdByte, 0, data, offset, msgIdByte.length);
        offset = offset + msgIdByte.length;

        //上传uid
		if (protoHasUid()) {
            byte[] uidLenByte = new byte[1];
            uidLenByte[0] = (byte) uidBytes.length;
            System.arraycopy(uidLenByte, 0, data, offset, 1);
            offset++;
            if (uidBytes.length > 0) {
                System.arraycopy(uidBytes, 0, data, offset, uidBytes.length);
                offset = offset + uidBytes.length;
            }
        }

		if (protoHasReserved()) {
			// The reserved and url lengths use 2 bytes each, while the uid and package name
			// lengths use 1 byte.
			byte[] reservedLen = ByteUtil.short2bytes((short)reservedBytes.length);
			System.arraycopy(reservedLen, 0, data, offset, 2);
			offset = offset + 2;
			if (reservedBytes.length > 0) {
				System.arraycopy(reservedBytes, 0, data, offset, reservedBytes.length);
				offset = offset + reservedBytes.length;
			}
		}

		// 协议版本大于等于3支持上传包名选项
		if (protoHasPkg()) {
            byte[] pkgLen = new byte[1];
            pkgLen[0] = (byte) pkgByte.length;
            System.arraycopy(pkgLen, 0, data, offset, 1);
            offset++;
            if (pkgByte.length > 0) {
                System.arraycopy(pkgByte, 0, data, offset, pkgByte.length);
                offset = offset + pkgByte.length;
            }
        }

        // The module byte goes after the package name and before the url, which matches the read
        // order in unBinaryBody.
        if (protoHasModuleNumber()) {
            byte[] moduleByte = new byte[1];
            moduleByte[0] = moduleNumber;
            System.arraycopy(moduleByte, 0, data, offset, moduleByte.length);
            offset++;
        }

		if (protoHasUrl()) {
			byte[] urlLenShort = ByteUtil.short2bytes((short)urlByte.length);
			System.arraycopy(urlLenShort, 0, data, offset, 2);
			offset = offset + 2;
			if (urlByte.length > 0) {
				System.arraycopy(urlByte, 0, data, offset, urlByte.length);
				offset = offset + urlByte.length;
			}
		}

		if (protoHasRemindMode()) {
			byte[] remindBytes = new byte[1];
			remindBytes[0] = remindMode;
			System.arraycopy(remindBytes, 0, data, offset, remindBytes.length);
			offset = offset + remindBytes.length;
		}
        //实际上topic最大也就几十，2个字节足够
		byte[] topicLen = ByteUtil.short2bytes((short) topicBytes.length);
        System.arraycopy(topicLen, 0, data, offset, 2);
        offset = offset + 2;

		System.arraycopy(topicBytes, 0, data, offset, topicBytes.length);
		offset = offset + topicBytes.length;

        System.arraycopy(ctxBytes, 0, data, offset, ctxBytes.length);
        offset = offset + ctxBytes.length;

        // The version fills the final 4 bytes, which is where unBinaryBody looks first.
        byte[] verBytes = ByteUtil.int2bytes(getVer());
        System.arraycopy(verBytes, 0, data, offset, 4);

        return true;
    }

    /**
     * 组装属性字节
     */
    private byte[] buildPropBytes() {
        // Only bit 0 is used, set when the content is encrypted, so the word is 0 or 1.
        int param = 0;
        // 属性位
        if (isContentEncrypted()) {
            param = param | (1 << 0);
        }
        return ByteUtil.int2bytes(param);
    }

    /**
     * Version thresholds: uid and reserved from 2; property, package and module from 3; url and
     * remind from 4.
     */
    private boolean protoHasUid() {
        return this.ver > VERSION_ONE;
    }

    private boolean protoHasReserved() {
        return this.ver > VERSION_ONE;
    }

    public boolean protoHasProperty() {
        return getVer() > VERSION_TWO;
    }

    public boolean protoHasPkg() {
        return this.ver >= VERSION_THREE;

    }

    public boolean protoHasModuleNumber() {
        return this.ver >= VERSION_THREE;

    }

	public boolean protoHasUrl() {
        return this.ver >= VERSION_FOUR;
    }

	public boolean protoHasRemindMode() {
        return this.ver >= VERSION_FOUR;
    }

    /**
     * Compares offset with data.length - count instead of adding offset + count, so large values
     * cannot overflow; a negative count or offset fails. Example: with length 20 and offset 18,
     * count 2 passes and count 3 fails.
     */
    private boolean hasBytes(int offset, int count) {
        return data != null && count >= 0 && offset >= 0 && offset <= data.length - count;
    }

	@Override
	public boolean unBinaryBody() {
        byte bytesRet[] = new byte[4];
        // ver must be known before any other field, because it decides which sections exist. It is
        // read from the 4 bytes ending at len.
        if (len < 8 + 4 || !hasBytes(len - 4, 4)) return false;
        System.arraycopy(data, len - 4, bytesRet, 0, 4);
        setVer(ByteUtil.bytes2int(bytesRet));

        // 解析属性
        int offset = 8;
		if (protoHasProperty()) {
			bytesRet = new byte[4];
			if (!hasBytes(8, 4)) return false;
			System.arraycopy(data, 8, bytesRet, 0, 4);
			parsePropBytes(ByteUtil.bytes2int(bytesRet));
			offset = offset + 4;
		}

		// pushMode, appId and the msgId length byte are checked together as one 14-byte block.
		if (!hasBytes(offset, 1 + 12 + 1)) return false;
		// push模式 一个字节
		pushMode = data[offset];

		offset = offset + 1;
		// appId 12字节
		bytesRet = new byte[12];
		System.arraycopy(data, offset, bytesRet, 0, 12);
		appId = ByteUtil.bytesToHexString(bytesRet);

		offset = offset + 12;
		// msgId长度
		bytesRet = new byte[1];
		System.arraycopy(data, offset, bytesRet, 0, 1);
		offset = offset + 1;
		// A length byte above 127 becomes negative, and hasBytes then rejects the message.
		byte strLen = bytesRet[0];
		if (!hasBytes(offset, strLen)) return false;
		// msgId
		bytesRet = new byte[strLen];
		System.arraycopy(data, offset, bytesRet, 0, strLen);
		offset = offset + strLen;
		msgId = Utils.bytesToString(bytesRet);

		//版本二扩展
		if (protoHasUid()) {
			bytesRet = new byte[1];
			if (!hasBytes(offset, 1)) return false;
			System.arraycopy(data, offset, bytesRet, 0, 1);
			offset = offset + 1;
			strLen = bytesRet[0];
			if (!hasBytes(offset, strLen)) return false;
			bytesRet = new byte[strLen];
			System.arraycopy(data, offset, bytesRet, 0, strLen);
			offset = offset + strLen;
			uid = Utils.bytesToString(bytesRet);
		}
        // 扩展字段解析
		if (protoHasReserved()) {
			bytesRet = new byte[2];
			if (!hasBytes(offset, 2)) return false;
			System.arraycopy(data, offset, bytesRet, 0, 2);
			offset = offset + 2;
			short byteLen = ByteUtil.bytes2short(bytesRet);
			// A zero or negative reserved length skips the read and leaves reserved as it was
			// before the call; the url length at 668 works the same way.
			if (byteLen > 0) {
				if (!hasBytes(offset, byteLen)) return false;
				bytesRet = new byte[byteLen];
				System.arraycopy(data, offset, bytesRet, 0, byteLen);
				offset = offset + byteLen;
				reserved = Utils.bytesToString(bytesRet);
			}
        }
		//版本三扩展
		if (protoHasPkg()) {
			bytesRet = new byte[1];
			if (!hasBytes(offset, 1)) return false;
			System.arraycopy(data, offset, bytesRet, 0, 1);
			offset = offset + 1;
			strLen = bytesRet[0];
			if (!hasBytes(offset, strLen)) return false;
			bytesRet = new byte[strLen];
			System.arraycopy(data, offset, bytesRet, 0, strLen);
			offset = offset + strLen;
			pkgName = ByteUtil.byte2String(bytesRet);

		}
        //版本三扩展
		if (protoHasModuleNumber()) {
			bytesRet = new byte[1];
			if (!hasBytes(offset, 1)) return false;
			System.arraycopy(data, offset, bytesRet, 0, 1);
			moduleNumber = bytesRet[0];
			offset = offset + 1;
		}
		//版本四扩展
		if (protoHasUrl()) {
			bytesRet = new byte[2];
			if (!hasBytes(offset, 2)) return false;
			System.arraycopy(data, offset, bytesRet, 0, 2);

			offset = offset + 2;

			short byteLen = ByteUtil.bytes2short(bytesRet);
			if (byteLen > 0) {
				if (!hasBytes(offset, byteLen)) return false;
				bytesRet = new byte[byteLen];
				System.arraycopy(data, offset, bytesRet, 0, byteLen);
				offset = offset + byteLen;
				url = ByteUtil.byte2String(bytesRet);
			}
        }
		//版本四扩展
		if (protoHasRemindMode()) {
			bytesRet = new byte[1];
			if (!hasBytes(offset, 1)) return false;
			System.arraycopy(data, offset, bytesRet, 0, 1);
			remindMode = bytesRet[0];
			offset = offset + 1;
		}

		// topic
		bytesRet = new byte[2];
		if (!hasBytes(offset, 2)) return false;
		System.arraycopy(data, offset, bytesRet, 0, 2);
		offset = offset + 2;
		short topicLength = ByteUtil.bytes2short(bytesRet);

		if (!hasBytes(offset, topicLength)) return false;
		bytesRet = new byte[topicLength];
		System.arraycopy(data, offset, bytesRet, 0, topicLength);
		offset = offset + topicLength;
		topic = Utils.bytesToString(bytesRet);

		// ctx
		int ctxLength = len - offset - 4;
		if (!hasBytes(offset, ctxLength)) return false;
		bytesRet = new byte[ctxLength];
		System.arraycopy(data, offset, bytesRet, 0, ctxLength);
		offset = offset + ctxLength;
		if (protoHasProperty() && contentEncrypted) {
			// 原消息体加密按二进制传输
            ctx = bytesRet;
        } else {
            ctx = bytesRet;
		}

        return true;
	}

    /**
     * 解析属性位
     * 
     * @param descBytesInt
     */
    private void parsePropBytes(int descBytesInt) {

        // 数据是否加密
		if ((descBytesInt & 1) > 0) {
            setContentEncrypted(true);
        } else {
            setContentEncrypted(false);
        }
    }

	@Override
	public String toString() {
		// ctx is appended as the array's default object text, not its bytes.
		StringBuilder builder = new StringBuilder();
		builder.append("PNSMessageCtxProtocol [appId=").append(appId)
				.append(",uid=").append(uid).append(", topic=").append(topic)
				.append(", ctx=").append(ctx).append(", pushMode=")
				.append(pushMode).append(", msgId=").append(msgId)
				.append(", reserved=").append(reserved).append(", contentEncrypted=")
				.append(contentEncrypted).append(", pkgName=").append(pkgName)
				.append(", moduleNumber=").append(moduleNumber).append(", url=")
				.append(url).append(", remindMode=").append(remindMode)
				.append("]");
		return builder.toString();
	}
	
}
