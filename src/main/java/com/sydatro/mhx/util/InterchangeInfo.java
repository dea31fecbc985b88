/*
 * Mutable holder for one interchange: sender, a comma-separated recipient list and a container id
 * are set at construction, while subject, message count and filename are filled in later through
 * setters; the recipient count is the only derived value.
 */
package com.sydatro.mhx.util;

import java.util.StringTokenizer;

public class InterchangeInfo
{
    /**
     * Subject, filename and the counts keep their field defaults, so callers set them afterwards.
     */
    public InterchangeInfo(String sender, String recipient, String contId)
    {
        this.sender = sender;
        this.recipient = recipient;
        this.contId = contId;
    }

    public String getRecipient()
    {
        return recipient;
    }

    public void setRecipient(String recipient)
    {
        this.recipient = recipient;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getContId()
    {
        return contId;
    }

    public void setContId(String contId)
    {
        this.contId = contId;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public int getNumOfMesg()
    {
        return numOfMesg;
    }

    public void setNumOfMesg(int numOfMesg)
    {
        this.numOfMesg = numOfMesg;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    /**
     * Counts the comma-separated tokens, and StringTokenizer skips empty ones, so "a,b,,c" gives 3
     * and "" gives 0; recipient must be non-null here.
     */
    public int getNumOfRecipients()
    {
        StringTokenizer st = new StringTokenizer(recipient, ",");
        return st.countTokens();
    }

    private String sender = null;

    private String recipient = null;

    private String contId = null;

    private String subject = null;

    private int numOfMesg = 0;

    private int interchange_count = 0;

    private String filename = null;

}
