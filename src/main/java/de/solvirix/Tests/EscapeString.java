/*
 * Prints one fixed line to standard output, ignoring any command-line arguments.
 */
package de.solvirix.Tests;

public class EscapeString 
{
    public static void main( final String[] argv )
    {
        System.out.println( "EscapeString Test" );
    }
}
