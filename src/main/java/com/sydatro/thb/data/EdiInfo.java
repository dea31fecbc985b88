package com.sydatro.thb.data;

import java.util.Vector;

/* Class EdiInfo stores the header data of an EDI interchange */

public class EdiInfo {
	private String sender;			// sender qualifier
	private Vector recipient;		// recipient qualifier
	private String contId;			// control ID
	private String subject;			// document type identification
	private int numOfMesg;			// message count
        private int interchange_count;           // interchange count

	private String errorCode; 		// error code

	// error constant definition
	public static final String error1 = "Sender Field Is Null";
	public static final String error2 = "Recipient Field Is Null";
	public static final String error3 = "Doc Type Field Is Null";
	public static final String error4 = "Message Count Field Is Null";
	public static final String error5 = "Interchange Reference Fields Don't Match";
        public static final String error6 = "Input File Contains Error";

	/* constructor */
	public EdiInfo() {
		sender = null;
		recipient = null;
		contId = null;
		subject = null;
		numOfMesg = 0;
                interchange_count = 0;
		errorCode = null;
	}

	/* constructor */
	public EdiInfo(String _sender, Vector _recipient, String _contId, String _subject, int _numOfMesg) {
		sender = _sender;
		// The caller's Vector is stored by reference, so later changes to it show up here.
		recipient = _recipient;
		contId = _contId;
		subject = _subject;
		// interchange_count and errorCode are not set here; Java leaves them at 0 and null, the
		// same values the no-arg constructor gives.
		numOfMesg = _numOfMesg;
	}

	/* retrieve recipient qualifier */
	public Vector getRecipient() {
		// Returns the stored Vector itself; its raw type puts no limit on element types.
		return recipient;
	}

	/* set recipient qualifier */
	public void setRecipient(Vector _recipient) {
		recipient = _recipient;
	}

	/* retrieve sender qualifier */
	public String getSender() {
		return sender;
	}

	/* set sender qualifier */
	public void setSender(String _sender) {
		sender = _sender;
	}

	/* retrieve control ID */
	public String getContId() {
		return contId;
	}

	/* set control ID */
	public void setContId(String _contId) {
		contId = _contId;
	}

	/* retrieve document type qualifier */
	public String getSubject() {
		return subject;
	}

	/* set document type qualifier */
	public void setSubject(String _subject) {
		subject = _subject;
	}

	/* retrieve message count */
	public int getNumOfMesg() {
		return numOfMesg;
	}

	/* set message count */
	public void setNumOfMesg(int _num) {
		// No range check: zero or negative counts are kept as given.
		numOfMesg = _num;
	}

}
