/*
 * Declares an empty public class in package user; it has no fields or methods.
 */
package user;

public class GenerateTeam
{

}
