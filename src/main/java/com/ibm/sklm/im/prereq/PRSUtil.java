package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class has all the prereq scan related utility methods. Like reading
 * result of prereq scan from xml file etc.
 * 
 */
public class PRSUtil {

	/** The Constant RESULT_ELEM. */
	private static final String RESULT_ELEM_TAG = "ResultElement";

	/** The Constant RESULT_TAG. */
	private static final String RESULT_TAG = "Result";

	/** The Constant PROP_NAME_TAG. */
	private static final String PROP_NAME_TAG = "PropertyName";

	/** The Constant FAIL. */
	private static final String FAIL = "FAIL";

	/** The Constant UNDEFINED. */
	private static final String UNDEFINED = "UNDEFINED";

	/** The Constant DISK_PROP. */
	private static final String DISK_PROP = "Disk#";

	/** The Constant MIN_16GB_DISK_SPACE. */
	private static final long MIN_16GB_DISK_SPACE = 16 * 1024 * 1024
			* (long) 1024;

	/** The Constant REQD_DISK_SPACE_WIN. */
	public static final String REQD_DISK_SPACE_WIN = "16GB";

	/**
	 * Contents of custom prereq file, used for windows prereq scan.
	 * 1. "user.isAdmin" - check for admin rights. 2. os.totalPhysicalMemory -
	 * check for requirement of 3.6GB of RAM size 3. [intel.cpu=1GHz] -
	 * condition - if intel cpu 4. intel.cpu=1.00GHz - if the cpu is intel, it
	 * must be more than 1GHz. 5. [risc.cpu=1GHz] - if risc cpu, must be more
	 * than 1GHz. 6. risc.cpu=1.00GHz - if risc cpu, must be more than 1GHz.
	 */
	public static final String[] WIN_PR_CHECKS = {
			"#IBM Security Guardium Key Lifecycle Manager v4.1.0 prereq configuration",
			"user.isAdmin=true", "os.totalPhysicalMemory=3.6GB",
			"[intel.cpu=1GHz]", "intel.cpu=1.00GHz", "[risc.cpu=1GHz]",
			"risc.cpu=1.00GHz" };

	/**
	 * Contents of custom prereq file, used for Linux prereq scan.
	 * 
	 * 1. "user.isAdmin" - check for root permissions. 2. os.RAMSize
	 * - check for requirement of 3.6GB of RAM size 3. [intel.cpu=1GHz] -
	 * condition - if intel cpu 4. intel.cpu=1.00GHz - if the cpu is intel, it
	 * must be more than 1GHz. 5. [risc.cpu=1GHz] - if risc cpu, must be more
	 * than 1GHz. 6. risc.cpu=1.00GHz : if risc cpu, must be more than 1GHz.
	 * 7.os.space.tmp_root=[dir:root=/tmp/]2GB: check for /tmp space. 8.
	 * os.space.opt_root=[dir:root=/opt/]1GB: check for /opt space.
	 */
	public static final String[] LINUX_PR_CHECKS = {
			"#IBM Security Guardium Key Lifecycle Manager v4.1.0 prereq configuration",
			"user.isAdmin=True", "os.RAMSize=3.6GB",
			"os.space.opt_root=[dir:root=/opt/]1GB",
			"os.space.tmp_root=[dir:root=/tmp/]2GB", "[intel.cpu=1GHz]",
			"intel.cpu=1.00GHz", "[risc.cpu=1GHz]", "risc.cpu=1.00GHz" };

	/** The Constant EXPECTED_TAG. */
	private static final String EXPECTED_TAG = "Expected";

	/** The Constant FOUND_TAG. */
	private static final String FOUND_TAG = "Found";

	/** The Constant DETAILED_RESULTS_ELEM. */
	private static final String DETAILED_RESULTS_ELEM = "DetailedProductResultsElement";

	/** The Constant PLUGIN_ID. */
	private static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";

	/** The logger */
	private static SKLMLogger logger = SKLMLogger.getLogger();

	/** The Constant CLASS_NAME. */
	private static final String CLASS_NAME = PRSUtil.class.getSimpleName();

	/**
	 * Gets the failed results.
	 * 
	 * @param resultFile
	 *            - result file location.
	 * @return the failed prereq scan results.
	 */
	public static String getFailedResults(String resultFile) {
		String methodName = "getFailedResults(String)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		try {
			String result = "";
			String currentWrkDir = System.getProperty("user.dir");
			// Read the result from the given location, falling back to the
			// current directory.
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"reading result from " + resultFile);
			List<Node> elements = getXMLResults(resultFile);
			// A missing or empty result in the given directory falls back to result.xml in the JVM
			// working directory.
			if (elements == null || elements.size() == 0) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"result null, reading result from " + currentWrkDir);
				elements = getXMLResults(currentWrkDir);
			}
			if (elements == null || elements.size() == 0) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"result null, error reading results.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				// Both lookups gave nothing, so the error text is returned in place of a failure
				// list.
				return Messages.ERR_CANT_READ_XML_RESULT;
			}
			int indx = 0;
			boolean isWindows = Util.isWindows();
			Set<String> propset = new HashSet<String>();
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "reading results.");
			for (int i = 0; i < elements.size(); i++) {
				Node node = elements.get(i);
				if (!failedResult(node)) {
					continue;
				}
				String propName = getValue(node, PROP_NAME_TAG).trim();
				String name = "";
				try {
					// Any exception from the display-name lookup falls back to the raw property
					// name.
					name = Messages.getValue(propName);
				} catch (Exception e) {
					name = propName;
				}
				// Report each failed property only once.
				if (!propset.contains(propName)) {
					indx++;
					result = result + indx + ". " + Messages.PROPERTY_NAME
							+ ": " + name + "\n";
					result = result + Messages.EXPECTED + ": "
							+ getValue(node, EXPECTED_TAG) + "\n";
					result = result + Messages.FOUND + ": "
							+ getValue(node, FOUND_TAG) + "\n";
					result += "\n";
					propset.add(propName);
				}
			}
			// The disk check runs only on Windows. On other systems the status stays OK and
			// nothing is appended.
			IStatus diskSpaceStatus = Status.OK_STATUS;
			if (isWindows) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"check disk space for windows.");
				diskSpaceStatus = checkDiskSpaceStatus(elements);
			}
			if (!diskSpaceStatus.isOK()) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"error status found.");
				indx++;
				// The disk message continues the numbering of the property list. Unlike the
				// entries above, it is not followed by a newline.
				result = result + indx + ". " + diskSpaceStatus.getMessage();
			}
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning fails : "
					+ result);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return result;
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception  : ", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			// Null means an unexpected exception. Callers can tell it apart from "" (no failures)
			// and from the unreadable-result message.
			return null;
		}
	}

	/**
	 * Gets the xML results.
	 * 
	 * @param location
	 *            the location
	 * @return the xML results
	 */
	private static List<Node> getXMLResults(String location) {
		String methodName = "getXMLResults(String)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		try {
			// The location is a directory, and the file read inside it is always "result.xml".
			File file = new File(location, "result.xml");
			if (!file.isFile()) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"result file not found, returning null.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			Document document;
			try (FileInputStream fStream = new FileInputStream(file)) {
				// Any parse or I/O error lands in the catch below and yields null. So does an
				// unsupported parser feature set above.
				document = factory.newDocumentBuilder().parse(fStream);
			}
			// Every DetailedProductResultsElement in the document is used, and their ResultElement
			// children are joined in document order.
			NodeList elements = document
					.getElementsByTagName(DETAILED_RESULTS_ELEM);
			if (elements == null || elements.getLength() == 0) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"detail result element not found, returning null.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return null;
			}
			List<Node> result = new ArrayList<Node>();
			for (int i = 0; i < elements.getLength(); i++) {
				Node node = elements.item(i);
				result.addAll(getResultElements(node.getChildNodes()));
			}
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning result : " + result);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return result;

		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Exception : , returning null.", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		}
		return null;
	}

	/**
	 * Gets the result elements.
	 * 
	 * @param childNodes
	 *            the child nodes
	 * @return list of result Elements
	 */
	private static List<Node> getResultElements(NodeList childNodes) {
		String methodName = "getResultElements(NodeList)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		if (childNodes == null || childNodes.getLength() == 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"node list empty, returning rmpty list.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new ArrayList<Node>();
		}
		List<Node> elemList = new ArrayList<Node>();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			// Only direct element children named ResultElement are kept. Text, comments and deeper
			// descendants are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (RESULT_ELEM_TAG.equals(node.getNodeName())) {
				elemList.add(node);
			}
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning result elements list : " + elemList);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return elemList;
	}

	/**
	 * Checks if is space property.
	 * 
	 * @param node
	 *            the node
	 * @return true, if is space property
	 */
	private static boolean isSpaceProperty(Node node) {
		String methodName = "isSpaceProperty(Node)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		String propertyName = getValue(node, PROP_NAME_TAG);
		if (propertyName == null) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning result false:");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning result : "
				+ propertyName.startsWith(DISK_PROP));
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		// The "Disk#" prefix is matched case-sensitively. It is checked against the value after
		// getValue has removed any leading "[...]" part.
		return propertyName.startsWith(DISK_PROP);
	}

	/**
	 * Gets the value.
	 * 
	 * @param node
	 *            the node
	 * @param key
	 *            the key
	 * @return the value
	 */
	private static String getValue(Node node, String key) {
		String methodName = "getValue(Node,String)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Node : " + node
				+ " tagName : " + key);
		Node childNode = getChildElement(node, key);
		if (childNode != null) {
			String value = childNode.getTextContent();
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "node value : "
					+ value);
			// Drops everything up to and including the first ']', so a value such as
			// "[dir:root=/tmp/]2GB" is reported as "2GB". Text with no ']' is returned whole.
			int index = value.indexOf(']');
			if (index != -1) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"char ']' found, returning value : "
								+ value.substring(index + 1));
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return value.substring(index + 1);
			} else {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"char ']' not found, returning value : " + value);
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return value;
			}
		} else {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Node is null, returning undefined value.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			// Callers get the literal "UNDEFINED" instead of null when the child is missing. The
			// report then shows that word, and the trim in getFailedResults gets a string.
			return UNDEFINED;
		}
	}

	/**
	 * Failed result.
	 * 
	 * @param elemNode
	 *            the elem node
	 * @return true, if successful
	 */
	private static boolean failedResult(Node elemNode) {
		String methodName = "failedResult(Node)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Node : " + elemNode);
		Node node = getChildElement(elemNode, RESULT_TAG);
		if (node == null) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"child node not found, returning false.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;
		}
		String resultValue = node.getTextContent();
		// The Result text must equal "FAIL" ignoring case. It is not trimmed, so " FAIL " does not
		// count as a failure. A missing Result element also counts as a pass.
		if (FAIL.equalsIgnoreCase(resultValue)) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"FAIL result found, returning true.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return true;
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"fail result not found, returning false.");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return false;
	}

	/**
	 * Gets the child element.
	 * 
	 * @param curNode
	 *            the cur node
	 * @param childName
	 *            the child value
	 * @return the child element
	 */
	private static Node getChildElement(Node curNode, String childName) {
		String methodName = "getChildElement(Node parent,String childName)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		if (curNode == null || childName == null) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Parent or child value is null, returning null");
			return null;
		}
		NodeList list = curNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// Returns the first direct child element with the exact name. Later elements with the
			// same name are ignored.
			if (childName.equals(child.getNodeName())) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"child node found, returning child " + child);
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return child;
			}
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"child node not found, returning null");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return null;
	}

	/**
	 * Load writable local drives.
	 * 
	 * @return the string[]
	 */
	public static String[] loadWritableLocalDrives() {
		String methodName = "loadWritableLocalDrives()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		File[] roots = File.listRoots();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < roots.length; i++) {
			// A root is listed only if it is not reported as a network drive and is writable.
			if (isNetworkDrive(roots[i])) {
				continue;
			}
			if (roots[i].canWrite()) {
				list.add(getDriveLetter(roots[i].getPath()));
			}
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return list.toArray(new String[0]);
	}

	/**
	 * is network drive.
	 * 
	 * @param file
	 *            the file
	 * @return true, if is network drive
	 */
	private static boolean isNetworkDrive(File file) {
		String methodName = "isNetworkDrive(File)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		try {
			List<String> list = new ArrayList<String>();
			list.add("net");
			list.add("use");
			// Runs "net use" with the two-character drive prefix, one process per root. Any
			// exception leaves the method returning false, so that root is treated as local.
			list.add(getDriveLetter(file.getPath()));
			ProcessBuilder builder = new ProcessBuilder(list);
			Process process = builder.start();
			ProcessStreamReader reader = new ProcessStreamReader(
					process.getInputStream(), true);
			ProcessStreamReader errReader = new ProcessStreamReader(
					process.getErrorStream(), true);
			// Both output streams are read while the command runs, before waitFor returns.
			reader.start();
			errReader.start();
			process.waitFor();
			reader.join();
			errReader.join();
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return parseForError(reader.getStreamContent(),
					errReader.getStreamContent());
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception ");
		}
		return false;
	}

	/**
	 * Parses the for error.
	 * 
	 * @param inputStreamData
	 *            the input stream data
	 * @param errStreamData
	 *            the err stream data
	 * @return true, if successful
	 */
	private static boolean parseForError(String inputStreamData,
			String errStreamData) {
		String methodName = "parseForError(String inputStreamData,String errStreamData)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		// Output containing "2250" on either stream means the drive is not a network drive. All
		// other output, including empty output, counts as a network drive.
		if (inputStreamData != null && inputStreamData.indexOf("2250") != -1) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning false");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;
		}
		if (errStreamData != null && errStreamData.indexOf("2250") != -1) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning false");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning true");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return true;
	}

	/**
	 * Gets the drive letter.
	 * 
	 * @param path
	 *            the path
	 * @return the drive letter
	 */
	private static String getDriveLetter(String path) {
		String methodName = "getDriveLetter(String)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		if (path == null || path.trim().length() == 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning <empty string>");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return "";
		}
		// Keeps the first two characters of the untrimmed path, e.g. "C:\" becomes "C:". Paths of
		// two characters or less after trimming come back unchanged.
		if (path.trim().length() > 2) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning "
					+ path.trim().length());
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return path.substring(0, 2);
		} else {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning " + path);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return path;
		}
	}

	/**
	 * Check disk space status.
	 * 
	 * @param resultDir
	 *            the result directory
	 * @return the i status
	 */
	public static IStatus checkDiskSpaceStatus(String resultDir) {
		String methodName = "checkDiskSpaceStatus(String)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		// A missing or unparsable result file makes getXMLResults return null, which becomes the
		// ERR_CANT_READ_XML_RESULT error status.
		IStatus status = checkDiskSpaceStatus(getXMLResults(resultDir));
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning " + status);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return status;
	}

	/**
	 * Check disk space status.
	 * 
	 * @param elements
	 *            the elements
	 * @return the i status
	 */
	public static IStatus checkDiskSpaceStatus(List<Node> elements) {
		String methodName = "checkDiskSpaceStatus(List)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		try {
			if (elements == null || elements.size() == 0) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"result is empty, returning error status.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						Messages.ERR_CANT_READ_XML_RESULT);
			}

			// Walks the list from the end and returns OK at the first "Disk#" element that did not
			// fail, so one passing disk entry anywhere is enough. The error is returned only when
			// every disk entry failed or none exists.
			for (int i = elements.size() - 1; i >= 0; i--) {
				Node eleNode = elements.get(i);
				if (isSpaceProperty(eleNode)) {
					if (!failedResult(eleNode)) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,"returning ok status.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
						return Status.OK_STATUS;
					}
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,"failed result.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				}
			}
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,"returning error status.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					NLS.bind(
							Messages.ERR_NO_DISK_SPACE,
							new String[] { REQD_DISK_SPACE_WIN }));
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception , returning error status.", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			// The status message is the exception's own message.
			return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage());
		}
	}

	/**
	 * Gets the usable spaace of the drive.
	 * 
	 * @param drive
	 *            - the drive name.
	 * @return the usable space
	 */
	public static long getUsableSpace(String drive) {
		String methodName = "getUsableSpace(String drive)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		String OS = null;
		OS = System.getProperty("os.name");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "OS name " + OS);
		// Set the DRIVE variable based on operating system if no drive is set.
		if (OS.toLowerCase().indexOf("windows") >= 0) {
			if (drive == null) {
				drive = System.getenv("SYSTEMDRIVE");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "DRIVE set to " + drive);
			}
		} else {
			if (drive == null) {
				drive = "/opt";
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "DRIVE set to " + drive);
			}
		}
		// A path that names no partition gives 0 from File.getUsableSpace, which fails every
		// minimum check.
		long tot = new File(drive).getUsableSpace();
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning usable space : " + tot);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return tot;
	}
	
	public static IStatus validate_AIXOPT_DiskSpace() {
		String methodName = "validate_AIXOPT_DiskSpace()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		// "/" and "/opt" must each have at least 16 GiB usable (16 * 1024 * 1024 * 1024 =
		// 17179869184 bytes). The first shortfall returns at once, so "/opt" is not checked when
		// "/" is short.
		long space = PRSUtil.getUsableSpace("/");
		if(space < MIN_16GB_DISK_SPACE) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Disk space insufficient. space in / : "
					+ space + ". returning error status.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			// The message always names REQD_DISK_SPACE_WIN ("16GB"), which matches the 16 GiB
			// threshold.
			return new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					NLS.bind(
							Messages.ERR_NO_DISK_SPACE,
							new String[] { REQD_DISK_SPACE_WIN }));
		}
		space = PRSUtil.getUsableSpace("/opt");
		if(space < MIN_16GB_DISK_SPACE) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Disk space insufficient. space in /opt : "
					+ space + ". returning error status.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					NLS.bind(
							Messages.ERR_NO_DISK_SPACE,
							new String[] { REQD_DISK_SPACE_WIN }));
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Disk space OK, returning OK status");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return Status.OK_STATUS;
	}
	
	/**
	 * Validate_ windows_ disk space on the system drive.
	 * 
	 * @return the i status
	 */
	public static IStatus validate_WINDOWS_DiskSpace() {
		String methodName = "validate_WINDOWS_DiskSpace()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		// The system drive must have at least 16 GiB (17179869184 bytes) usable.
		long space = PRSUtil.getUsableSpace(null);
		if (space < MIN_16GB_DISK_SPACE) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Disk space insufficient. space in / : "
					+ space + ". returning error status.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new Status(
					IStatus.ERROR,
					PLUGIN_ID,
					NLS.bind(
							Messages.ERR_NO_DISK_SPACE,
							new String[] { REQD_DISK_SPACE_WIN }));
		}
		return Status.OK_STATUS;
	}
}
