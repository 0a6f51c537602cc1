/*
 * Holds one received push message: convertToMessage copies the fields of a decoded
 * PNSMessageCtxProtocol frame, still-raw content bytes included, and decodeMessage then turns
 * those bytes into the text content, decrypting with the given key when the frame was flagged as
 * encrypted. Calls must go in that order, since decodeMessage reads preContent and the encrypted
 * flag that convertToMessage sets. The object crosses processes as a Parcelable, with the private
 * Parcel constructor reading fields in the exact order writeToParcel writes them.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evledex.pns.coder.SymmetryEncrypt;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.protocol.BinaryProtocol;
import cn.evledex.pns.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.util.ByteUtil;

import java.util.Arrays;

/**
 * 消息类
 *
 */
public final class RxMessage extends PNSMessage {
	protected String msgid;		// 消息事务id
	protected String reserve;   // 预留字段，备用json格式
	protected byte[] preContent;	// 未解密的消息内容
	
	/**
	 * Set by convertToMessage from the frame's encrypted flag; decodeMessage decrypts only when it
	 * equals 1.
	 */
	protected int encrpty;		// 是否加密，1表示true, 0表示false
	
	protected byte pushMode;	// 推送类型:在线,非在线
	protected String pkgName;	// 包名
	protected byte moduleSerial;// 消息的模块号
	
	protected byte isBind;		// 用于绑定消息时，标识注册还是反注册
	
	public String getMsgid() {
		return msgid;
	}
	public byte getPushMode() {
		return pushMode;
	}
	public void setPushMode(byte pushMode) {
		this.pushMode = pushMode;
	}
	public byte getModuleSerial() {
		return moduleSerial;
	}
	public String getPkgName() {
		return pkgName;
	}
	/**
	 * 设置包名
	 * @param pkgName
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public byte getIsBind() {
		return isBind;
	}
	/**
	 * 设置绑定状态
	 * @param isBind
	 */
	public void setIsBind(byte isBind) {
		this.isBind = isBind;
	}

	public RxMessage() {
		super();
	}
	
	/**
	 * 转化为消息实体 
	 *
	 */
	public RxMessage convertToMessage(BinaryProtocol protocol) {
		// Any other protocol type leaves every field as it was and still returns this.
		if(protocol instanceof PNSMessageCtxProtocol) {
			PNSMessageCtxProtocol proto = (PNSMessageCtxProtocol) protocol;
			this.encrpty = proto.isContentEncrypted()? 1 : 0;
			this.msgid = proto.getMsgId();
			this.uid = proto.getUid();
			this.topic = proto.getTopic();
			this.reserve = proto.getReserved();
			
			this.preContent = proto.getCtx();
			this.pushMode = proto.getPushMode();
			this.moduleSerial = proto.getModuleNumber();
			this.pkgName = proto.getPkgName();
			this.remindMode = proto.getRemindMode();
		}
		return this;
	}
	
	/**
	 * 消息解密
	 * 
	 */
	public RxMessage decodeMessage(String key) {
		SymmetryEncrypt encrypt = new SymmetryEncrypt(key);
		// A value of 0, or anything other than 1, decodes the bytes as they are.
		if(this.encrpty == 1) {
			this.content = ByteUtil.byte2String(encrypt.decryptAES(preContent));
		}
		else {
			this.content = ByteUtil.byte2String(preContent);
		}
		return this;
	}
	
	private RxMessage(Parcel source) {
		this.msgid = source.readString();
		this.uid = source.readString();
		this.topic = source.readString();
		
		// The length written first sizes the array that readByteArray then fills.
		this.preContent = new byte[source.readInt()];
		source.readByteArray(preContent);
		this.content = source.readString();
		
		this.reserve = source.readString();
		this.encrpty = source.readInt();
		
		this.pushMode = source.readByte();
		this.pkgName = source.readString();
		this.moduleSerial = source.readByte();
		
		this.isBind = source.readByte();
		this.remindMode = source.readByte();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.msgid);
		dest.writeString(this.uid);
		dest.writeString(this.topic);
		// The length goes ahead of the bytes so the reader can allocate the array; dropping it on
		// one side shifts every later field.
		dest.writeInt(this.preContent.length);
		dest.writeByteArray(this.preContent);
		dest.writeString(this.content);
		
		dest.writeString(this.reserve);
		dest.writeInt(this.encrpty);		
		dest.writeByte(this.pushMode);
		dest.writeString(this.pkgName);
		dest.writeByte(this.moduleSerial);
		
		// isBind travels only through the parcel; convertToMessage never sets it, so it holds
		// whatever setIsBind stored, or 0.
		dest.writeByte(this.isBind);
		dest.writeByte(this.remindMode);
	}
	

	@Override
	public String toString() {
		return "RxMessage [msgid=" + msgid + ", preContent="
				+ Arrays.toString(preContent) + ", reserve=" + reserve
				+ ", encrpty=" + encrpty + ", " + "pushMode=" + pushMode
				+ ", pkgName=" + pkgName + ", moduleSerial=" + moduleSerial
				+ ", isBind=" + isBind 
				+ ", uid=" + uid + ", topic=" + topic
				+ ", content=" + content 
				+ ", remindMode=" + remindMode + "]";
	}



	public static final Parcelable.Creator<RxMessage> CREATOR = new Parcelable.Creator<RxMessage>() {
		@Override
		public RxMessage createFromParcel(Parcel source) {
			return new RxMessage(source);
		}

		@Override
		public RxMessage[] newArray(int size) {
			return new RxMessage[size];
		}
	};

}
