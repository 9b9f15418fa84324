/*
 * Runs the MIDlet headlessly in MicroEmulator against a local HTTP server that records each raw
 * query string. The tests drive the UI by firing commands by label and poll the display until the
 * expected screen appears. They share static state, so each test begins by clearing the queries,
 * resetting the state and waiting for the menu.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

public class ScoreSubmitFormTest
{
	static Vector<String> queries = new Vector<>();
	static TrackAndField2 game;
	static DisplayAccess display;

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the OS pick a free port, and the proxy port below is read back from it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			queries.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Routing HTTP through this proxy sends requests that use the JVM's standard handler to
		// the recording server, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Headless.main(new String[] {"--appclassloader", "system", "TrackAndField2"});
		game = (TrackAndField2)MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void submitPoints() throws Exception
	{
		queries.clear();
		TrackAndField2.state = 0;
		await(() -> display.getCurrent() == game.menuScreen);
		// The space and ampersand check escaping: the expected query has Ann_Lee%26Co, while New
		// Zealand becomes New%20Zealand.
		game.nameField.setString("Ann Lee&Co");
		game.emailField.setString("a@b.c");
		game.countryField.setString("New Zealand");
		game.scoreField.setString("42");
		press("Submit Points");
		await(() -> display.getCurrent() == game.scoreSubmitForm);
	}

	static void press(String label)
	{
		// Each command with a matching label is fired; a label that is absent does nothing.
		for(Object ui : display.getCurrentUI().getCommandsUI())
			if(((CommandUI)ui).getCommand().getLabel().equals(label))
				display.commandAction(((CommandUI)ui).getCommand(), display.getCurrent());
	}

	static String text()
	{
		String text = "";
		// Every item is cast to StringItem, and an empty form yields "".
		for(int index = 0; index < game.scoreSubmitForm.size(); index++)
			text += ((StringItem)game.scoreSubmitForm.get(index)).getText();
		return text;
	}

	static void await(BooleanSupplier done) throws Exception
	{
		// Polls up to 100 times at 50 ms, which is about 5 s, then asserts once more.
		for(int wait = 0; wait < 100 && !done.getAsBoolean(); wait++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	static void assertBackAtMenu(int sent) throws Exception
	{
		await(() -> display.getCurrent() == game.menuScreen);
		assertEquals("", text());
		assertEquals(2, TrackAndField2.state);
		assertEquals(sent, queries.size());
	}

	@Test
	public void submitSendsOneEscapedRequest() throws Exception
	{
		submitPoints();
		press("OK");
		press("OK");
		assertEquals("Name: Ann Lee&Co\nEmail: a@b.c\nCountry: New Zealand\nScore: 42\nSubmitting your score please wait...", text());
		assertBackAtMenu(1);
		assertTrue(queries.get(0).endsWith("name=Ann_Lee%26Co&score=42&series=S3&email=a@b.c&country=New%20Zealand&UID=" + game.session.uid));
	}

	@Test
	public void failedConnectionOffersTryAgain() throws Exception
	{
		submitPoints();
		System.setProperty("http.proxyHost", "127.0.0.2");
		press("OK");
		await(() -> text().equals("Connection Failed\n"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		press("Try Again");
		// Exactly one recorded query shows that only the retry reached the server.
		assertBackAtMenu(1);
	}

	@Test
	public void cancelSendsNothing() throws Exception
	{
		submitPoints();
		press("Cancel");
		// Gives the 100 ms tick loop time to send a request, if it were going to, before the count
		// is checked.
		Thread.sleep(1500);
		assertBackAtMenu(0);
	}
}
