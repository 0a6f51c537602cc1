package cn.evledex.pns.protocol;

/**
 * Uid unbind response, cmd 28679, in the 25-byte layout of the bind response: appId at 8, result
 * byte at 20, version at 21.
 */
public class PNSUidUnBindDevceIdRespProtocol extends BinaryProtocol {

	private static final long serialVersionUID = 6563377616624413916L;

	private byte result;

	public PNSUidUnBindDevceIdRespProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}

	public byte getResult() {
		return result;
	}

	@Override
	public boolean unBinaryBody() {
		if (data.length < 8 + 12 + 5) {
			return false;
		}
		result = data[20];
		return true;
	}
}
