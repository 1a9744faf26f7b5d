/*
 * Parses one received UDP datagram into header fields and an optional body. readMsg reads a fixed
 * header (lead byte, version, command, random id, 32 ASCII bytes, time, body length), then hands
 * the rest of the stream to the inner Data class, which reads the body laid out for that command.
 * After parsing, readMsg drops every entry in TuisongService.sentMessage whose id equals the
 * header's random id, treating the datagram as the reply to it. Data also merges keepalive message
 * ids into the shared TuisongService.message list.
 */
package cn.ralrotra.push;

import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.json.JSONException;
import cn.ralrotra.client703021.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/*
 * TuisongMessage封包内容
 */
public class TuisongMessage {
	
	private byte  hand;
	private short version;
	private short cmdID;
	private short randomID;
	/**
	 * Kept as text decoded from the 32 header bytes; createMsg writes it back byte for byte when
	 * acknowledging a received message.
	 */
	private String MD5;
	private int time;
	/**
	 * Body length in bytes, read as a signed short.
	 */
	private short length;
	private Data data;
	
	public byte getHand() {
		return hand;
	}
	public void setHand(byte hand) {
		this.hand = hand;
	}
	public short getVersion() {
		return version;
	}
	public void setVersion(short version) {
		this.version = version;
	}
	/*
	 * cmdID：
	 * 0x0001 MSG_SYS_TOUCH （登陆）
	 * 0x0002 MSG_SYS_KEEPALIVE
	 * 0x0003 MSG_MSG_RECEIVE（用户接受消息）
	 * 0x0004 MSG_MSG_GET
	 */
	public short getCmdID() {
		return cmdID;
	}
	public void setCmdID(short cmdID) {
		this.cmdID = cmdID;
	}
	public short getRandomID() {
		return randomID;
	}
	public void setRandomID(short randomID) {
		this.randomID = randomID;
	}
	public String getMD5() {
		return MD5;
	}
	/**
	 * US-ASCII is a charset every Java platform must support; if decoding did fail, the field
	 * would keep its previous value.
	 */
	public void setMD5(byte[] MD5) {
		try {
			this.MD5 = new String(MD5,"US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public short getLength() {
		return length;
	}
	public void setLength(short length) {
		this.length = length;
	}
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	
   /**
    * Header layout is 1 + 2 + 2 + 2 + 32 + 4 + 2 = 45 bytes, all big-endian, followed by the body
    * described by length.
    */
   public void readMsg(byte[] msg) throws IOException{
	//读取packet.getData() 	
	ByteArrayInputStream bais = new ByteArrayInputStream(msg);
	DataInputStream dis = new DataInputStream(bais);
	try {
		LogPrint.d("TuisongService","getMsgData");
		this.setHand(dis.readByte());
		LogPrint.d("TuisongService","hand = " + this.getHand());
		// Any other lead byte closes the streams and leaves every field at its default, with data
		// null.
		if(this.getHand()==2 || this.getHand()==3){
		this.setVersion(dis.readShort());
		LogPrint.d("TuisongService","version = " + this.getVersion()); 
		this.setCmdID(dis.readShort());
		LogPrint.d("TuisongService","cmdID = " + this.getCmdID());
		this.setRandomID(dis.readShort());
		LogPrint.d("TuisongService","randomID = " + this.getRandomID());   
		byte[] tempdata = new byte[32];
	    for(int i=0; i<tempdata.length; i++){
		 	tempdata[i] = dis.readByte();
		}
		LogPrint.println();
		this.setMD5(tempdata);
		LogPrint.d("TuisongService","MD5 = " + this.getMD5());
		this.setTime(dis.readInt());
		LogPrint.d("TuisongService","time = " + this.getTime());
		this.setLength(dis.readShort());
		LogPrint.d("TuisongService","length = " + this.getLength());
		// Because length is signed, a value of 0x8000 or more reads as negative and skips the
		// body, just as zero does.
		if(this.getLength()>0){
			this.setData(new Data(dis,this.getCmdID(),this.getLength()));
		}
		
		//判断该包是否为之前发出包的回应
		for(int i=0; i<TuisongService.sentMessage.size(); i++){
			if(this.getRandomID()==TuisongService.sentMessage.elementAt(i).messageID){
				LogPrint.d("TuisongService","removeMsg");
				// Decrementing i after the removal keeps the index on the element that shifted
				// into slot i, so every matching entry is removed.
				TuisongService.sentMessage.remove(i--);
			}
		}
		LogPrint.d("TuisongService","MSG size = " + TuisongService.sentMessage.size());
		LogPrint.d("TuisongService","--------------华丽的分割线--------------");
	 }	
		else{
			dis.close();
			bais.close();
		}
	} catch (IOException e) {
		e.printStackTrace();
		throw e;
	}

  }
   
   /**
    * Inner, non-static class: it is built only from readMsg with the enclosing message as its
    * outer instance.
    */
   public class Data{
	
	//登陆响应数据
	public byte status;
	public int port;
	public byte      msgNum;
	public Vector<Message> message = new Vector<Message>();
	public String ip              ="";
	public byte      redirect;
	public String redirectIP;
	public int redirectPort;
	public boolean UseNAT         = true;
	
	private String data;
	public Model.Tuisong tuisong;
	
	public Data(DataInputStream dis,short cmdID,short length) throws IOException{		
		try {
			// Message bodies carry only JSON, so they skip the status, address and port prefix
			// that every other command's body starts with.
			if(cmdID==TuisongService.MSG_MSG_RECEIVE || cmdID==TuisongService.MSG_MSG_GET){
				
			}
			else{
		    status = dis.readByte();
		    LogPrint.d("TuisongService","status = " + status);
		    int[] ip = new int[4];
			for(int i=0; i<ip.length; i++){
				ip[i] = Util.getUnsignedByte(dis.readByte());
			}
			this.ip = Util.ipIntArray2Str(ip);
			LogPrint.d("TuisongService","ip = " + this.ip);
			// The port is widened as unsigned too, so 0xFFFF reads as 65535.
			port = Util.getUnsignedShort(dis.readShort());
			LogPrint.d("TuisongService","port = " + port);
			}				
			switch(cmdID){
			case TuisongService.MSG_SYS_KEEPALIVE:
				LogPrint.d("TuisongService","----------------MSG_SYS_KEEPALIVE---------------");
				// msgNum is a signed byte, so a count above 127 reads as negative and the loop
				// below reads no ids.
				msgNum = dis.readByte();
				LogPrint.d("TuisongService","msgNum = " + msgNum);
				for(int i=0; i<msgNum; i++){
					Message msg = new Message(dis);
					message.add(msg);	
					boolean isOld = false;					
					// An id already stored bumps the stored entry's errorCount, and the entry is
					// dropped once the count passes 5. The search stops at the first match, so
					// each id is stored at most once.
					for(int j=0; j<TuisongService.message.size();j++){
						if(message.elementAt(i).messageID==TuisongService.message.elementAt(j).messageID){
							TuisongService.message.elementAt(j).errorCount++;						    
							if(TuisongService.message.elementAt(j).errorCount>5)
								TuisongService.message.remove(j); 
						    isOld = true;
						    break;
						}											
					}
					// Only ids not seen before are appended, and the stored object is the one just
					// read, holding only its id and receive time.
					if(!isOld)
						TuisongService.message.add(message.elementAt(i));
				}
				break;
			case TuisongService.MSG_SYS_TOUCH:
				LogPrint.d("TuisongService","----------------MSG_SYS_TOUCH---------------");
				redirect = dis.readByte();
				LogPrint.d("TuisongService","redirect = " + redirect);
				if(redirect==1){
					int[] ip = new int[4];
					for(int i=0; i<ip.length; i++){
						ip[i] = Util.getUnsignedByte(dis.readByte());
					}
					redirectIP = Util.ipIntArray2Str(ip);
					LogPrint.d("TuisongService","redirectIP = " + redirectIP);
					redirectPort = Util.getUnsignedShort(dis.readShort());
					LogPrint.d("TuisongService","redirectPort = " + redirectPort);
				}		
				break;
			case TuisongService.MSG_MSG_RECEIVE:
			case TuisongService.MSG_MSG_GET:
				LogPrint.d("TuisongService","----------------MSG_MSG_RECEIVE|MSG_MSG_GET---------------");
				// The whole body length is read here, because the message commands have no prefix
				// before the JSON text.
				byte[] tempdata = new byte[length];
				LogPrint.println("--------------tempdata--------------");
				for(int i=0; i<tempdata.length; i++){
					tempdata[i] = dis.readByte();
				}
				LogPrint.println("--------------华丽的分割线--------------");
				data = new String(tempdata,"UTF-8");
				LogPrint.d("TuisongService","data = " + data);
				//分解消息的内容
				try {
					// If the JSON fails to parse, tuisong stays null; the service checks for null
					// before using it.
					tuisong = new Model.Tuisong(new JSONObject(data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
   }

}
