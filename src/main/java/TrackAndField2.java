/*
 * Builds a menu form with name, email, country and score fields and a Submit Points command, then
 * passes what was entered to a ScoreSubmitForm. On submit, email and country go into the shared
 * Profile, while score and name go straight to showSummary, and the display switches to that form.
 * A background thread calls the form's tick every 100 ms for as long as the MIDlet runs.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// Stands in for the game: starts the score form from a menu.
public final class TrackAndField2 extends MIDlet implements CommandListener, Runnable
{
	/**
	 * The tests reset this directly and expect it to read 2 once a submission flow has ended back
	 * at the menu.
	 */
	static int state;
	Display display;
	Form menuScreen;
	Profile profile;
	Session session;
	ScoreSubmitForm scoreSubmitForm;
	TextField nameField;
	TextField emailField;
	TextField countryField;
	TextField scoreField;

	protected void startApp()
	{
		// Later calls, such as a resume after pauseApp, return here, so the fields, the uid and
		// the tick thread are created only once.
		if(display != null)
			return;
		display = Display.getDisplay(this);
		profile = new Profile();
		session = new Session();
		// The start time in milliseconds becomes the UID; the test expects it at the end of the
		// submitted query.
		session.uid = System.currentTimeMillis();
		nameField = new TextField("Name", "", 32, TextField.ANY);
		emailField = new TextField("Email", "", 64, TextField.EMAILADDR);
		countryField = new TextField("Country", "", 32, TextField.ANY);
		scoreField = new TextField("Score", "0", 9, TextField.NUMERIC);
		menuScreen = new Form("Menu");
		menuScreen.append(nameField);
		menuScreen.append(emailField);
		menuScreen.append(countryField);
		menuScreen.append(scoreField);
		menuScreen.addCommand(new Command("Submit Points", Command.SCREEN, 1));
		menuScreen.setCommandListener(this);
		scoreSubmitForm = new ScoreSubmitForm(this);
		display.setCurrent(menuScreen);
		new Thread(this).start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public void commandAction(Command command, Displayable displayable)
	{
		profile.email = emailField.getString();
		profile.country = countryField.getString();
		// The Profile is filled before showSummary is called, which receives the parsed score and
		// the name directly.
		scoreSubmitForm.showSummary(Integer.parseInt(scoreField.getString()), nameField.getString());
		display.setCurrent(scoreSubmitForm);
	}

	public void run()
	{
		while(true)
		{
			scoreSubmitForm.tick();
			try
			{
				// An interruption is swallowed, so the loop never exits.
				Thread.sleep(100);
			}
			catch(InterruptedException exception)
			{
			}
		}
	}
}
