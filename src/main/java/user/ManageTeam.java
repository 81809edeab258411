/*
 * Declares an empty public class in package user, with no fields or methods.
 */
package user;

public class ManageTeam
{

}
