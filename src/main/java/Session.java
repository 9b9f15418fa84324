/**
 * Carries the uid, which is set once from the MIDlet's start time.
 */
final class Session
{
	long uid;
}
