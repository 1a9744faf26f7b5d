/*
 * Static helpers that convert IPv4 addresses between dotted strings, longs, int arrays and byte
 * arrays, pack and unpack big-endian long, int and short values to and from byte arrays, widen
 * signed bytes and shorts as unsigned, and list the device's non-loopback addresses.
 */
package cn.ralrotra.push;

import cn.ralrotra.client703021.api.LogPrint;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class Util {

/*-----------long与ip相互转换开始----------- */
	//long to ip
	public static String iplongToIp(long ipLong) { 
        StringBuilder ip = new StringBuilder(); 
        ip.append(String.valueOf((ipLong >>> 24))).append("."); 
        // The mask keeps the low 24 bits before shifting, so only the second octet remains.
        ip.append(String.valueOf((ipLong & 0x00FFFFFF) >>> 16)).append("."); 
        ip.append(String.valueOf((ipLong & 0x0000FFFF) >>> 8)).append("."); 
        ip.append(String.valueOf((ipLong & 0x000000FF))); 
        return ip.toString(); 
     } 
	
	//ip to long
	public static long ipStrToLong(String ipStr) { 
        long[] ip = new long[4]; 
        // 先找到IP地址字符串中.的位置 
        int position1 = ipStr.indexOf("."); 
        int position2 = ipStr.indexOf(".", position1 + 1); 
        int position3 = ipStr.indexOf(".", position2 + 1); 
        // 将每个.之间的字符串转换成整型 
        ip[0] = Long.parseLong(ipStr.substring(0, position1)); 
        ip[1] = Long.parseLong(ipStr.substring(position1 + 1, position2)); 
        ip[2] = Long.parseLong(ipStr.substring(position2 + 1, position3)); 
        ip[3] = Long.parseLong(ipStr.substring(position3 + 1)); 
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3]; 
     } 
/*-----------long与ip相互转换结束----------- */
	
	//ip to int数组
	public static int[] ipStr2IntArray(String myIpStr){
		int[] ipInt = new int[4]; 
		//用数组存放ip中四个字段分开的字符串
		// 先找到IP地址字符串中.的位置
		int position1 = myIpStr.indexOf(".");
		int position2 = myIpStr.indexOf(".", position1 + 1);
		int position3 = myIpStr.indexOf(".", position2 + 1);
		// 将每个.之间的字符串转换成整型
		ipInt[0] = Integer.parseInt(myIpStr.substring(0, position1));
		ipInt[1] = Integer.parseInt(myIpStr.substring(position1 + 1, position2));
		ipInt[2] = Integer.parseInt(myIpStr.substring(position2 + 1, position3));
		ipInt[3] = Integer.parseInt(myIpStr.substring(position3 + 1));
		return ipInt;
	}
	
	//ip to byte数组
	public static byte[] ipStr2ByteArray(String ipStr){//ip地址存放在字符串中
			// The limit of 4 caps the split at four parts. Each part is parsed as a short and
			// narrowed, so "192" is stored as byte -64 with the same bits, and fewer parts leave
			// trailing zeros.
			String[] ip = ipStr.split("\\.",4);
			byte[] ipByte = new byte[4];
			for(int i=0,j=0; i<ip.length; i++,j++)
				ipByte[j] = (byte) Short.parseShort(ip[i]);
			return ipByte;
	}
	
	//int数组转ip
	public static String ipIntArray2Str(int[] array){
		// Joins the values with dots and no trailing dot; an empty array gives an empty string.
		String ipStr = "";
		for(int i=0; i<array.length; i++){
			if(i<array.length-1)
				ipStr += array[i] + ".";
			else
				ipStr += array[i];
		}
		return ipStr;
	}
	
	//获取unsigned byte
	public static int getUnsignedByte(byte data){      //将data字节型数据转换为0~255 (0xFF即BYTE)。  
	    // (byte)0xFF, which is -1, becomes 255.
	    return data&0xFF;   
	}   
	//获取unsigned short
	public static int   getUnsignedShort(short data){      //将data字节型数据转换为0~65535 (0xFFFF即WORD)。  
	    // (short)0xFFFF, which is -1, becomes 65535.
	    return data&0xFFFF;   
	}
	
/*-----------long与byte数组相互转换开始----------- */
	public static byte[] longToByte(long number) {
	        // Big-endian: b[0] holds the most significant byte, so 1 becomes seven zero bytes
	        // followed by 0x01.
	        long temp = number;
	        byte[] b = new byte[8];
	        for (int i = b.length - 1; i >= 0; i--) {
	            b[i] = new Long(temp & 0xff).byteValue();//将最低位保存在最低位    
	            temp = temp >> 8; // 向右移8位    
	        }
	        return b;
	    }
	
	public static long byteToLong(byte[] b) {
	        long s = 0;
	        // Needs at least 8 bytes, and reads b[0] to b[7] as big-endian, the inverse of
	        // longToByte. Masking each byte stops sign extension from flooding the higher bits.
	        long s0 = b[7] & 0xff;// 最低位    
	        long s1 = b[6] & 0xff;
	        long s2 = b[5] & 0xff;
	        long s3 = b[4] & 0xff;// 10000000    
	        long s4 = b[3] & 0xff;
	        long s5 = b[2] & 0xff;
	        long s6 = b[1] & 0xff;
	        long s7 = b[0] & 0xff;
	        // s0不变    
	        s1 <<= 8;
	        s2 <<= 16;
	        s3 <<= 24;
	        s4 <<= 8 * 4;
	        s5 <<= 8 * 5;
	        s6 <<= 8 * 6;
	        s7 <<= 8 * 7;
	        s = s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
	        return s;
	    }
/*-----------long与byte数组相互转换结束----------- */
	
/*-----------int与byte数组相互转换开始----------- */
	public static byte[] intToByte(int number) {
		// Four big-endian bytes; the sign-extending shift does no harm, because each step masks
		// off the low byte.
		int temp = number;
		byte[] b = new byte[4];
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位   
			temp = temp >> 8; // 向右移8位   
		}
		return b;
	}
	
	public static int byteToInt(byte[] b) {
		int s = 0;
		// Needs at least 4 bytes, with b[0] the most significant.
		int s0 = b[3] & 0xff;// 最低位   
	    int s1 = b[2] & 0xff;
	    int s2 = b[1] & 0xff;
	    int s3 = b[0] & 0xff;// 10000000   
	    // s0不变   
	    s1 <<= 8;
	    s2 <<= 16;
	    s3 <<= 24;
	    s = s0 | s1 | s2 | s3;
	    return s;
	}
/*-----------int与byte数组相互转换结束----------- */
	
/*-----------short与byte数组相互转换开始----------- */
	public static byte[] shortToByte(short number) {
		// The short is sign-extended to int, but only the low 16 bits reach the two bytes, so -1
		// gives 0xFF 0xFF.
		int temp = number;
		byte[] b = new byte[2];
		for (int i = b.length - 1; i >= 0; i--) {
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位   
			temp = temp >> 8; // 向右移8位   
		}
		return b;
	}
	
	public static short byteToShort(byte[] b) {
	    short s = 0;
	    // 0xFF 0xFF combine to 0xFFFF, which narrows back to -1.
	    short s0 = (short) (b[1] & 0xff);// 最低位   
	    short s1 = (short) (b[0] & 0xff);
	    s1 <<= 8;
	    s = (short) (s0 | s1);
	    return s;
	  }
/*-----------short与byte数组相互转换结束----------- */		
	/**
	 * 	获取手机本地IP地址
	 */
		public static Vector<String> getLocalIpAddress() {
			// Collects every non-loopback address on every interface, IPv6 included, as text. On
			// SocketException it returns whatever was gathered, possibly an empty list.
			Vector<String> addr = new Vector<String>();
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress() ) {
							addr.add(inetAddress.getHostAddress().toString());
						}
					}
				}
			} catch (SocketException ex) {
				LogPrint.e("WifiPreference IpAddress", ex.toString());
			}
			return addr;
		}
}
