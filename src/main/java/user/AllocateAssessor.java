/*
 * Declares an empty public class in package user, with no members.
 */
package user;

public class AllocateAssessor {

}
