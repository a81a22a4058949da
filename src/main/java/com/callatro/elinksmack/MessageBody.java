/*
 * Plain public-field holder for a message's sender, MIME type, description, file name and file.
 */
package com.callatro.elinksmack;

public class MessageBody {
	
	public String from;
	
	public String mimetype;
	
	public String desc;
	public String filename;
	public String file;
}
