// A stand-in for the game's score server: prints each query and answers 200.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

final class ScoreServer
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/backend/scoresubmission.asp", exchange ->
		{
			System.out.println(exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}
}
