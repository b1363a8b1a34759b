/*
 * Unchecked exception type of the faces runtime; it adds no members to RuntimeException.
 */
package javax.faces;

public class FacesException extends RuntimeException
{
}
