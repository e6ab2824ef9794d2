/*
 * Holds the fixed id and name of one customer; only code in this package can create it, which
 * DBConn does when it reads entries.
 */
package de.solvirix.StrongRoom.DB;

public class Customer
{
	private long id;
	private String name;

	Customer(long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
