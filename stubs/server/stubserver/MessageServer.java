/*
 * The live message server replacement: a socket.io server (netty-socketio, served) that the slide
 * sync of com.pelvador.business.PelvadorPPT connects to with its token (query "token=..."). A
 * "flashMsg" that one client sends is relayed to the other clients of the same token. A run or a
 * test starts it, puts url() in WebinarInfo.msg_server and closes it.
 */
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;

public final class MessageServer implements AutoCloseable {
	private final SocketIOServer io;
	private final int port;

	private MessageServer(int port) {
		this.port = port;
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		io = new SocketIOServer(config);
		io.addConnectListener(client -> {
			String token = token(client);
			if (token.isEmpty()) {
				client.disconnect();
			} else {
				client.joinRoom(token);
			}
		});
		io.addEventListener("flashMsg", String.class,
				(client, msg, ack) -> io.getRoomOperations(token(client)).sendEvent("flashMsg", client, msg));
	}

	/** Starts a message server on a free port of this machine. */
	public static MessageServer start() throws IOException {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		MessageServer m = new MessageServer(port);
		m.io.start();
		return m;
	}

	private static String token(SocketIOClient client) {
		String t = client.getHandshakeData().getSingleUrlParam("token");
		return t == null ? "" : t;
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	/** How many clients of the token are connected. */
	public int clients(String token) {
		return io.getRoomOperations(token).getClients().size();
	}

	@Override
	public void close() {
		io.stop();
	}
}
