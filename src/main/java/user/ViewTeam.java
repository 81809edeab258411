/*
 * Declares an empty public class in package user; it holds no members.
 */
package user;

public class ViewTeam {

}
