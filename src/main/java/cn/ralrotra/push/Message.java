/*
 * Represents one push message: its id, type, payload, send and receive times in whole epoch
 * seconds, and a retry counter. Outgoing messages are built from an id, type and payload, while
 * incoming ones are built by reading only an eight-byte id from a stream.
 */
package cn.ralrotra.push;

import cn.ralrotra.client703021.api.LogPrint;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;

public class Message {

	public short  type; 
	public long   messageID;                     //消息id
	public byte[] data;                          //数据
	public int    messageTime_send;              //发送的时间
	public int    messageTime_receive;           //接受的时间
	public int    errorCount;                    //错误的次数
	
	//发出的消息
	public Message(short ID, short TYPE, byte[] DATA){
		this.type      = TYPE;            //类型
		this.messageID = ID;              //消息ID
		this.data      = DATA;            //数据
    	this.messageTime_send = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
	}
	
	public Message(DataInputStream dis) throws IOException{
		try {
			// Reads exactly eight big-endian bytes; a stream that ends early throws, and the
			// exception is logged and rethrown.
			messageID = dis.readLong();
			LogPrint.d("TuisongService","messageID = " + messageID);
			messageTime_receive = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
