package cn.evledex.pns.data.message;

import android.os.Parcel;
import android.os.Parcelable;

public class OpMessage implements Parcelable, IMessage {

    public String opInfo;

    public int commandId;

    public String uid;

    public OpMessage() {

    }

    public OpMessage(String opInfo, int commandId) {
        this.opInfo = opInfo;
        this.commandId = commandId;
    }

    public OpMessage(String opInfo, int commandId, String uid) {
        this.opInfo = opInfo;
        this.commandId = commandId;
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(opInfo);
        dest.writeInt(commandId);
        dest.writeString(uid);
    }

    public static final Creator<OpMessage> CREATOR = new Creator<OpMessage>() {

        @Override
        public OpMessage[] newArray(int size) {
            return new OpMessage[size];
        }

        @Override
        public OpMessage createFromParcel(Parcel source) {
            OpMessage message = new OpMessage();
            message.opInfo = source.readString();
            message.commandId = source.readInt();
            message.uid = source.readString();
            return message;
        }
    };
}
