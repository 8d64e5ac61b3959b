/*
 * Declares a public class in the constants package that has no members.
 */
package co.com.peldato.constants;

public class Constants {
	
}
