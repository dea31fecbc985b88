package com.sydatro.thb.data;

/* this class, QualifierInfo, stores qualifier and file path information */
public class QualifierInfo {
	/**
	 * No field is validated here; every getter may return null or an empty string.
	 */
	private String senderQualifier;		// sender qualifier
	private String recipientQualifier;	// recipient qualifier
	private String distlistQualifier;	// distribution list qualifier
	/**
	 * Path and extension are kept apart; nothing in this class joins them or checks for a
	 * separator or leading dot.
	 */
	private String distlistPath;		// file path of distribution list file
	private String distlistExtension;	// file ext of distribution list file
	private String nickNameTablePath;	// file path of nick name table file

	/* constructor */
	public QualifierInfo() {
		// A fresh instance holds only nulls, so callers must check each value before using it as a
		// qualifier or file path.
		senderQualifier = null;
		recipientQualifier = null;
		distlistQualifier = null;
		distlistPath = null;
		distlistExtension = null;
		nickNameTablePath = null;
	}

	/* constructor */
	public QualifierInfo(String _senderQualifier,
			     String _recipientQualifier,
			     String _distlistQualifier,
			     String _distlistPath,
			     String _distlistExtension,
			     String _nickNameTablePath) {
		// All six parameters are Strings, so a swapped argument order still compiles; keep call
		// sites in this exact order.
		senderQualifier = _senderQualifier;
		recipientQualifier = _recipientQualifier;
		distlistQualifier = _distlistQualifier;
		distlistPath = _distlistPath;
		distlistExtension = _distlistExtension;
		nickNameTablePath = _nickNameTablePath;
	}

	/* set sender qualifier */
	public void setSenderQualifier(String _senderQualifier) {
		senderQualifier = _senderQualifier;
	}

	/* retrieve sender qualifier */
	public String getSenderQualifier() {
		return senderQualifier;
	}

	/* set recipient qualifier */
	public void setRecipientQualifier(String _recipientQualifier) {
		recipientQualifier = _recipientQualifier;
	}

	/* retrieve recipient qualifier */
	public String getRecipientQualifier() {
		return recipientQualifier;
	}

	/* set distribution list qualifier */
	public void setDistlistQualifier(String _distlistQualifier) {
		distlistQualifier = _distlistQualifier;
	}

	/* retrieve distribution list qualifier */
	public String getDistlistQualifier() {
		return distlistQualifier;
	}

	/* set distribution list path */
	public void setDistlistPath(String _distlistPath) {
		distlistPath = _distlistPath;
	}

	/* retrieve distribution list path */
	public String getDistlistPath() {
		return distlistPath;
	}

	/* set distribution list extension */
	public void setDistlistExtension(String _distlistExtension) {
		distlistExtension = _distlistExtension;
	}

	/* retrieve distribution list extension */
	public String getDistlistExtension() {
		return distlistExtension;
	}

	/* set nick name table file path */
	public void setNickNameTablePath(String _nickNameTablePath) {
		nickNameTablePath = _nickNameTablePath;
	}

	/* retrieve nick name table file path */
	public String getNickNameTablePath() {
		return nickNameTablePath;
	}
}
