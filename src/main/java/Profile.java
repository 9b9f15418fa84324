/**
 * Holds the player's email and country, copied from the menu fields when points are submitted.
 */
final class Profile
{
	String email;
	String country;
}
