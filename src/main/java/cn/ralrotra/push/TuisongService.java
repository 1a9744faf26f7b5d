/*
 * Android Service that keeps a UDP session with a push server and turns pushed messages into
 * broadcasts. onCreate derives the TSID identifier, then a background thread runs createConn,
 * which opens the socket, sends a login packet and starts the keepalive thread, and then runs
 * recv, which starts the receiver thread. The keepalive thread sends heartbeats and resends saved
 * packets that got no reply. The receiver parses each datagram with TuisongMessage, updates the
 * NAT mode, follows server redirects, fetches the message ids listed in keepalive replies,
 * acknowledges received messages and broadcasts their content. The static message and sentMessage
 * vectors are shared with TuisongMessage, which adds message ids to the first and removes answered
 * packets from the second.
 */
package cn.ralrotra.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

public class TuisongService extends Service {
	
    public static final short MSG_SYS_TOUCH 	 = 0x0001;   //登陆
	public static final short MSG_SYS_KEEPALIVE  = 0x0002;   //保持联系
	public static final short MSG_MSG_RECEIVE    = 0x0003;   //用户接受推送过来的消息
	public static final short MSG_MSG_GET        = 0x0004;   //要求数据
	public boolean keepalive                     = true;
	/**
	 * writeBytes sends one byte per character of this string, into the 32-byte field that readMsg
	 * reads back as text.
	 */
	public static String       TSID;                          //经过MD5加密后的手机的身份证
	public static short msgType                  = 0;
	/**
	 * Message ids announced in keepalive replies and not yet fetched. An entry leaves when a fetch
	 * returns its id as NewLastID, or when it has been announced more than five extra times.
	 */
	public static Vector<Message> message        = new Vector<Message>();
	/**
	 * Saved outgoing packets that wait for a reply carrying the same random id; the keepalive loop
	 * resends them.
	 */
	public static Vector<Message> sentMessage   = new Vector<Message>();
	/**
	 * Set by the receiver, and it picks the heartbeat interval: 28 s behind NAT, otherwise 5
	 * minutes.
	 */
	public static boolean UseNAT                 = true;      //false为有外网IP，true为使用NAT
	/**
	 * Keeps the receive loop running. onStart reconnects only when this is false, which happens
	 * once createConn has given up.
	 */
	private boolean isRunning                    = false;
	private int errorcount;
	private DatagramSocket ds;
	private Random r;
	private String serviceName                   = "apns.push-service.example";
	private int servicePort                      = 31415;
	/**
	 * Stays null until the server sends a redirect; until then every send resolves serviceName.
	 */
	private byte[] serviceIP;
	private TelephonyManager tm;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogPrint.d("TuisongService","onCreate");
		r = new Random();
		String MAC = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		LogPrint.println("MAC = " + MAC);
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		LogPrint.println("tm.getDeviceId() = " + tm.getDeviceId());
		//手机身份证
		TSID = Func.EncodeMD5Hex(MAC + tm.getDeviceId());
		LogPrint.println("TSID = " + tm.getDeviceId());
		isRunning = true;
		new Thread(new Runnable(){

			@Override
			public void run() {
				createConn();
				recv();
			} 
			
		}).start(); 
	}
	
	@Override
	public void onStart(Intent intent,int startId){
		LogPrint.d("TuisongService","onStart");
		new Thread(new Runnable(){

			@Override
			public void run() {
				if(isRunning==false){
				createConn();
				recv();
				}
			} 
			
		}).start(); 
	}
	
	/*
	 * 建立连接
	 */
	private void createConn(){
		// Only opening the socket throws SocketException here, because sendMsg handles its own I/O
		// errors.
		try {
				ds = new DatagramSocket();
				isRunning = true;
				sendMsg(MSG_SYS_TOUCH,null,true,null);//登陆
				LogPrint.d("TuisongService","createConn ok");
				keepAlive();
				
		} catch (SocketException e) {
			e.printStackTrace();
			// Failures one to four wait 5 s and retry recursively; the fifth sets isRunning false,
			// so the receive thread started afterwards exits at once.
			errorcount++; 
			if(errorcount<5){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}   
			createConn();
			}
			else
				isRunning = false;
		}
	}
	
	/*
	 * 心跳
	 */
	private void keepAlive(){
		new Thread(){

			@Override
			public void run() {
				while(keepalive){
					LogPrint.d("TuisongService","send keepAlive");  
					// Each heartbeat is saved, so an unanswered one shows up in the resend check
					// below.
					sendMsg(MSG_SYS_KEEPALIVE,null,true,null);//保持联系
					//检验重发包
					if(sentMessage.size()>0){
						int nowtime = (int)(Calendar.getInstance().getTimeInMillis() / 1000);//当前的时间
						for(int j=0; j<sentMessage.size(); j++){
							// Age is measured from when the packet was created, and resends do not
							// change that time. Once a packet is 30 s old, every later pass sends
							// it again.
							if(nowtime - sentMessage.elementAt(j).messageTime_send>=30){//如果时间差大于30秒，重新发送sentMessage中的消息
								// An unanswered heartbeat means the session is taken as lost: a
								// fresh login is sent unsaved, and the stale heartbeat is dropped.
								if(sentMessage.elementAt(j).type==MSG_SYS_KEEPALIVE){
									sendMsg(MSG_SYS_TOUCH,null,false,null);//登陆
									sentMessage.remove(j);
								}
								else{
									sendMsg(sentMessage.elementAt(j).type,sentMessage.elementAt(j).data,false,null);
									sentMessage.elementAt(j).errorCount++;
									// A saved fetch created at t=100 is resent at about t=130 and
									// on each pass after that, and it is dropped after its fifth
									// resend.
									if(sentMessage.elementAt(j).errorCount>=5)
										sentMessage.remove(j);
									}
									
							}
						}
					}
					
					try {
						if(UseNAT)
							Thread.sleep(28000);
						else
							Thread.sleep(5*60*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				} 
			}

	}.start();  
  }
	
	/*
	 * 发送数据包
	 */
    private void sendMsg(short TYPE,byte[] DATA,boolean SAVE,TuisongMessage MESSAGE){
    	// A type of 0 sends nothing.
    	if(TYPE==0)
    		return;
    	byte[] data = createMsg(TYPE,DATA,SAVE,MESSAGE);
    	DatagramPacket dp;
		try {
			// After a redirect, the raw address is used without a name lookup.
			if(serviceIP==null)
				  dp = new DatagramPacket(data, data.length, InetAddress.getByName(serviceName), servicePort);
			else
			      dp = new DatagramPacket(data, data.length, InetAddress.getByAddress(serviceIP), servicePort);
			LogPrint.d("TuisongService","send msgType = " + TYPE);
			ds.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
   
    /*
     * 组包
     */
   private byte[] createMsg(short type,byte[] data,boolean save,TuisongMessage TuiMsg){	
    Message msg = null;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	byte[] msgData = null;
	try {
		// nextInt(Short.MAX_VALUE) yields 0 to 32766, so the id stays non-negative when it is
		// widened into Message.messageID.
		short msgID = (short) r.nextInt(Short.MAX_VALUE);
		switch(type){
		case MSG_MSG_GET:
			//信息内容
			int usLen = data.length;
			dos.writeByte(0x02);
			dos.writeShort(1);
			dos.writeShort(type);
			dos.writeShort(msgID);
			dos.writeBytes(TSID);
			dos.writeInt((int)(Calendar.getInstance().getTimeInMillis() / 1000));
			dos.writeShort(usLen);                                            //数据包的长度
			dos.write(data);
			msg = new Message(msgID,type,data);
			break;
		// The login packet is just the 43-byte header: lead byte 0x02, version 1, type, random id,
		// 32 TSID bytes and the time, with no length field.
		case MSG_SYS_TOUCH:	
			msg = new Message(msgID,type,null);
			dos.writeByte(0x02);
			dos.writeShort(1);
			dos.writeShort(type);
			dos.writeShort(msgID);
			dos.writeBytes(TSID);
			dos.writeInt((int)(Calendar.getInstance().getTimeInMillis() / 1000));
			break;
		case MSG_MSG_RECEIVE:
			// The acknowledgement echoes the received packet's version, random id, text field and
			// time under lead byte 0x03, then a length of 1 and one zero byte, 46 bytes in all.
			dos.writeByte(0x03);
			dos.writeShort(TuiMsg.getVersion());
			dos.writeShort(type);
			dos.writeShort(TuiMsg.getRandomID());
			dos.writeBytes(TuiMsg.getMD5());
			dos.writeInt(TuiMsg.getTime());
			dos.writeShort(1);
			dos.writeByte(0);
			break;
		case MSG_SYS_KEEPALIVE:
			// The saved copy's data records the NAT mode as 0 or 1; the heartbeat packet itself
			// carries only the header.
			msg = new Message(msgID,type, new byte[]{0});
			if(UseNAT)
				msg.data = new byte[]{0};
			else
				msg.data = new byte[]{1};
			dos.writeByte(0x02);
			dos.writeShort(1);
			dos.writeShort(type);
			dos.writeShort(msgID);
			dos.writeBytes(TSID);
			dos.writeInt((int)(Calendar.getInstance().getTimeInMillis() / 1000));
		}

		// Callers pass true only for login, heartbeat and fetch, the types that build a Message
		// above.
		if(save){ //存储
			sentMessage.add(msg);
			LogPrint.d("TuisongService","addMsg" + msg.type);
			}

		msgData = baos.toByteArray();
		dos.close();
		baos.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
    
     return msgData;
	}
   
// 读取UDP的Packet
	private void recv(){
		new Thread(){
			public void run(){
				while(isRunning){    
				try{ 
					// A datagram longer than 2048 bytes is cut to fit the buffer; the copy below
					// keeps only the bytes actually received.
					byte[] buf = new byte[2048];
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					ds.receive(dp);
					TuisongMessage msg = new TuisongMessage();
					msg.readMsg(Arrays.copyOf(buf, dp.getLength()));
					//判断是否有外网
					String IP = msg.getData().ip;
					if(!IP.equals("")){
					Vector<String> local = Util.getLocalIpAddress();
					boolean isLocal = false;
					for(int i=0; i<local.size(); i++){
						LogPrint.d("TuisongService","LocalIP = " + local.get(i));
						if(local.get(i).equals(IP)){
							UseNAT = false;	
							isLocal = true;
						}
					}
					if(!isLocal)
						UseNAT = true;
					}
					LogPrint.d("TuisongService","recv()"+"  msg.getCmdID() = " +msg.getCmdID());  
					 switch (msg.getCmdID()) {
					case MSG_SYS_TOUCH:
						//只接受所发往的服务器的跳转
						if(msg.getData().redirect==1 && dp.getPort()==servicePort && dp.getAddress().equals(serviceIP==null ? InetAddress.getByName(serviceName) : InetAddress.getByAddress(serviceIP))){
							serviceIP = Util.ipStr2ByteArray(msg.getData().redirectIP);
							LogPrint.d("TuisongService","receiver redirectIP = " + serviceIP[0] +"." + serviceIP[1] + "." + serviceIP[2] + "." + serviceIP[3]);
							servicePort = msg.getData().redirectPort;
						}
						break;
					case MSG_SYS_KEEPALIVE:
						for(int i=0; i<message.size(); i++){
							LogPrint.d("TuisongService","send getMsg ID = " + message.elementAt(i).messageID); 
							// Each pending id is sent as 8 big-endian bytes and saved, so it is
							// retried until a reply with the same random id arrives.
							sendMsg(MSG_MSG_GET,Util.longToByte(message.elementAt(i).messageID),true,null);//MSG_MSG_GET
							//记录时间
							message.elementAt(i).messageTime_send = (int)(Calendar.getInstance().getTimeInMillis() / 1000);//当前的时间
						}
						break;
					case MSG_MSG_RECEIVE:
						LogPrint.d("TuisongService","reportMsg------MSG_MSG_RECEIVE");
						sendMsg(MSG_MSG_RECEIVE,null,false,msg);
						break;
					case MSG_MSG_GET:
						if(msg.getData().tuisong!=null){
						if(msg.getData().tuisong.NewLastID!=0){
							for(int i=0; i<message.size(); i++){
								if(message.elementAt(i).messageID==msg.getData().tuisong.NewLastID)
									message.remove(i);
							}
						}
						}
						break;
					}
					// Only a message with a nonzero NewLastID is broadcast; the action is the
					// fixed prefix followed by SoftID, so each receiving app gets only its own
					// messages.
					if(msg.getCmdID()==MSG_MSG_GET||msg.getCmdID()==MSG_MSG_RECEIVE){
					if(msg.getData().tuisong!=null){
					LogPrint.d("TuisongService","NewLastID = " + msg.getData().tuisong.NewLastID);
					if(msg.getData().tuisong.NewLastID!=0){
						LogPrint.d("TuisongService","sendBroadcast action = android.cn.zhui.push" + msg.getData().tuisong.SoftID);
						//向客户源发送消息
						Intent intent = new Intent();
						intent.setAction("android.cn.zhui.push" + msg.getData().tuisong.SoftID);
						Bundle bundle = new Bundle();
						bundle.putInt("SCID", msg.getData().tuisong.SCID);
						bundle.putInt("SoftID", msg.getData().tuisong.SoftID);
						bundle.putLong("NewLastID", msg.getData().tuisong.NewLastID);
						bundle.putString("NewContent", msg.getData().tuisong.NewContent);
						bundle.putInt("ZhuiType", msg.getData().tuisong.ZhuiType);
						bundle.putInt("ZhuiID", msg.getData().tuisong.ZhuiID);
						intent.putExtras(bundle);
						sendBroadcast(intent);
					    }
					   }
					}
					}
					catch(Exception e){
					e.printStackTrace();
					LogPrint.e("TuisongService","receive error");
					}
				}
			}}.start();
	  }
	
	@Override
	public void onDestroy(){  
		super.onDestroy();
		LogPrint.d("TuisongService","destroy");
		// Clearing the flags before closing the socket means the blocked receive throws and its
		// loop ends. The heartbeat thread stops after its current sleep.
		isRunning = false;
		keepalive = false;
		if(ds!=null)
			ds.close();
	}
	
}
