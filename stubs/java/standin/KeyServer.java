package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for the product-key server (a licence server) that the automatic update asks on TCP
 * port 8801. It reads the request line "100~product~user~password~MAC~type~invoice~note" and
 * always refuses: it answers "1~Product key refused".
 * java -cp target/test-classes standin.KeyServer [address]
 */
public class KeyServer implements Runnable {
	final ServerSocket server;

	public KeyServer(String address) throws IOException {
		server = new ServerSocket(8801, 10, InetAddress.getByName(address));
	}

	public static void main(String[] args) throws Exception {
		new KeyServer(args.length > 0 ? args[0] : "127.0.0.1").run();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
				System.err.println("key request refused: " + request);
				PrintWriter out = new PrintWriter(client.getOutputStream(), true);
				out.print("1~Product key refused");
				out.flush();
			} catch (IOException ex) {
			}
		}
	}
}
