// Stand-in for the UDP push server that push/TuisongService talks to: answers TOUCH, KEEPALIVE
// (announcing the device's pending message ids) and GET, pushes queued messages (cmd 3) to a
// device it has heard from, and takes the device's ACKs. Messages are queued per TSID by queuePush.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PushServer {
	static final short TOUCH = 1, KEEPALIVE = 2, RECEIVE = 3, GET = 4;

	static class Msg {
		long id;
		byte[] json;
		short randomID;
		long pushedAt; // when it was last sent as cmd 3, 0 if never
	}

	DatagramSocket socket;
	final Random rnd = new Random();
	final Map<String, InetSocketAddress> clients = new HashMap<String, InetSocketAddress>();
	final Map<String, Map<Long, Msg>> pending = new HashMap<String, Map<Long, Msg>>();
	final Map<String, Map<Long, Msg>> delivered = new HashMap<String, Map<Long, Msg>>();
	final List<InetSocketAddress> keepalives = new ArrayList<InetSocketAddress>();
	long nextId = 1;

	public synchronized void start(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		final DatagramSocket s = socket;
		Thread t = new Thread(() -> loop(s), "push-server");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Queues a message (the JSON body of cmd 3/4) for a device. NewLastID is its id: kept if the
	 * JSON gives one above 0, else assigned. SCID and SoftID default to 1. Pushed at once if the
	 * device has been heard from. Returns the id.
	 */
	public synchronized long queuePush(String tsid, String json) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		long id = o.has("NewLastID") && o.get("NewLastID").getAsLong() > 0 ? o.get("NewLastID").getAsLong() : nextId;
		nextId = Math.max(nextId, id + 1);
		o.addProperty("NewLastID", id);
		if (!o.has("SCID"))
			o.addProperty("SCID", 1);
		if (!o.has("SoftID"))
			o.addProperty("SoftID", 1);
		Msg m = new Msg();
		m.id = id;
		m.json = o.toString().getBytes(StandardCharsets.UTF_8);
		if (m.json.length > 2048 - 45)
			throw new IllegalArgumentException("push message too long");
		m.randomID = (short) rnd.nextInt(Short.MAX_VALUE);
		map(pending, tsid).put(id, m);
		if (clients.containsKey(tsid))
			push(tsid, m);
		return id;
	}

	/** Ids queued for the device and not yet acknowledged or fetched. */
	public synchronized List<Long> pending(String tsid) {
		return new ArrayList<Long>(map(pending, tsid).keySet());
	}

	/** Ids the device has acknowledged (cmd 3 ACK) or fetched (GET). */
	public synchronized List<Long> delivered(String tsid) {
		return new ArrayList<Long>(map(delivered, tsid).keySet());
	}

	/** Whether the device has sent a TOUCH or KEEPALIVE. */
	public synchronized boolean heardFrom(String tsid) {
		return clients.containsKey(tsid);
	}

	/** The senders of the KEEPALIVEs heard, in order. */
	public synchronized List<InetSocketAddress> keepalives() {
		return new ArrayList<InetSocketAddress>(keepalives);
	}

	static Map<Long, Msg> map(Map<String, Map<Long, Msg>> m, String tsid) {
		return m.computeIfAbsent(tsid, k -> new LinkedHashMap<Long, Msg>());
	}

	void loop(DatagramSocket s) {
		byte[] buf = new byte[2048];
		while (!s.isClosed()) {
			try {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				s.receive(dp);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(dp.getData(), 0, dp.getLength()));
				byte hand = in.readByte();
				in.readShort(); // version
				short cmd = in.readShort(), msgID = in.readShort();
				byte[] ts = new byte[32];
				in.readFully(ts);
				in.readInt(); // time
				byte[] body = new byte[in.available() >= 2 ? in.readShort() : 0];
				in.readFully(body);
				receive(hand, cmd, msgID, new String(ts, StandardCharsets.US_ASCII), body, (InetSocketAddress) dp.getSocketAddress());
			} catch (IOException e) {
				if (!s.isClosed())
					e.printStackTrace();
			}
		}
	}

	synchronized void receive(byte hand, short cmd, short msgID, String tsid, byte[] body, InetSocketAddress from) throws IOException {
		if (hand == 3 && cmd == RECEIVE) { // ACK of a cmd 3 push: msgID echoes its randomID
			for (Msg m : new ArrayList<Msg>(map(pending, tsid).values()))
				if (m.randomID == msgID)
					deliver(tsid, m);
			return;
		}
		if (hand != 2)
			return;
		clients.put(tsid, from);
		if (cmd == TOUCH) {
			send(from, TOUCH, msgID, tsid, concat(address(from), new byte[] { 0 }));
			for (Msg m : map(pending, tsid).values())
				push(tsid, m);
		} else if (cmd == KEEPALIVE) {
			keepalives.add(from);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			List<Long> ids = new ArrayList<Long>();
			for (Msg m : map(pending, tsid).values())
				if (ids.size() < 200 && System.currentTimeMillis() - m.pushedAt >= 30000)
					ids.add(m.id);
			d.write(address(from));
			d.writeByte(ids.size());
			for (long id : ids)
				d.writeLong(id);
			send(from, KEEPALIVE, msgID, tsid, b.toByteArray());
		} else if (cmd == GET && body.length >= 8) {
			long id = new DataInputStream(new ByteArrayInputStream(body)).readLong();
			Msg m = map(pending, tsid).containsKey(id) ? map(pending, tsid).get(id) : map(delivered, tsid).get(id);
			byte[] json = m != null ? m.json : ("{\"NewLastID\":" + id + "}").getBytes(StandardCharsets.UTF_8);
			send(from, GET, msgID, tsid, json);
			if (m != null)
				deliver(tsid, m);
		}
	}

	void deliver(String tsid, Msg m) {
		map(pending, tsid).remove(m.id);
		map(delivered, tsid).put(m.id, m);
	}

	void push(String tsid, Msg m) {
		try {
			send(clients.get(tsid), RECEIVE, m.randomID, tsid, m.json);
			m.pushedAt = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** status, the sender's IPv4 address and port as the server sees them. */
	static byte[] address(InetSocketAddress a) {
		byte[] ip = a.getAddress().getAddress();
		if (ip.length != 4)
			ip = new byte[4];
		return new byte[] { 1, ip[0], ip[1], ip[2], ip[3], (byte) (a.getPort() >> 8), (byte) a.getPort() };
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	void send(InetSocketAddress to, short cmd, short randomID, String tsid, byte[] body) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeByte(2);
		d.writeShort(1);
		d.writeShort(cmd);
		d.writeShort(randomID);
		d.write(java.util.Arrays.copyOf(tsid.getBytes(StandardCharsets.US_ASCII), 32));
		d.writeInt((int) (System.currentTimeMillis() / 1000));
		d.writeShort(body.length);
		d.write(body);
		if (socket != null)
			socket.send(new DatagramPacket(b.toByteArray(), b.size(), to));
	}
}
