package com.sydatro.thb.util;

import com.sydatro.base.Response;
import com.sydatro.mhx.util.MHAccessTextFilter;
import com.sydatro.thb.data.EdiInfo;
import com.sydatro.thb.data.QualifierInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles EDIFACT interchanges by byte offset. validate checks UNB/UNZ envelopes and totals
 * message counts. splitInterchangeToFiles writes each interchange to its own file. extract reads
 * header data and resolves recipients. validateX12 checks an X12 ISA header. Each search reopens
 * the file and scans from the given offset.
 */
public class EdiUtil {

	/*
	 * Static constant for segment tag
	 */
	protected static final String INTERCHANGE_HEADER = "UNB";
	protected static final String INTERCHANGE_TRAILER = "UNZ";
	protected static final String MESSAGE_HEADER = "UNH";
	protected static final String MESSAGE_TRAILER = "UNT";
	/**
	 * As used here, '+' separates the fields of a segment and ':' splits a field into id and
	 * qualifier.
	 */
	protected static final String COMPONENT_DELIMITER = "+";
	protected static final String ELEMENT_DELIMITER = ":";
	protected static final String SEGMENT_TERMINATOR = "'";
	/**
	 * Only the length, 9, is used, to accept a UNB that follows a UNA string.
	 */
	protected static final String UNA_SEGMENT = "UNA:+.? '";

	/*
	 * Static variables for Edi Qualifier
	 */
	protected static String SENDER_QUALIFIER = null;
	protected static String RECIPIENT_QUALIFIER = null;
	protected static String DISTRIBUTION_FILE_QUALIFIER = null;
	protected static String DISTRIBUTION_FILE_PATH = null;
	protected static String DISTRIBUTION_FILE_EXTENSION = null;
	protected static String NICKNAME_TABLE_PATH = null;

	/*
	 * Static variables for error return
	 */
	public static final String INPUT_FILE_ERROR = "Input File Contains Error";
	public static final String FILE_NOT_FOUND = "Input File Cannot be Found";
	public static final String ZERO_FILE_SIZE = "Input File Is Empty";
	public static final String INTERCHANGE_ENVELOPE_ERROR = "Interchange Header And Trailer Don't Match";
	public static final String INTERCHANGE_COUNT_EXCEED_LIMIT = "Interchange Count Per File Exceed 999";
	public static final String UNB_NOT_FOUND = "UNB Segment Cannot Be Found";
	public static final String UNZ_NOT_FOUND = "UNZ Segment Cannot Be Found";
	public static final String UNB_SEGMENT_ERROR = "UNB Segment Not Following UNZ In File";
	public static final String SEGMENT_TERMINATOR_NOT_FOUND = "Segment Terminator Not Found";
	public static final String SENDER_NOT_FOUND = "Sender Field Is Null";
	public static final String NICKNAME_NOT_FOUND = "Nick Name Cannot Be Found";
	public static final String RECIPIENT_NOT_FOUND = "Recipient Field Is Null";
	public static final String SUBJECT_NOT_FOUND = "APPLICATION REFERENCE NOT FOUND";
	public static final String DOC_TYPE_NOT_FOUND = "Doc Type Field Is Null";
	public static final String MSG_COUNT_NOT_FOUND = "Message Count Field Is Null";
	public static final String INT_CONTROL_REFERENCE_NOT_FOUND = "Interchange Control Reference Not Found";
	public static final String INT_CONTROL_REFERENCE_NOT_MATCH = "Interchange Control Reference Not Match";

	/*
	 * Number of messages within an interchange file
	 */
	private Integer numMsg = new Integer(0);

	/**
	 * Main method for testing purpose
	 */
	public static void main(String[] args) {
		// Arguments in order: input file, output folder, sender, recipient and distribution
		// qualifiers, and "Y" to strip line breaks first.
		int res = 0;
		String filepath = MHAccessTextFilter
				.encodeValue(new String(args[0]));
		String outpath = MHAccessTextFilter.encodeValue(new String(args[1]));
		String sndqa = MHAccessTextFilter.encodeValue(new String(args[2]));
		String recqa = MHAccessTextFilter.encodeValue(new String(args[3]));
		String disqa = MHAccessTextFilter.encodeValue(new String(args[4]));
		String removeflag = MHAccessTextFilter.encodeValue(new String(args[5]));
		try {
			EdiUtil edimgr = new EdiUtil();
			Response resp = new Response();
			Response resp1 = new Response();
			Response extresp = new Response();
			System.out.println("File to be Validate: " + filepath);
			System.out.println("Sender Qualifier : " + sndqa);
			System.out.println("Recipient Qualifier : " + recqa);
			System.out.println("Distribution Qualifier : " + disqa);

			if (removeflag.equals("Y")) {
				String newfilepath = new String(filepath);
				filepath = filepath + ".line-removed";
				filepath = (String) removeNewLines(newfilepath, filepath).getReturnObj();
			}

			resp = edimgr.validate(filepath);
			if (!resp.isOk()) {
				String error = (String) resp.getReturnObj();
				System.out.println("validate is not ok, error  " + error);
				return;
			}
			Integer count = (Integer) resp.getReturnObj();
			System.out.println("Msg Count : " + count.intValue());

			System.out.println("File to be split: " + filepath);
			System.out.println("Split output filepath: " + outpath);
			resp1 = edimgr.splitInterchangeToFiles(filepath, outpath);
			if (resp1.isOk()) {
				System.out.println("split is ok ");
			} else {
				String error = (String) resp1.getReturnObj();
				System.out.println("split is not ok, error  " + error);
			}

			String nickfile = new String(outpath) + "ttable";
			String dis = new String(outpath) + "DLIST01";

			QualifierInfo qi = new QualifierInfo(sndqa, recqa, disqa, outpath,
					"lfl", nickfile);
			System.out.println("To extract from File: " + filepath);
			extresp = edimgr.extract(filepath, qi);
			if (extresp.isOk()) {
				System.out.println("ext is ok ");
				Vector ediInfoVec = extresp.getMsgList();
				EdiInfo ediInfo = (EdiInfo) ediInfoVec.elementAt(0);
				System.out.println("no of msg  " + ediInfo.getNumOfMesg());
				System.out.println("sender " + ediInfo.getSender());
				System.out.println("rec " + ediInfo.getRecipient());
			} else {
				String error = (String) resp1.getReturnObj();
				System.out.println("ext is not ok, error  " + error);
			}

		} catch (Exception e) {
			String err = "Exception:" + e.getMessage();
			System.out.println(err);
		}
	}

	public EdiUtil() {
		System.out.println("Inside the Ediutil constructor");
	}

	/**
	 * Method to split an interchange file into multiple files
	 * 
	 * @param inFilename -
	 *            full path of the file to be splited
	 * @param outfilePath -
	 *            base output file path for the split files
	 * @return Response containing true and vector of filenames of split file
	 *         false and error message
	 * @throws Exception
	 */
	public Response splitInterchangeToFiles(String inFilename,
			String outfilePath) throws Exception {
		try {
			Response resp = new Response();
			resp.setResult(false);

			long pos = 0;
			String err = null;
			int splitcount = 1;
			int intCount = 0;
			int interchangeHeaderCount = 0;
			int interchangeTrailerCount = 0;
			Vector splitFilenameVec = new Vector();

			File infile = new File(inFilename);

			// does it exist?!
			if (!infile.exists()) {
				err = new String(FILE_NOT_FOUND);
				throw new Exception(err);
			}
			// is it zero length?!
			long size = getFileSize(inFilename);
			if (size == -1 || size == 0) {
				err = new String(ZERO_FILE_SIZE);
				throw new Exception(err);
			}

			String filename = null;
			String sep = System.getProperty("file.separator");
			int slashIndex = inFilename.lastIndexOf(sep);
			filename = inFilename.substring(slashIndex + 1, inFilename.length());

			// Check for interchange header
			String temp = INTERCHANGE_HEADER + COMPONENT_DELIMITER;
			interchangeHeaderCount = countEdifactSegment(inFilename, size, temp);
			// Check for trailer
			temp = INTERCHANGE_TRAILER + COMPONENT_DELIMITER;
			interchangeTrailerCount = countEdifactSegment(inFilename, size,
					temp);

			if ((interchangeHeaderCount == 0) || (interchangeTrailerCount == 0)) {
				resp.setResultObj(INPUT_FILE_ERROR);
				return resp;
			}

			if (interchangeHeaderCount != interchangeTrailerCount) {
				resp.setResultObj(INTERCHANGE_ENVELOPE_ERROR);
				return resp;
			}

			// The 999 limit keeps split suffixes at three digits.
			if (interchangeHeaderCount > 999) {
				resp.setResultObj(INTERCHANGE_COUNT_EXCEED_LIMIT);
				return resp;
			}

			/*
			 * Start the split process
			 */
			String outfilename = outfilePath + sep + filename;
			// Suffixes are zero-padded to three digits: .001 to .009, .010 to .099, then .100
			// upward. Example: input "/in/a.edi" with outfilePath "/out" gives "/out/a.edi.001".
			String splitFilename = outfilename + ".00" + splitcount;
			// Each pass copies one interchange, from the end of the previous one through its UNZ
			// terminator, and returns that absolute end offset. The loop only stops cleanly when
			// this offset equals the file size. Any bytes after the last terminator end the split
			// with UNB_NOT_FOUND.
			while ((pos != size) && (pos >= 0)) {
				pos = cutInterchangeToFile(inFilename, splitFilename, pos); // return
																		        // end
																		        // position
																		        // of
																		        // current
																		        // ouput
																		        // file
				splitcount++;
				// The name is recorded even when cutInterchangeToFile returned an error code; the
				// list is only handed out on success.
				splitFilenameVec.addElement(splitFilename);
				if (splitcount < 10) {
					splitFilename = outfilename + ".00" + splitcount;
				}
				if ((splitcount > 9) && (splitcount < 100)) {
					splitFilename = outfilename + ".0" + splitcount;
				}
				if ((splitcount > 99)) {
					splitFilename = outfilename + "." + splitcount;
				}
			}

			if (pos < 0) {
				if (pos == -1) {
					resp.setResultObj(UNB_NOT_FOUND);
				}
				if (pos == -2) {
					resp.setResultObj(UNB_SEGMENT_ERROR);
				}
				if (pos == -3) {
					resp.setResultObj(UNZ_NOT_FOUND);
				}
				if (pos == -4) {
					resp.setResultObj(SEGMENT_TERMINATOR_NOT_FOUND);
				}
				return resp;
			}

			resp.setResult(true);
			resp.setMsgList(splitFilenameVec);
			return resp;
		} catch (Exception e) {
			// Every failure, including the missing-file and empty-file checks above, leaves as
			// this one message. The specific text only goes to standard output.
			String err = new String("Error Encountered While Splitting File");
			System.out.println("Exception : " + e.getMessage());
			throw new Exception(err);
		}
	}

	/**
	 * Method to get the String(byte) offsect between a start and the end of an
	 * interchange
	 * 
	 * @param inputFilename -
	 *            full path of the file to be splited
	 * @param targetFilename -
	 *            full path of the file to be written out
	 * @param offset -
	 *            the start position of the UNB segment within the file
	 * @return endpos - the end position of interchange
	 * @throws Exception
	 */
	protected long cutInterchangeToFile(String inputFilename,
			String targetFilename, long offset) throws Exception {
		try {
			long c = 0;
			long start = 0;
			long end = 0;
			long i = 0;
			String str = null;

			String temp = INTERCHANGE_HEADER + COMPONENT_DELIMITER;
			i = findStringInFile(inputFilename, temp, offset); // i=number of
			        // chars
			        // from the
			        // offset
			        // to the end
			        // of UNB
			        // keyword
			if (i == -1) {
				return -1;
			}
			// findStringInFile counts from the offset through the last matched byte. So "UNB+"
			// right at the offset gives 4, and "UNB+" after the 9-character UNA string gives 13.
			// Any other distance means other bytes sit between the previous interchange and this
			// one, and that is reported as -2.
			if ((i != (UNA_SEGMENT.length() + temp.length()))
					&& (i != temp.length())) {
				return -2;
			}

			c = offset + i; // c= current position

			// Find Trailer
			temp = INTERCHANGE_TRAILER + COMPONENT_DELIMITER;
			i = findStringInFile(inputFilename, temp, c);
			if (i == -1) {
				return -3;
			}
			c = c + i;

			// Find Segment Terminator
			i = findStringInFile(inputFilename, SEGMENT_TERMINATOR, c);
			if (i == -1) {
				return -4;
			}
			c = c + i;

			// The copy starts at offset, not at the UNB, so a UNA string before the header goes
			// into the same split file.
			writeInterchangeToFile(inputFilename, targetFilename, offset, c);
			return c; // returns total number of chars from the start of the
			        // file
		} // to the end of the UNZ segments
		catch (Exception e) {
			String err = new String(
					"EdiUtility : cutInterchangeToFile - Exception \n"
							+ e.getMessage());

			throw new Exception(err);
		}
	}

	/**
	 * Method to validate the edi file
	 * 
	 * @param inFilename -
	 *            full path of the file to be validated
	 * @return Response containing true and msgcount
	 * @throws Exception
	 */
	public Response validate(String inFilename) throws Exception {
		try {
			Response resp = new Response();
			resp.setResult(false);

			String err = null;
			long pos = 0;
			int interchangeHeaderCount = 0;
			int interchangeTrailerCount = 0;

			// does file exist?
			File infile = new File(inFilename);
			if (!infile.exists()) {
				err = new String(FILE_NOT_FOUND);
				throw new Exception(err);
			}
			// zero length?
			long size = getFileSize(inFilename);
			if (size == -1 || size == 0) {
				err = new String(ZERO_FILE_SIZE);
				throw new Exception(err);
			}

			// check interchange header and trailer
			System.out.println("To count header");
			// Check for header
			String temp = INTERCHANGE_HEADER + COMPONENT_DELIMITER;
			interchangeHeaderCount = countEdifactSegment(inFilename, size, temp);
			// Check for trailer
			temp = INTERCHANGE_TRAILER + COMPONENT_DELIMITER;
			interchangeTrailerCount = countEdifactSegment(inFilename, size,
					temp);

			if ((interchangeHeaderCount == 0) || (interchangeTrailerCount == 0)) {
				resp.setResultObj(INPUT_FILE_ERROR);
				return resp;
			}

			if (interchangeHeaderCount != interchangeTrailerCount) {
				resp.setResultObj(INTERCHANGE_ENVELOPE_ERROR);
				return resp;
			}

			if (interchangeHeaderCount > 999) {
				resp.setResultObj(INTERCHANGE_COUNT_EXCEED_LIMIT);
				return resp;
			}

			// numMsg is instance state summed by validateEdiInfo. It is reset here so that
			// repeated validate calls on one object do not add up.
			numMsg = new Integer(0);
			// Same stop rule as the split: the file must end exactly on the last UNZ terminator.
			// Otherwise the next pass finds no UNB and returns -1.
			while (pos != size && pos >= 0) {
				pos = validateEdiInfo(inFilename, pos);
			}

			if (pos == -1) {
				resp.setResultObj(INPUT_FILE_ERROR);
			}
			if (pos == -21) {
				resp.setResultObj(SENDER_NOT_FOUND);
			}
			if (pos == -22) {
				resp.setResultObj(RECIPIENT_NOT_FOUND);
			}
			if (pos == -23 || pos == -26) {
				resp.setResultObj(INT_CONTROL_REFERENCE_NOT_FOUND);
			}
			if (pos == -24) {
				resp.setResultObj(SUBJECT_NOT_FOUND);
			}
			if (pos == -25) {
				resp.setResultObj(MSG_COUNT_NOT_FOUND);
			}
			if (pos == -27) {
				resp.setResultObj(INT_CONTROL_REFERENCE_NOT_MATCH);
			}

			if (pos < 0) {
				return resp;
			}

			resp.setResult(true);
			resp.setResultObj(numMsg);
			return resp;

		} catch (Exception e) {
			// As in the split, the missing-file and empty-file messages are replaced by this
			// generic one.
			String err = new String("Error Encountered While Validating File");
			throw new Exception(err);
		}
	}

	/**
	 * Method to validate an interchange within an edi file
	 * 
	 * @param inputFilename -
	 *            full path of the file to be validated
	 * @param offset -
	 *            the start position of the UNB segment
	 * @return long - the end position of the UNZ segment
	 * @throws Exception
	 */
	protected long validateEdiInfo(String inputFilename, long offset)
			throws Exception {

		// Walks one interchange using byte offsets. For
		// "UNB+S:1+SND:ZZ+RCV:ZZ+D:T+REF1++APP'...UNZ+2+REF1'" it takes sender SND, recipient RCV,
		// reference REF1 and subject APP. It adds 2 to numMsg and returns the absolute offset just
		// past the UNZ terminator. Negative returns are error codes, mapped to messages in
		// validate.
		try {
			long c = 0;
			long start = 0;
			long end = 0;
			long i = 0;
			long j = 0;
			String sender = null;
			String recipient = null;
			String subject = null;
			String msgCount = null;
			String interchangeControlRef1 = null;
			String interchangeControlRef2 = null;
			String seQualifier = null;
			String reQualifier = null;
			int interchangeNum = 0;
			boolean nosenderqual = false;
			boolean norecqual = false;

			String temp = INTERCHANGE_HEADER + COMPONENT_DELIMITER;
			i = findStringInFile(inputFilename, temp, offset); // i= number of
			        // characters
			        // to UNB+
			if (i == -1) {
				System.out.println("UNB NOT FOUND");
				return -1;
			}

			// check if there is any valid edi header in this file
			if ((i != UNA_SEGMENT.length() + INTERCHANGE_HEADER.length() + 1)
					&& (i != INTERCHANGE_HEADER.length() + 1)) {
				return -1;
			}

			c = offset + i; // deduced UNB position

			// find sender ID
			i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (i == -1) {
				return -1;
			}
			c = c + i; // CC=position of the first data item

			start = c;
			i = findStringInFile(inputFilename, ELEMENT_DELIMITER, c);
			if (i == -1) {
				return -1;
			}

			// check if there is any qualifier
			j = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (j == -1) {
				return -1;
			}

			// if the element delimiter comes before the next component
			// delimiter, the sender has a qualifier
			if ((i <= j)) {
				c = c + i;
				end = c;
			} else {
				// no seprater then this is the sender id
				c = c + j;
				end = c;
				nosenderqual = true;
			}

			// end is one past the delimiter, so end - 1 excludes it. For "SND:" with end = start +
			// 4, three bytes are read.
			sender = getValueInFile(inputFilename, start, end - 1);
			if (sender == null || sender.equals("")) {
				return -21;
			}

			// With a qualifier, c sits after the ':' and must still skip past the qualifier's '+'.
			// Without one, c is already after the '+'.
			if (nosenderqual == false) {
				i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
				if (i == -1) {
					return -1;
				}
				c = c + i; // current position
				start = c;
			} else {
				start = c;
			}

			// find recipient ID
			i = findStringInFile(inputFilename, ELEMENT_DELIMITER, c);
			if (i == -1) {
				return -1;
			}

			j = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (j == -1) {
				return -1;
			}

			// check if there is any qualifier
			// if qualifier is not empty
			if ((i <= j)) {
				c = c + i;
				end = c;
			} else {
				// no seprater then this is the receipient id
				c = c + j;
				end = c;
				norecqual = true;
			}

			recipient = getValueInFile(inputFilename, start, end - 1);
			if (recipient == null || recipient.equals("")) {
				return -22;
			}

			if (norecqual == false) {
				i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
				if (i == -1) {
					return -1;
				}
				c = c + i;
			}

			// skip to unique interchange reference1 - the third +++
			i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (i == -1) {
				System.out.println("FAIL AT ** EE");
				return -1;
			}
			c = c + i;
			start = c;
			i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (i == -1) {
				return -1;
			}
			c = c + i;
			end = c;

			interchangeControlRef1 = getValueInFile(inputFilename, start,
					end - 1);
			if (interchangeControlRef1 == null
					|| interchangeControlRef1.equals("")) {
				return -23;
			}

			// Skips the field after the reference, which may be empty as in "++".
			i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (i == -1) {
				return -1;
			}
			c = c + i;

			// find subject of the edi file
			start = c;
			// The subject is everything from here to the first apostrophe, trimmed. Further '+'
			// fields before the terminator stay inside it.
			i = findStringInFile(inputFilename, SEGMENT_TERMINATOR, c);
			if (i == -1) {
				return -1;
			}
			c = c + i;
			end = c;

			subject = getValueInFile(inputFilename, start, end - 1);
			if (subject == null || subject.equals("")) {
				return -24;
			}

			// UNZ section
			// read till the seprator
			temp = INTERCHANGE_TRAILER + COMPONENT_DELIMITER;
			// The first UNZ+ after the header closes this interchange; the messages between are
			// not examined.
			i = findStringInFile(inputFilename, temp, c);
			if (i == -1) {
				return -1;
			}
			c = c + i;
			start = c;
			i = findStringInFile(inputFilename, COMPONENT_DELIMITER, c);
			if (i == -1) {
				return -1;
			}
			c = c + i;
			end = c;

			// find msgCount
			msgCount = getValueInFile(inputFilename, start, end - 1);
			if (msgCount == null || msgCount.equals("")) {
				return -25;
			}
			// Integer.parseInt throws on a non-numeric count. That reaches the caller as a wrapped
			// exception, not as a negative code.
			numMsg = new Integer(numMsg.intValue() + Integer.parseInt(msgCount)); // summed over the file, later to be returned by validate

			// find the value of the second interchange control reference
			start = c;
			i = findStringInFile(inputFilename, SEGMENT_TERMINATOR, c);
			if (i == -1) {
				return -1;
			}
			end = c + i;

			interchangeControlRef2 = getValueInFile(inputFilename, start,
					end - 1);
			if (interchangeControlRef2 == null
					|| interchangeControlRef2.equals("")) {
				return -26;
			} else {
				c = c + i;
			}
			if (interchangeControlRef1.equals(interchangeControlRef2)) {
				return c; // the end position of UNZ
			} else {
				return -27; // interchange control reference not match
			}
		} catch (Exception e) {
			String err = new String("EdiUtil:validateEdiInfo - Exception \n"
					+ e.getMessage());
			throw new Exception(err);
		}
	}

	/**
	 * Method to extract the interchange info from the edi file without
	 * validation
	 * 
	 * @param inFilename -
	 *            full path of the file to be extracted
	 * @param qi -
	 *            qualifiers to be used
	 * @return Response containing true and the list of EdiInfo
	 * @throws Exception
	 */
	public Response extract(String inFilename, QualifierInfo qi)
			throws Exception {

		// These fields are static, so they hold the qualifiers of the most recent extract call for
		// every EdiUtil instance. extractEdiInfo and the list and nickname lookups read them.
		SENDER_QUALIFIER = qi.getSenderQualifier();
		RECIPIENT_QUALIFIER = qi.getRecipientQualifier();
		DISTRIBUTION_FILE_QUALIFIER = qi.getDistlistQualifier();
		DISTRIBUTION_FILE_PATH = qi.getDistlistPath();
		DISTRIBUTION_FILE_EXTENSION = qi.getDistlistExtension();
		NICKNAME_TABLE_PATH = qi.getNickNameTablePath();

		try {
			Response resp = new Response();
			Vector vec = extractEdiInfo(inFilename);
			resp.setResult(true);
			resp.setMsgList(vec);
			return resp;
		} catch (Exception e) {
			String err = new String("Error Encountered While Extracting File");
			throw new Exception(err);
		}

	}

	/**
	 * Method to count the number of certain edi segment in file
	 * 
	 * @param infilename -
	 *            full path of the file to be counted
	 * @param filesize -
	 *            size of the file to be counted
	 * @param ediSegment -
	 *            character string of edi segment
	 * @return segmentCount - the number of search segment
	 * @throws Exception
	 */
	protected int countEdifactSegment(String infilename, long filesize,
			String ediSegment) throws Exception {
		// Counts non-overlapping matches from the start of the file, each search resuming after
		// the last matched byte. Occurrences inside data values count too. The loop ends when a
		// search returns -1, or when the first match ends exactly at filesize.
		try {
			String str = null;
			long start = 0;
			long index = 0;
			int segmentCount = 0;

			while (index != filesize && index != -1) {
				index = findStringInFile(infilename, ediSegment, start);
				if (index != -1) {
					segmentCount++;
					start = start + index;
				}
			}
			return segmentCount;
		} catch (Exception e) {
			String err = new String(
					"EdiUtility : countEdifactSegment() - Exception \n"
							+ e.getMessage());
			throw new Exception(err);
		}
	}

	/**
	 * Method to get certain block in file byte stream as string
	 * 
	 * @param filename -
	 *            full path of the file to be read
	 * @param startIndex -
	 *            start position of the file to get the string
	 * @param endIndex -
	 *            end position of the file to get the string
	 * @return String value of certain block in file byte stream
	 * @throws Exception
	 */
	protected String getValueInFile(String filename, long startIndex,
			long endIndex) throws Exception {

		// Reads the bytes [startIndex, endIndex) and trims them. An empty or inverted range, or
		// any read error, gives null, which callers treat as a missing field.
		try {
			FileInputStream fis = new FileInputStream(filename);
			long size = endIndex - startIndex;

			if (size < 1) {
				String err = new String(
						"EdiUtil:getValueInFile-\n End index less than or equal start index.");
				return null;
			}

			byte bytes[] = new byte[(int) size];
			fis.skip(startIndex);
			fis.read(bytes);
			String value = new String(bytes);
			fis.close();
			value = value.trim();
			return value;
		} catch (Exception e) {
			String err = new String("EdiUtil:getValueInFile-Exception \n"
					+ e.getMessage());
			return null;
		}
	}

	/**
	 * Method to find a mathing string from a position within file and return
	 * the number of bytes from the start offset
	 * 
	 * @param filename -
	 *            full path of the file to be searched
	 * @param source -
	 *            the string to search for
	 * @param offset -
	 *            start position of the file to get the string
	 * @return long - number of bytes, line breaks counted, from the offset
	 *         to the last char of the matching string, or -1 if not found
	 * @throws Exception
	 */
	protected long findStringInFile(String filename, String source, long offset)
			throws Exception {
		// Slides a window of source.length() bytes over the file from offset. The window starts as
		// zero bytes, so it can only match after that many reads. Example: offset 0 in a file
		// starting "UNB+" with source "UNB+" returns 4. A return of -1 means no match before the
		// end of the file. Line breaks count as bytes, so results can be added to byte offsets
		// used by getValueInFile and writeInterchangeToFile.
		try {
			String window = new String(); // all the tested characters string
			long position = 0;
			byte[] oneByte = new byte[1];
			int len = source.length();
			byte[] temp = new byte[len];
			for (int i = 0; i < len; i++) {
				temp[i] = 0;
			} // init all
			System.out.println("source:" + source + " offsect: " + offset);
			FileInputStream fis = new FileInputStream(filename);
			fis.skip(offset);
			// The read happens before the match test, so one byte past the match is consumed but
			// not counted in position.
			while (fis.read(oneByte) != -1 && !window.equals(source)) {
				if (len > 1) {
					for (int i = 0; i < len - 1; i++) {
						temp[i] = temp[i + 1];
					}
				} // shift to left
				temp[len - 1] = oneByte[0];

				window = new String(temp);
				position++;
			}
			fis.close();
			if (window.equals(source)) {
				System.out.println("position:" + position);
				return position;
			} else {
				System.out.println("rtn -1");
				return -1;
			}
		} catch (Exception e) {
			String err = new String(
					"EdiUtility:findStringInFile-Exception \n" + e.getMessage());
			throw new Exception(err);
		}
	}

	/**
	 * Method to count the file size
	 * 
	 * @param filename -
	 *            full path of the file to be counted
	 * @return the number of bytes of the file stream
	 * @throws Exception
	 */
	protected long getFileSize(String filename) throws Exception {
		// Counts every byte with single reads, so cost grows with file size. Failures throw rather
		// than return a negative size.
		try {
			long i = 0;
			FileInputStream fis = new FileInputStream(filename);
			while (fis.read() != -1) {
				i++;
			}
			fis.close();
			return i;
		} catch (Exception e) {
			String err = new String("EdiUtility : getFileSize-Exception \n"
					+ e.getMessage());
			throw new Exception(err);
		}
	}

	/**
	 * Method to write an interchange file from a start and end position in edi
	 * file
	 * 
	 * @param inputFilename -
	 *            full path of the file to be extracted
	 * @param targetFilename -
	 *            full path of the file to be written out
	 * @param startIndex -
	 *            the start position of the UNB segment
	 * @param endIndex -
	 *            the end position of the UNZ segment
	 * @return none
	 * @throws Exception
	 */
	protected void writeInterchangeToFile(String inputFilename,
			String targetFilename, long startIndex, long endIndex)
			throws Exception {
		// Writes bytes [startIndex, endIndex) of the input into targetFilename, replacing its
		// content.
		try {
			FileInputStream fis = new FileInputStream(inputFilename);
			byte bytes[] = new byte[(int) endIndex - (int) startIndex];
			FileOutputStream fos = new FileOutputStream(targetFilename);
			fis.skip(startIndex);
			if (fis.read(bytes) == -1) {
				throw new Exception(
						"EdiUtility : writeInterchangeToFiles -  Error In writing file \n");
			}
			fos.write(bytes);
			fis.close();
			fos.close();
			fis = null;
			fos = null;
			return;
		} catch (Exception e) {
			String err = new String("EdiUtility : writeInterchangeToFile - Exception \n"
						+ e.getMessage());
			throw new Exception(err);
		}
	}

	/**
	 * Method to extract the edi info fields from a file
	 * 
	 * @param fileNm -
	 *            full path of the file to be extracted info from
	 * @return Vector - Vector of EdiInfo object
	 * @throws Exception
	 */
	public Vector extractEdiInfo(String fileNm) throws Exception {
		// Character scan that ignores CR and LF and keeps the last three characters in arr1 to
		// spot "UNB" and "UNZ". One EdiInfo is added for each UNZ that carries a count, using the
		// sender, recipient, reference and subject from the latest UNB.
		Vector result = new Vector();
		int BUF = 16384;

		try {
			BufferedReader in = new BufferedReader(new FileReader(fileNm), BUF);
			int count = 0;
			int index = 0;
			int ch = 0;
			int subjectSeparator = -1;
			int noOfMesg = 0;
			String str = null;
			String tmp = null;
			String sender = null;
			String senderQualifier = null;
			String senderName = null;
			String recv = null;
			String recvQualifier = null;
			String recvName = null;
			String contId = null;
			String subject = null;
			String temp1 = null;
			StringTokenizer st = null;
			String tag = null;
			char[] arr1 = new char[3];
			Vector recipient = null;
			arr1[2] = ' ';
			arr1[1] = ' ';
			arr1[0] = ' ';

			while ((ch = in.read()) != -1) {

				if (((char) ch) != '\n' && ((char) ch) != '\r') {
					arr1[0] = arr1[1];
					arr1[1] = arr1[2];
					arr1[2] = (char) ch;
					tag = new String(arr1);

					// To search in the entire file for the UNB tag
					if (INTERCHANGE_HEADER.compareTo(new String(arr1)) == 0) {
						boolean breakflag = false;
						// The text after "UNB" through the "UNH" tag is buffered here. More than
						// 300 characters before a UNH overruns arr2 and throws.
						char[] arr2 = new char[300];
						String prefix = null;
						int ctr = 0;
						int next = 0;
						// To read the information following the UNB tag
						// to a char array arr2. If a UNH is encountered
						// then this
						// search is stopped
						while ((next = in.read()) != -1) {
							if (((char) next) == '\n' || ((char) next) == '\r') {
								continue;
							}
							arr1[0] = arr1[1];
							arr1[1] = arr1[2];
							arr1[2] = arr2[ctr] = (char) next;
							// The first character after UNB must be the
							// component delimiter
							if (ctr == 0) {
								prefix = new String(arr2);
								if (!(prefix.startsWith(COMPONENT_DELIMITER))) {
									breakflag = true;
									break;
								}
							}
							ctr++;
							tag = new String(arr1);
							// To search for the UNH tag and read the
							// information within the UNB and UNH tags
							if (MESSAGE_HEADER.compareTo(new String(arr1)) == 0) {
								break;
							}
						}
						if (breakflag) {
							System.out.println("breakflag encountered in UNB");
							continue;
						}

						// arr2 holds the header, the "UNH" tag and trailing zero characters.
						// Delimiters are returned as tokens, so count is the number of '+' seen so
						// far. For "+S:1+SND:ZZ+RCV:ZZ+D:T+REF1++APP'UNH" the sender is at 2, the
						// recipient at 3, the reference at 5 and the subject at 7, cut at the
						// apostrophe.
						str = new String(arr2);
						st = new StringTokenizer(str, COMPONENT_DELIMITER,
								true);
						count = 0;
						// The loop below would obtain the Sender, Recipient,
						// Control Id,
						// and Subject from the information read above
						while (st.hasMoreTokens()) {
							tmp = st.nextToken();
							if (tmp.compareTo(COMPONENT_DELIMITER) == 0) {
								++count;
								continue;
							}
							// Main switch statement to obtain required
							// information
							switch (count) {
								case 2:
									index = tmp.indexOf(ELEMENT_DELIMITER);
									if (index == -1) {
										System.out
												.println("Sender doesn't have a qualifier!!");
										sender = tmp;
										senderQualifier = null;
									} else {
										// Only the part up to a second ':' is kept as qualifier:
										// "SND:ZZ:X" gives sender SND and qualifier ZZ.
										sender = tmp.substring(0, index);
										senderQualifier = tmp
												.substring(index + 1);
										index = senderQualifier
												.indexOf(ELEMENT_DELIMITER);
										if (index != -1)
											senderQualifier = senderQualifier
													.substring(0, index);
									}
									System.out
											.println("Inside switch : The sender is : "
													+ sender
													+ " SenderQualifier : "
													+ senderQualifier);
									break;
								case 3:
									index = tmp.indexOf(ELEMENT_DELIMITER);
									if (index == -1) {
										System.out
												.println("Receiver doesn't have a qualifier!!");
										recv = tmp;
										recvQualifier = null;
									} else {
										recv = tmp.substring(0, index);
										recvQualifier = tmp
												.substring(index + 1);
										index = recvQualifier
												.indexOf(ELEMENT_DELIMITER);
										if (index != -1)
											recvQualifier = recvQualifier
													.substring(0, index);
									}
									System.out
											.println("Inside switch : The recv is : "
													+ recv
													+ " recvQualifier : "
													+ recvQualifier);
									break;
								case 5:
									contId = tmp;
									break;
								case 7:
									subject = tmp;
									subjectSeparator = subject
											.indexOf(SEGMENT_TERMINATOR);
									if (subjectSeparator != -1) {
										subject = subject
												.substring(0, subjectSeparator);
									}
									break;
							}
						}

						senderName = null;
						// A sender whose qualifier differs from SENDER_QUALIFIER gets a null name.
						if (senderQualifier == null) {
							senderName = sender;
						} else if (senderQualifier
								.compareTo(SENDER_QUALIFIER) == 0) {
							senderName = sender;
						}
						recipient = new Vector();
						// Recipient resolution follows this order. No qualifier, or the recipient
						// qualifier, keeps the id. The distribution qualifier expands a list file.
						// Any other qualifier is looked up in that qualifier's nickname table,
						// which can add null.
						if (recvQualifier == null) {
							recipient.addElement(recv);
						} else if (recvQualifier
								.compareTo(RECIPIENT_QUALIFIER) == 0) {
							recipient.addElement(recv);
						} else if (recvQualifier
								.compareTo(DISTRIBUTION_FILE_QUALIFIER) == 0) {
							recipient = processDistributionList(recv);
						} else {
							recvName = processNickName(recv, recvQualifier);
							recipient.addElement(recvName);
						}
						continue;
					}
					if ((INTERCHANGE_TRAILER).compareTo(new String(arr1)) == 0) {
						// Reads "+count+" after "UNZ", and the first character must be '+'. Digits
						// between the first and second '+' are collected, at most 20, skipping CR
						// and LF; "UNZ+2+REF1'" gives 2. The character after the second '+' is
						// read and dropped.
						char[] arr2 = new char[20];
						char[] arr3 = new char[3];
						String prefix = null;
						int ctr = 0;
						int next = 0;
						int noOfPlus = 0;
						int flag = 0;
						boolean breakflag = false;
						// This is to read the number of messages
						while (((next = in.read()) != -1) && (noOfPlus < 2)) {
							// The first character after UNZ must be the
							// component delimiter
							if (flag == 0) {
								flag = 1;
								arr3[0] = (char) next;
								prefix = new String(arr3);
								if (!(prefix.startsWith(COMPONENT_DELIMITER))) {
									breakflag = true;
									break;
								}
							} else {
								flag = 1;
							}
							switch (((char) next)) {
								case '\r':
								case '\n':
									continue;
								case '+':
									++noOfPlus;
									break;
								default:
									arr1[0] = arr1[1];
									arr1[1] = arr1[2];
									arr1[2] = arr2[ctr] = (char) next;
									++ctr;
									break;
							}
						}
						if (breakflag) {
							System.out.println("Breakflag in UNT encountered");
							continue;
						}
						// at this point the total number of messages within
						// the
						// interchange is found
						if (ctr > 0) {
							str = new String(arr2);
							// Non-digit text in the count makes parseInt throw.
							noOfMesg = Integer.parseInt(str.substring(0, ctr));
							EdiInfo info = new EdiInfo(senderName, recipient,
									contId, subject, noOfMesg);
							result.addElement(info);
						} else {
							System.out
									.println("The UNZ segment doesn't contain Number of Messages!");
							noOfMesg = 0;
						}
					}

				}
			}
			in.close();
		} catch (Exception e) {
			System.out
					.println("Caught an Exception in extractEdiInfo() : "
							+ e.getMessage());
			String err = new String("Ediutility : extractEdiInfo \n"
					+ e.getMessage());
			throw new Exception(err);
		}

		return result;
	}

	/**
	 * Method called to get the recipients from the nicknames in the distibution
	 * list file
	 * 
	 * @param distFile -
	 *            name of the distribution file
	 * @return Vector of recipient(s)
	 * @throws Exception
	 */
	private Vector processDistributionList(String distFile) throws Exception {
		// The list file is DISTRIBUTION_FILE_PATH + recipient id + "." + extension, and it must
		// resolve inside the folder of DISTRIBUTION_FILE_PATH. Reading stops at the first blank
		// line or line starting with "@". Names are split on comma, semicolon and space, so "a,
		// b;c" yields a, b and c.
		Vector v = new Vector();
		String fileName = DISTRIBUTION_FILE_PATH + distFile + "."
				+ DISTRIBUTION_FILE_EXTENSION;
		String str = null;
		try {
			File distListFile = fileWithinFolder(DISTRIBUTION_FILE_PATH, fileName);
			BufferedReader in = new BufferedReader(new FileReader(distListFile));
			while ((str = MHAccessTextFilter.encodeValue(in.readLine())) != null
					&& !(str.trim().equals("")) && !(str.trim().startsWith("@"))) {
				StringTokenizer st = new StringTokenizer(str, ",; ");
				String tmp;
				while (st.hasMoreTokens()) {
					tmp = st.nextToken();
					v.addElement(tmp);
				}
			}
			in.close();
		} catch (Exception e) {
			System.out
					.println("Caught an Exception in processDistributionList : "
							+ e.getMessage());
			String err = new String(
					"Ediutility : processDistributionList \n" + e.getMessage());
			throw new Exception(err);
		}
		return v;
	}

	/**
	 * Method called to find the actual name of a nickname
	 * 
	 * @param nickName -
	 *            name of the nickname to get the name
	 * @param qualifier -
	 *            qualifier of the nickname to get the name
	 * @return name of the nickname stored in file
	 * @throws Exception
	 */
	private String processNickName(String nickName, String qualifier)
			throws Exception {
		// The table is NICKNAME_TABLE_PATH + "." + qualifier. Lines hold pairs split on '=' and
		// ',', such as "N1=Dept A, N2=Dept B;", and one trailing ';' is stripped from a name.
		// Reading stops at a match, the first blank line, or a line starting with "@". No match
		// returns null.
		String name = null;
		String str = null;
		String tmpNickName = null;
		String nickNameFile = NICKNAME_TABLE_PATH + "." + qualifier;
		StringTokenizer st = null;
		boolean nameNotFound = true;

		try {
			File nickFile = fileWithinFolder(NICKNAME_TABLE_PATH, nickNameFile);
			BufferedReader in = new BufferedReader(new FileReader(nickFile));
			while (((str = MHAccessTextFilter.encodeValue(in.readLine())) != null)
					&& nameNotFound && !((str.trim()).equals("")) && !((str.trim()).startsWith("@"))) {
				st = new StringTokenizer(str, "=,");
				while (st.hasMoreTokens()) {
					tmpNickName = st.nextToken();
					tmpNickName = tmpNickName.trim();
					// A line with an odd token count makes this nextToken throw
					// NoSuchElementException. The IOException handler below does not catch it.
					name = st.nextToken();
					name = name.trim();
					if (name.endsWith(";")) {
						int len = name.length();
						name = name.substring(0, len - 1);
					}
					System.out.println("In NickName : Name = " + name
							+ ", NickName = " + tmpNickName);
					if (nickName.compareTo(tmpNickName) == 0) {
						nameNotFound = false;
						break;
					}
				}
			}
			in.close();
		} catch (IOException e) {
			System.out.println("Caught an Exception in processNickName : "
					+ e.getMessage());
			String err = new String("Ediutility : processNickName \n"
					+ e.getMessage());
			throw new Exception(err);
		}

		if (nameNotFound) {
			System.out.println("This nickName {" + nickName
					+ "} not found in nickName file : " + nickNameFile);
			name = null;
		}
		return name;
	}

	/**
	 * Resolves a file built from a path prefix and checks that it lies within
	 * the folder of that prefix
	 */
	private static File fileWithinFolder(String prefix, String fileName)
			throws IOException {
		// Appending "x" makes a prefix ending in a separator resolve to that folder itself, so
		// "/d/lists/" and "/d/lists/pre" both give folder "/d/lists". Canonical paths resolve ".."
		// and links, so an id such as "../other" that leaves the folder is refused with
		// IOException.
		File folder = new File(prefix + "x").getAbsoluteFile().getParentFile()
				.getCanonicalFile();
		File file = new File(fileName).getCanonicalFile();
		String base = folder.getPath();
		// The trailing separator stops a sibling such as "/d/lists2" from passing as inside
		// "/d/lists".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getPath().startsWith(base)) {
			throw new IOException("File is outside of folder " + base + " : "
					+ fileName);
		}
		return file;
	}

	public static Response removeNewLines(String infile, String outfile) {
		// Copies the input without CR (13) and LF (10) bytes. The byte-offset loops above need the
		// file to end exactly on its last terminator. getReturnObj holds the path to use next.
		Response r = new Response();
		r.setResult(false);
		
		try {
			FileInputStream in = new FileInputStream(infile);
			FileOutputStream out = new FileOutputStream(outfile);
			boolean exit = false;
			boolean found = false;
			int i = 0;
			for (int c = in.read(); c != -1 && !exit; c = in.read()) {
				if (c == 13 || c == 10) {
					found = true;
				} else {
					out.write(c);
				}
				
				// no line break within the first bytes: keep the input file
				if (i>500 && !found) {
					// i is tested after the byte is handled, so this fires on the 502nd byte if
					// none so far was a line break.
					exit = true;
					r.setResult(true);
					r.setResultObj(infile);
					return r;
				}
				
				i++;
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		r.setResult(true);
		r.setResultObj(outfile);
		return r;
	}

	/*
	 * ----------------- X 1 2 --------------------
	 */
	
	public Vector validateX12(String filename, String path) {
		// A new X12Util is made per call because it keeps the parsed header in instance fields.
		X12Util xu = new X12Util();
		return xu.validate(filename, path);
	}
	
	private class X12Util {
		static final int BUFSIZE = 250;
		static final int SEGIDSZ = 3;
		static final String X12HDR = "ISA";
		// X12 definition - isa header

		String seg_ID;
		char gs_sep; // element separator
		String auth_qual;
		char gs_sep2;
		String auth_info;
		char gs_sep3;
		String sec_qual;
		char gs_sep4;
		String sec_info;
		char gs_sep5;
		String sender_qual;
		char gs_sep6;
		String sender_id;
		char gs_sep7;
		String recp_qual;
		char gs_sep8;
		String recp_id;
		char gs_sep9;
		String date;
		char gs_sep10;
		String time;
		char gs_sep11;
		char std_id;
		char gs_sep12;
		String vers_id;
		char gs_sep13;
		String interchange_no;
		char gs_sep14;
		char ack_req;
		char gs_sep15;
		char test_ind;
		char gs_sep16;
		char us_sep;
		char tr_sep;

		// parse the fixed-length ISA header fields from the buffer

		public void setX12(byte[] buf, int start) {
			// The fields are fixed width, so every offset is fixed. The element separator is at
			// start+3, the sender id at +35 to +49 and the recipient id at +54 to +68. The
			// terminator tr_sep is at +105, for 106 bytes in all. The caller's 250-byte buffer
			// starts zero-filled, so a short file leaves zero characters instead of throwing.
			int i = start;
			seg_ID = new String(buf, i, 3);
			i += 3;
			gs_sep = (char) buf[i];
			i++;
			auth_qual = new String(buf, i, 2);
			i += 2;
			gs_sep2 = (char) buf[i];
			i++;
			auth_info = new String(buf, i, 10);
			i += 10;
			gs_sep3 = (char) buf[i];
			i++;
			sec_qual = new String(buf, i, 2);
			i += 2;
			gs_sep4 = (char) buf[i];
			i++;
			sec_info = new String(buf, i, 10);
			i += 10;
			gs_sep5 = (char) buf[i];
			i++;
			sender_qual = new String(buf, i, 2);
			i += 2;
			gs_sep6 = (char) buf[i];
			i++;
			sender_id = new String(buf, i, 15);
			i += 15;
			gs_sep7 = (char) buf[i];
			i++;
			recp_qual = new String(buf, i, 2);
			i += 2;
			gs_sep8 = (char) buf[i];
			i++;
			recp_id = new String(buf, i, 15);
			i += 15;
			gs_sep9 = (char) buf[i];
			i++;
			date = new String(buf, i, 6);
			i += 6;
			gs_sep10 = (char) buf[i];
			i++;
			time = new String(buf, i, 4);
			i += 4;
			gs_sep11 = (char) buf[i];
			i++;
			std_id = (char) buf[i];
			i++;
			gs_sep12 = (char) buf[i];
			i++;
			vers_id = new String(buf, i, 5);
			i += 5;
			gs_sep13 = (char) buf[i];
			i++;
			interchange_no = new String(buf, i, 9);
			i += 9;
			gs_sep14 = (char) buf[i];
			i++;
			ack_req = (char) buf[i];
			i++;
			gs_sep15 = (char) buf[i];
			i++;
			test_ind = (char) buf[i];
			i++;
			gs_sep16 = (char) buf[i];
			i++;
			us_sep = (char) buf[i];
			i++;
			tr_sep = (char) buf[i];
			System.out.println("totallength :" + i);

		}

		public void printX12() {
			System.out.println("seg_ID:\t\t" + seg_ID);
			System.out.println("gs_sep:\t\t" + gs_sep);
			System.out.println("auth_qual:\t" + auth_qual);
			System.out.println("gs_sep2:\t" + gs_sep2);
			System.out.println("auth_info:\t" + auth_info);
			System.out.println("gs_sep3:\t" + gs_sep2);
			System.out.println("sec_qual:\t" + sec_qual);
			System.out.println("gs_sep4:\t" + gs_sep2);
			System.out.println("sec_info:\t" + sec_info);
			System.out.println("gs_sep5:\t" + gs_sep2);
			System.out.println("sender_qual:\t" + sender_qual);
			System.out.println("gs_sep6:\t" + gs_sep2);
			System.out.println("sender_id:\t" + sender_id);
			System.out.println("gs_sep7:\t" + gs_sep2);
			System.out.println("recp_qual:\t" + recp_qual);
			System.out.println("gs_sep8:\t" + gs_sep2);
			System.out.println("recp_id:\t" + recp_id);
			System.out.println("gs_sep9:\t" + gs_sep2);
			System.out.println("date:\t\t" + date);
			System.out.println("gs_sep10:\t" + gs_sep10);
			System.out.println("time:\t" + time);
			System.out.println("gs_sep11:\t" + gs_sep11);
			System.out.println("std_id:\t" + std_id);
			System.out.println("gs_sep12:\t" + gs_sep12);
			System.out.println("vers_id:\t" + vers_id);
			System.out.println("gs_sep13:\t" + gs_sep13);
			System.out.println("interchange_no:\t" + interchange_no);
			System.out.println("gs_sep14:\t" + gs_sep14);
			System.out.println("ack_req:\t" + ack_req);
			System.out.println("gs_sep15:\t" + gs_sep15);
			System.out.println("test_ind:\t" + test_ind);
			System.out.println("gs_sep16:\t" + gs_sep16);
			System.out.println("us_sep:\t\t" + us_sep);
			System.out.println("tr_sep:\t\t" + tr_sep);
		}

		// will validate the existing X12 msg datastream
		public Vector validate(String filename, String path) {
			// Examines only the first ISA and the IEA after it. Returns one Hashtable holding
			// "valid" and, on success, sender_id, recip_type, recip_id, ic_no, start and filename.
			// On an I/O error the vector can come back empty.
			Vector v = new Vector();
			RandomAccessFile raf = null;
			File f1 = new File(filename);
			if (!f1.exists()) {
				System.out.println("file doet not exist");
				Hashtable missing = new Hashtable();
				missing.put("valid", "false");
				v.add(missing); // could not find
				        // the file
				return v;
			}
			byte[] tok_s = new byte[3];
			tok_s[0] = 'I';
			tok_s[1] = 'S';
			tok_s[2] = 'A';

			byte[] tok_e = new byte[3];
			tok_e[0] = 'I';
			tok_e[1] = 'E';
			tok_e[2] = 'A';
			long pos1 = 0;
			try {
				raf = new RandomAccessFile(f1, "r");
				Hashtable htab = new Hashtable();
				byte[] buf = null;
				int bufsize = 0;

				pos1 = getpos(raf, pos1, tok_s);
				if (pos1 == -1) {
					System.out.println("starting tag not found");
					htab.put("valid", "false");
					v.add(htab);
					return v;
				}
				// read the ISA header
				buf = new byte[BUFSIZE];
				raf.seek(pos1);

				bufsize = raf.read(buf);

				setX12(buf, 0);
				printX12();
				if (!seg_ID.equals(X12HDR)) {
					System.out.println("incorrect header:" + seg_ID);
					htab.put("valid", "false");
					v.add(htab); // not an ISA header
					return v;
				}
				// delimter check : checks if X12 data elements / subelement
				// separator is a valid char and not empty
				char de_sep = gs_sep;
				char seg_term = tr_sep;
				// rel_ind is the zero character. So this rejects a zero element separator or
				// terminator, as a short read leaves, and a terminator equal to the element
				// separator.
				char rel_ind = 0;
				if (de_sep == rel_ind || de_sep == seg_term || rel_ind == seg_term) {
					System.out.println("?? de_sep:" + de_sep + " seg_term:"
							+ seg_term);
					htab.put("valid", "false");
					v.add(htab);
					return v;
				} else {
					htab.put("valid", "true");

					// sender id could be two words
					StringTokenizer st1 = new StringTokenizer(sender_id.trim());

					if (st1.countTokens() == 2) {
						// join the two tokens here
						String id1 = st1.nextToken();
						System.out.println("id 1 " + id1);
						String id2 = st1.nextToken();
						System.out.println("id 2 " + id2);
						sender_id = id1.trim() + "." + id2.trim();
						System.out.println("sender_id:after " + recp_id);
					}
					htab.put("sender_id", sender_id.trim());

					if (recp_qual.startsWith("ZZ") || recp_qual.equals("  ")) {
						System.out.println("recp type is U");
					} else if (recp_qual.equals("LL")) {
						System.out.println("recp type is L");
					} else {
						System.out.println("recp type is N");
					}
					htab.put("recip_type", recp_qual.trim());

					System.out.println("recp_id:before " + recp_id);
					StringTokenizer st = new StringTokenizer(recp_id.trim());

					if (st.countTokens() == 2) {
						// join the two tokens here
						String id1 = st.nextToken();
						System.out.println("id 1 " + id1);
						String id2 = st.nextToken();
						System.out.println("id 2 " + id2);
						recp_id = id1.trim() + "." + id2.trim();
						System.out.println("recp_id:after " + recp_id);
					}

					htab.put("recip_id", recp_id.trim());
					System.out.println("recp name is " + recp_id.trim());
					System.out.println("msgName is " + interchange_no);

					htab.put("ic_no", interchange_no);
					htab.put("start", new Long(pos1));

					//look for closing tag
					pos1 = getpos(raf, pos1, tok_e);
					if (pos1 == -1) {
						System.out.println("the closing tag notfound");
						htab.put("valid", "false");
						v.add(htab);
						return v;
					}
					htab.put("filename", f1.getAbsolutePath());
					v.add(htab);
					pos1++;
				}
			} catch (IOException ioe) {
				System.out.println("IOException:" + ioe.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception:" + e.getMessage());
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException ie) {
					System.out.println("error " + ie.getMessage());
				}
			}
			return v;
		}

		private int chk_buf(byte[] buf, int len, byte[] tok) {

			// Returns the index in buf[0, len) where tok starts, or -1. A token cut off at len
			// does not count, since j must reach tok_len. i - 1 undoes the loop's last increment.
			boolean found = false;
			int tok_len = (new String(tok)).length();
			boolean tok_cmp = true;
			int i;
			for (i = 0; (i < len && !found); i++) {
				int k;
				tok_cmp = true;
				k = i;
				int j;
				for (j = 0; j < tok_len && k < len && tok_cmp; j++) {
					if (buf[k] == tok[j]) {
						k++;
					} else {
						tok_cmp = false;
					}
				}
				if (tok_cmp && j == tok_len) {
					found = true;
				}
			}
			if (found) {
				return i - 1;
			} else {
				return -1;
			}
		}

		private long getpos(RandomAccessFile raf, long start, byte[] tok) {

			// Searches in BUFSIZE chunks from start and returns the absolute offset of the token's
			// first byte. Returns -1 when a read yields fewer bytes than asked without a match.
			byte[] buf = null;
			int bufsize = 0;
			int buf_read = 0;
			long fbytes_read = 0;
			int swap = 0;
			int tok_len = (new String(tok)).length();
			long pos = 0;
			try {
				raf.seek(start);
				buf = new byte[BUFSIZE];
				buf_read = raf.read(buf, 0, BUFSIZE);
				bufsize = buf_read;
				fbytes_read = buf_read;
				while ((pos = chk_buf(buf, swap + bufsize, tok)) == -1) {
					if (buf_read < bufsize) {
						System.out.println("token not found:"
								+ (new String(tok)));
						return -1;
					}
					int kk = 0;

					// keep the tail of the buffer so a token spanning two
					// reads is still found
					for (int k = swap + bufsize - tok_len + 1; k < swap
							+ bufsize; k++, kk++) {
						buf[kk] = buf[k];
					}
					// After the first chunk, the buffer holds tok_len - 1 carried bytes followed
					// by up to BUFSIZE - tok_len + 1 new ones. For "ISA" that is 2 carried and 248
					// read.
					swap = tok_len - 1;
					bufsize = BUFSIZE - tok_len + 1;
					buf_read = raf.read(buf, tok_len - 1, BUFSIZE - tok_len
							+ 1);
					fbytes_read += buf_read;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("tok found:");
			long final_pos = 0;
			if (swap == 0) {
				final_pos = start + fbytes_read - bufsize + pos;
				System.out.println("pos infile[0]:" + final_pos);
			} else {
				// buf[0] maps to start + fbytes_read - buf_read - (tok_len - 1). With tok_len 3,
				// reads of 250 then 248 give fbytes_read 498, so buf[0] is start+248 and a match
				// at index 10 is start+258. On the first chunk bufsize equals fbytes_read, so the
				// result is start + pos.
				final_pos = start + fbytes_read - buf_read - (tok_len - 1) + pos;
				System.out.println("pos infile[0]:" + final_pos);
			}
			return final_pos;
		}

		private boolean splitX12Msg(RandomAccessFile raf, long start,
				long end, String ic_no) {
			FileOutputStream fos = null;
			int TRBUF = 1024;

			try {
				raf.seek(start);

				fos = new FileOutputStream(ic_no);

				byte[] filebuf = new byte[TRBUF];
				int n = 0;
				int i = 1;
				long copied = 0;
				// end is inclusive: start 100 and end 199 copy 100 bytes to a file named ic_no.
				long len = end - start + 1;
				System.out.println("start:" + start);
				System.out.println("end:" + end);
				System.out.println("len:" + len);
				while (((n = raf.read(filebuf)) != -1) && copied < len) {
					if (copied + n < len) {
						fos.write(filebuf, 0, n);
						copied += n;
					} else {
						fos.write(filebuf, 0, (int) (len - copied));
						copied = len;
						System.out.println("i partial buf:" + i);
					}
				}
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return false;
				}
			}
		}
	}
}
