/*
 * Shows a player's name, email, country and score, sends them as an HTTP GET query when OK is
 * chosen, then returns to the menu on success or offers a retry on failure. showSummary must run
 * first to set the score and name. commandAction arms a countdown in waitTicks, and tick advances
 * it until it reaches 10 and calls submitScore. submitAttempts makes extra OK or Try Again presses
 * do nothing until a failure or a cancel resets it.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class ScoreSubmitForm extends Form implements CommandListener
{
	Command okCommand;
	Command cancelCommand;
	Command tryAgainCommand;
	String playerName;
	int submitAttempts;
	TrackAndField2 game;
	HttpConnection connection;
	/**
	 * Zero means idle; a positive value counts ticks since a submission was requested.
	 */
	int waitTicks;
	int score;

	ScoreSubmitForm(TrackAndField2 midlet)
	{
		super("Submit Points");
		game = midlet;
		okCommand = new Command("OK", Command.SCREEN, 1);
		tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	// Called regularly; once a submission was requested, the request is sent a few ticks later
	// so the "please wait" message gets shown first.
	public final void tick()
	{
		// Starting from 1, nine calls bring the value to 10, so the request runs once; later ticks
		// push it past 10 without sending it again.
		if(waitTicks > 0)
			waitTicks++;
		if(waitTicks == 10)
			submitScore();
	}

	private void submitScore()
	{
		try
		{
			// Each free-text value goes through escapeParam, and spaces in the name become
			// underscores first.
			connection = (HttpConnection)Connector.open((new StringBuffer()).append("http://scores.example/backend/scoresubmission.asp?game=GoForGold2&name=").append(
				escapeParam(playerName.replace(' ', '_'))).append("&score=").append(score).append("&series=S3").append("&email=").append(escapeParam(String.valueOf(game.profile.email))).append("&country=")
				.append(escapeParam(String.valueOf(game.profile.country))).append("&UID=").append(game.session.uid).toString());
			int status = connection.getResponseCode();
			connection.close();
			// Any status other than 200 is handled the same way as an I/O failure, by the catch
			// block.
			if(status != HttpConnection.HTTP_OK)
				throw new Exception();
			while(size() > 0) 
				delete(size() - 1);
			removeCommand(okCommand);
			removeCommand(tryAgainCommand);
			TrackAndField2.state = 2;
			game.display.setCurrent(game.menuScreen);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			removeCommand(okCommand);
			addCommand(tryAgainCommand);
			while(size() >= 1) 
				delete(size() - 1);
			// Resetting the count lets the next Try Again press schedule a new attempt.
			submitAttempts = 0;
			append("Connection Failed\n");
		}
	}

	// Percent-encodes the characters that would otherwise split or alter the query string.
	private static String escapeParam(String value)
	{
		StringBuffer escaped = new StringBuffer();
		for(int index = 0; index < value.length(); index++)
		{
			char ch = value.charAt(index);
			if(ch == ' ' || ch == '&' || ch == '=' || ch == '#' || ch == '%' || ch == '+' || ch == '?')
				escaped.append('%').append(Integer.toHexString(ch).toUpperCase());
			else
				escaped.append(ch);
		}
		return escaped.toString();
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if(command == cancelCommand)
		{
			while(size() > 0) 
				delete(size() - 1);
			removeCommand(okCommand);
			removeCommand(tryAgainCommand);
			TrackAndField2.state = 2;
			game.display.setCurrent(game.menuScreen);
			submitAttempts = 0;
			return;
		}
		if(command == okCommand)
		{
			submitAttempts++;
			if(submitAttempts == 1)
			{
				waitTicks = 1;
				append("Submitting your score please wait...");
			}
			return;
		}
		if(command == tryAgainCommand)
		{
			submitAttempts++;
			if(submitAttempts == 1)
			{
				waitTicks = 1;
				// Keeps only the first item, the failure notice, before adding the wait message.
				while(size() > 1) 
					delete(size() - 1);
				append("Submitting your score please wait...");
			}
		}
	}

	public final void showSummary(int newScore, String name)
	{
		score = newScore;
		waitTicks = 0;
		submitAttempts = 0;
		playerName = name;
		append((new StringBuffer()).append("Name: ").append(name).append("\nEmail: ").append(game.profile.email).append("\nCountry: ").append(game.profile.country).append("\nScore: ").append(score).append("\n").toString());
		addCommand(okCommand);
	}
}
