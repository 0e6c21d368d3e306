/*
 * Supplies one fixed user name and password to JavaMail whenever a mail session asks this
 * Authenticator for credentials.
 */
package com.dradavik.unit;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyAuthenticator extends Authenticator{
	   private String userName=null;     
	   private String passWord=null;       
	    /**
	     * With this constructor both fields stay null, so the credentials handed out are null.
	     */
	    public MyAuthenticator(){     
	    }     
	    public MyAuthenticator(String username, String password) {      
	       this.userName = username;      
	       this.passWord = password;      
	    }     
	    /**
	     * JavaMail calls this when authentication is needed, and each call builds a new
	     * PasswordAuthentication from the stored pair.
	     */
	    protected PasswordAuthentication getPasswordAuthentication(){     
	       return new PasswordAuthentication(userName, passWord);      
	    }
}
