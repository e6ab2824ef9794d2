/*
 * Holds a key's fingerprint and the URL its contents are fetched from. getFile copies the URL's
 * contents byte by byte into a new temporary .gpg file and returns it; on any failure it prints
 * the error and still returns the file, which is null if creation failed or else holds whatever
 * was copied. isImported asks GnuPG.listPublicKeys for the current keys and reports whether any
 * primary key has this fingerprint.
 */
package org.fenvovia.gnupg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public class GnuPGSystemKey
{
	//
	// ATTRIBUTES
	//
	
	private String _sFingerprint;
	private URL _url;
	
	
	//
	// CONSTRUCTORS
	//
	
	public GnuPGSystemKey (String sFingerprint, URL url)
	{
		_sFingerprint = sFingerprint;
		_url = url;
	}
	
	//
	// PUBLIC METHODS
	//	
	

    public File getFile ()
    {
        File file = null;
        
        FileOutputStream output = null;
        InputStream input = null;
        
        try
        {   
            file = File.createTempFile("gnupg", ".gpg");
            
            output = new FileOutputStream(file);
            input= _url.openStream();
            
            int c;
            while((c=input.read()) >= 0)
                output.write(c);
            
            output.close();
            // Clearing output after it is closed keeps the finally block from closing it a second
            // time.
            output = null;
        }
        catch(Throwable t)
        {
        	System.out.println(t.toString());
        }
        finally
        {
        	// if appropriate, close the output and input streams:
            try
            {
                if(output != null)
                    output.close();
                if(input != null)
                    input.close();
            }
            catch(Exception e){} 
        }
           
        return file;
    }

	public String getFingerprint()
    {
    	return _sFingerprint;
    }

	public URL getURL()
    {
    	return _url;
    }

	boolean isImported ()
	{
		boolean isFound = false;
		Iterator<GnuPGUser> iterator = GnuPG.listPublicKeys().iterator();
		while (iterator.hasNext())
		{
			GnuPGUser user = iterator.next();
			if (user.getPrimaryKey().getFingerprint().equals(_sFingerprint))
			{
				isFound = true;
				// The first matching fingerprint settles the answer, so the remaining keys are
				// skipped.
				break;
			}
		}
		return isFound;
	}
}
